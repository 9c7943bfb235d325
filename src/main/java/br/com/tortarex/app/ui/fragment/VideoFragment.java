/*
 * Shows a scrolling list of videos fetched page by page from the server, and lets the user search,
 * refresh, open a video, or save, share or erase one. The shared videos list is filled by
 * updateData from each JSON reply and drawn by the adapter. loadVideos and loadSearchVideos each
 * fetch one page: page and pageSearch hold the next page of each mode, and loadingVideos keeps the
 * scroll and refresh paths from starting a second fetch. Near the end of the list the scroll
 * listener fetches more, choosing search or plain listing by whether searchString is non-empty;
 * buscarVideos starts a new search from the text box. Saves and erasures are queued on BatchDB
 * objects that run in onPause, and user actions are sent as analytics events.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.FashionAlertActivity;
import br.com.tortarex.app.ui.activity.GaleriaActivity;
import br.com.tortarex.app.ui.activity.VideoDetail2Activity;
import br.com.tortarex.app.ui.adapter.VideoAdapter;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.util.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag for JSON parse errors in updateData; it is the full class name.
     */
    private final String TAG = this.getClass().getName();
    private SwipeRefreshLayout swipeLayout;
    private ListView         videosListView;
    private VideoAdapter     adapter;
    private FrameLayout searchLayout;
    private ImageView microfoneImageView;
    private View subHeaderView;
    private ImageView lupaImageView;
    private View searchBar;
    View layoutVideoFragment;

    private EditText editTextSearch;

    private ImageView     emptyImageView;
    /**
     * Backing list owned by this fragment and handed to the adapter, so every change here must be
     * followed by notifyDataSetChanged.
     */
    private List<Video>   videos;
    /**
     * True while a page request is running; each onFinish clears it. The scroll listener and
     * onRefresh skip loading while it is set.
     */
    private boolean       loadingVideos;
    /**
     * Next page of the plain listing, 1-based; loadVideos clears the list when it is 1.
     */
    private int           page;
    /**
     * Next search page; loadSearchVideos raises it right after sending a request, so it is already
     * one ahead when that reply arrives.
     */
    private int           pageSearch;
    /**
     * Non-empty means search mode: scrolling and refreshing then fetch search pages instead of the
     * plain listing.
     */
    private String        searchString;

    /**
     * Queues save and delete operations from the context menu; they are applied when onPause calls
     * execute().
     */
    private BatchDB       batchDBOperations;


    private Tracker mTracker;

    /**
     * Request code passed with the speech-recognition intent in promptSpeechInput.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Query text that is formatted into the search URL; buscarVideos sets it together with
     * searchString.
     */
    private String stringBusca = "";
    // -------------- Fragment lifecycle ----------------------- //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        videos          = new ArrayList<>();
        loadingVideos   = false;
        searchString    = "";
        page            = 1;
        pageSearch      =1;
        batchDBOperations = new BatchDB();

        // The tracker comes from the application object, so the hosting activity's application
        // must be a TortaRexApplication or this cast fails.
        TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layoutVideoFragment = inflater.inflate(R.layout.videolist, null, false);

        // The empty image only appears once setEmptyView is called, which happens after a failed
        // or empty load.
        emptyImageView = (ImageView) layoutVideoFragment.findViewById(android.R.id.empty);

        swipeLayout = (SwipeRefreshLayout) layoutVideoFragment.findViewById(R.id.swipe_container_videos);
        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setColorScheme(R.color.gray_dark,
                R.color.app_default,
                R.color.white,
                R.color.gray_ultra_light);

        videosListView  = (ListView)        layoutVideoFragment.findViewById(R.id.list_videos);

        adapter         = new VideoAdapter(getActivity(), videos);
        adapter.isSavedVideoActivity = false;
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes videos directly, which works because the list has no header
                // rows.
                Video video = videos.get(position);
                analytics(
                        getResources().getString(R.string.category_looks),
                        getResources().getString(R.string.action_detail_make),
                        video.getSlugVlog() + "_" + video.getTitle()
                );

                Intent detailsActivity = new Intent(view.getContext(), VideoDetail2Activity.class);
                // The whole Video object is passed as an extra, and the flags tell the detail
                // screen this is a vlog video that was not opened from the saved list.
                detailsActivity.putExtra("br.com.tortarex.app.parameters.VIDEO", video);
                detailsActivity.putExtra("br.com.tortarex.app.parameters.IS_BLOG", false);
                detailsActivity.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false);
                startActivity(detailsActivity);

            }
        });

        videosListView.setAdapter(adapter);
        videosListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row is visible and its top is
                // flush with the list's top; otherwise a downward drag scrolls the list.
                if (firstVisibleItem == 0) {
                    View v = videosListView.getChildAt(0);

                    if (v != null && v.getTop() == 0) {
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }
                if (!loadingVideos) {
                    // Loads more once the last visible row is within four rows of the end.
                    // Example: 20 rows, first visible 12, 5 visible gives 17 > 16, so the next
                    // page is requested. An empty list gives 0 > -4, so any scroll event on an
                    // empty list also starts a load.
                    if ((firstVisibleItem + visibleItemCount) > (totalItemCount - 4)) {
                        if (searchString != null && searchString.length() > 0) {
                            loadSearchVideos();
                        } else {
                            loadVideos();
                        }
                    }
                }

            }
        });

        // First page of the plain listing; page is 1 here, so the list is cleared before the
        // request.
        loadVideos();

        // Below Honeycomb a long press opens the classic context menu built in
        // onCreateContextMenu; on newer versions the adapter shows its own options for the pressed
        // row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            registerForContextMenu(videosListView);
        } else {
            videosListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.showOptions(view, videos.get(position));
                    return true;
                }
            });
        }
        
        removeBanner();
        // initSearch looks up views in the activity, so it must run after the activity layout
        // holding the search bar exists.
        initSearch();
        return layoutVideoFragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Video video = videos.get(info.position);

        MenuInflater inflater = getActivity().getMenuInflater();
        // The menu offers erasing for a video already marked saved and saving for any other video.
        inflater.inflate(video.isSaved ? R.menu.edit_video_erasing : R.menu.edit_video_saving, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean retorno = true;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Video video = videos.get(info.position);

        switch (item.getItemId()) {
            case R.id.save_video_option:

                Log.d("debug", "save_video_option -> ");
                // The flag is set on the in-memory Video before it is queued, so the list reflects
                // it even before the batch runs in onPause.
                video.isSaved = true;
                batchDBOperations.save(video);
                analytics(
                        getResources().getString(R.string.category_looks),
                        getResources().getString(R.string.action_save_make),
                        video.getSlugVlog() + "_" + video.getTitle()
                );

                // Both save and erase open GaleriaActivity afterwards, and that launch triggers
                // this fragment's onPause, where the queued change is executed.
                startActivity(new Intent(getActivity(), GaleriaActivity.class));
                break;

            case R.id.share_video_option:
                analytics(
                        getResources().getString(R.string.category_looks),
                        getResources().getString(R.string.action_share_make),
                        video.getSlugVlog() + "_" + video.getTitle()
                );

                video.shareVideo(getActivity());
                break;

            case R.id.erase_video_option:
                Log.d("debug", "erase_video_option -> ");
                video.isSaved = false;
                batchDBOperations.delete(video);

                startActivity(new Intent(getActivity(), GaleriaActivity.class));

                break;

            default:
                // Returning false lets other handlers process menu items not handled here.
                retorno = false;
                break;
        }
        return retorno;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.videos_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No items from videos_menu are handled here; the call is passed straight to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the vlog list screen; IS_BLOG false selects vlogs rather than blogs there.
     */
    public void listVlogs() {
        Intent intent = new Intent(getActivity(), FashionAlertActivity.class);
        intent.putExtra("br.com.tortarex.app.parameters.IS_BLOG", false);
        startActivity(intent);
    }

    // -------------- Private methods ----------------------- //

    private void loadVideos() {
        if (!loadingVideos) {

            loadingVideos = true;
            // Shows the activity's title-bar spinner; onFinish hides it unless a search has taken
            // over.
            getActivity().setProgressBarIndeterminateVisibility(true);
            if (page == 1) {
                videos.clear();
                adapter.notifyDataSetChanged();
            }

            // The endpoint is a format string with the page number filled in, e.g. page 3 formats
            // the third page's URL.
            TortaRexHttpClient.get(
                    String.format(TortaRexEndpoints.DIY_VIDEOS, page),
                    null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // Once a search was requested (pageSearch then moved past 1), this answer is
                    // dropped and the search's onFinish releases loadingVideos.
                    if (pageSearch == 1) {
                        updateData(response);
                        page++;
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String response) {
                    // The reply can arrive after the fragment is detached; without the activity,
                    // getResources would fail.
                    if (getActivity() == null) return;
                    emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos));
                    videosListView.setEmptyView(emptyImageView);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (pageSearch > 1) return;
                    if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(false);
                    hideSwipeRefreshing();
                    loadingVideos = false;
                }
            });
            // The page advances when a request succeeds, so a failed page is asked again on the
            // next scroll. onRefresh and a search reset it to 1.
            // Leaving search resets its page, so a later search starts from its first page.
            pageSearch=1;
        }
    }


    /**
     * Starts one search request without checking loadingVideos itself; the scroll listener and
     * onRefresh check it before calling. After sending, it resets the plain listing to page 1 and
     * moves pageSearch on. Example: buscarVideos sets pageSearch to 1, this call fetches page 1
     * and leaves pageSearch at 2, and the next near-end scroll fetches page 2 and leaves it at 3.
     */
    private void loadSearchVideos() {

        loadingVideos = true;

        // The first search page replaces what is shown; later pages are appended by updateData.
        if (pageSearch == 1) {
            videos.clear();
            adapter.notifyDataSetChanged();
        }
        TortaRexHttpClient.get(
                String.format(TortaRexEndpoints.DIY_VIDEO_SEARCH, pageSearch, stringBusca),
                null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Unlike loadVideos, the reply is always added, since the counter has already been
                // moved on before it arrives.
                updateData(response);
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                if (getActivity() == null) return;
                // Uses the no-search-results image rather than the no-videos image used by the
                // plain listing.
                emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_busca));
                videosListView.setEmptyView(emptyImageView);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(false);
                hideSwipeRefreshing();
                loadingVideos = false;
            }
        });
        page = 1;
        pageSearch++;
    }
    // -------------- Events ----------------------- //

    @Override
    public void onRefresh() {
        // A pull during a running load is ignored, though the spinner started by the gesture stays
        // until that load's onFinish hides it.
        if (!loadingVideos) {
            if (searchString != null && searchString.length() > 0) {
                // Restarting at page 1 makes the next load clear the list, so refreshed results
                // replace the old ones instead of being appended.
                pageSearch  = 1;
                
                loadSearchVideos();
            } else {
                page = 1;
                loadVideos();
            }
        }
    }

    // -------------- Auxiliar methods ----------------------- //

    public void showSwipeRefreshing() {
        // Shows the spinner without a pull gesture; buscarVideos uses it to show that a search has
        // started.
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    // -------------- ASync callback ----------------------- //

    private void updateData(String response) {
        // Replies can arrive after the fragment is detached; this skips them before any view or
        // resource is touched.
        if (getActivity() == null) return;
        List<Video> listVideo = new ArrayList<Video>();

        try {
            // Expects an object whose data array holds one video per element. If an element or
            // field cannot be parsed, the loop stops at the exception, but the videos parsed
            // before it are still added.
            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listVideo.add(convertJsonObjectToPojo(jsonObject));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // An empty page adds nothing, so reaching the end of the results leaves the list as it is.
        if (listVideo.size() > 0) {
            videos.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }

        // Only when nothing at all has loaded is the empty image set; its picture says the vlog
        // has no videos.
        if (videos.isEmpty()) {
            
            emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos_do_vlog));
            videosListView.setEmptyView(emptyImageView);
        }
            
        
    }

    private Video convertJsonObjectToPojo(JSONObject jsonObject) throws JSONException {

        Video video = new Video();
        // The id is read as a string and converted to a Long. Each getString throws JSONException
        // if its key is missing, which ends parsing in updateData.
        video.setTortarexId(Long.valueOf(jsonObject.getString("id")));
        video.setName(jsonObject.getString("name"));
        video.setTitle(jsonObject.getString("title"));
        video.setImage(jsonObject.getString("image"));
        video.setVideoUrl(jsonObject.getString("videourl"));
        video.setVideoytid(jsonObject.getString("videoytid"));
        video.setSlugVlog(jsonObject.getString("slugvlog"));
        video.setDate(jsonObject.getString("date"));
        video.setTime(jsonObject.getString("time"));

        return video;
    }

    public void showBannerInLocoMedia(Boolean showBanner) {
        LinearLayout linearLayout = (LinearLayout)layoutVideoFragment.findViewById(R.id.linear_layout_video);
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();

        // A weight of 0.9 is used when a banner is to be shown and 1.0 when it is not; the
        // layout's other children share the rest.
        if (showBanner)
            parms.weight = 0.9f;
        else
            parms.weight = 1.0f;
        linearLayout.setLayoutParams(parms);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-binds the visible rows to the current videos data when the fragment comes back into
        // view.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the operations queued by the adapter's own options and by the context menu, so
        // saves and erasures reach storage whenever the fragment leaves the foreground.
        adapter.batchDBOperations.execute();
        batchDBOperations.execute();
    }
    public void removeBanner() {
        LinearLayout linearLayout = (LinearLayout)layoutVideoFragment.findViewById(R.id.linear_layout_video);
        LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();

        // The flag is fixed at false, so this always gives the list container a weight of 1.0.
        boolean showBanner = false;

        if (showBanner)
            parms.weight = 0.9f;
        else
            parms.weight = 1.0f;
        linearLayout.setLayoutParams(parms);
    }

    // inicializar barra de pesquisa
    private void initSearch() {

        searchLayout = (FrameLayout) getActivity().findViewById(R.id.layout_search_view);

        editTextSearch = (EditText) searchLayout.findViewById(R.id.textview_search);
        // The placeholder is real text in the box, not a hint, so the touch and click handlers
        // compare the text against it to tell whether the user has typed a query.
        editTextSearch.setText(R.string.search_label);
        editTextSearch.setSelected(false);

        lupaImageView = (ImageView) searchLayout.findViewById(R.id.lupa_imageview);
        editTextSearch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Clears the placeholder on the first touch. Returning false lets the EditText
                // still handle the touch and place the cursor.
                if (getString(R.string.search_label).equals(editTextSearch.getText().toString())) {
                    editTextSearch.setText("");
                }
                return false;
            }
        });

        lupaImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // With only the placeholder present, the magnifier focuses the box and opens the
                // keyboard instead of searching for the placeholder text.
                if (getActivity().getResources().getString(R.string.search_label)
                        .equalsIgnoreCase(editTextSearch.getText().toString())) {
                    editTextSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    buscarVideos();
                }
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean returnValue = false;
                // Only the keyboard's Done action starts a search; other editor actions are left
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buscarVideos();
                    returnValue = true;
                }

                return returnValue;
            }
        });
    }

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks the recognizer to use the device's current locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));

        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            // If no app on the device can handle speech recognition, the launch throws, and a
            // short toast is shown instead of crashing.
            Toast.makeText(TortaRexApplication.getContext(), getString(R.string.search_label), Toast.LENGTH_SHORT).show();
        }
    }

    public void buscarVideos() {

        analytics(
                getResources().getString(R.string.category_looks),
                getResources().getString(R.string.action_grid_make),
                getResources().getString(R.string.label_grid_make_search)
        );


        stringBusca = editTextSearch.getText().toString();
        // Commas become spaces before the query goes into the URL, e.g. "red,lips" becomes "red
        // lips". An empty box leaves searchString empty, so later scrolls and refreshes go back to
        // the plain listing.
        stringBusca = stringBusca.replace(",", " ");
        searchString = stringBusca;
        pageSearch=1;

        // Clears the list at once so the old results disappear before the first search page
        // arrives.
        videos.clear();
        adapter.notifyDataSetChanged();

        showSwipeRefreshing();

        loadSearchVideos();

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window of whatever view has focus in the activity.
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void analytics(String category, String action, String label) {
        // Sends one event hit to the Google Analytics tracker; every call in this class uses
        // category_looks with an action and label for the specific interaction.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).build());
    }

    /**
     * Shape of the reply that updateData parses by hand: an object with a data array of videos.
     */
    private class Response {
        public List<Video> data;
    }
}
