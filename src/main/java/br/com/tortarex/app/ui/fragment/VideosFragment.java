/*
 * Shows a scrolling list of make-up videos fetched page by page from a web service, with endless
 * scrolling, pull-to-refresh and a keyword search that switches the same list over to search
 * results. The two loaders share the videos list, the loadingVideos flag that allows one page
 * request at a time, and the page and pageSearch counters, each of which resets the other when its
 * own mode runs. Scrolling near the end calls loadVideos or loadSearchVideos depending on whether
 * a search string is set, and each response goes through updateData, which parses the JSON and
 * appends the videos. The search bar lives in the host activity's layout; initSearch wires it, and
 * submitting it goes through buscarVideos. The host must implement IFragmentInteractionListener,
 * which onAttach checks and onCreateView uses.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.VideoDetail2Activity;
import br.com.tortarex.app.ui.adapter.VideoAdapter;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.util.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag for the log message written when a response cannot be parsed; getClass gives the runtime
     * class name.
     */
    private final String TAG = getClass().getName();
    private final int REQ_CODE_SPEECH_INPUT = 100;
    View layoutVideoFragment;
    /**
     * Item clicks and long clicks index this list by adapter position, so it must stay in step
     * with what the adapter shows; every change to it is followed by notifyDataSetChanged.
     */
    private List<Video> videos;
    /**
     * True while a page request is outstanding. It is set before each request and cleared in the
     * handlers' onFinish, which keeps the scroll listener from sending duplicate requests.
     */
    private boolean loadingVideos;
    /**
     * Next page of the plain listing to fetch, starting at 1; it advances only after a kept
     * successful response and goes back to 1 on a refresh or after a search.
     */
    private int page;
    /**
     * Next page of search results to fetch. A value above 1 also tells the plain-listing handlers
     * that a search has taken over, so they drop their response.
     */
    private int pageSearch;
    private IFragmentInteractionListener mListener;
    private BatchDB batchDBOperations;
    private SwipeRefreshLayout swipeLayout;
    private ListView videosListView;
    private ImageView emptyImageView;
    private VideoAdapter adapter;
    private Tracker mTracker;
    private View subHeaderView;
    private ImageView lupaImageView;
    private ImageView microfoneImageView;
    private EditText editTextSearch;
    private View searchBar;
    private FrameLayout searchLayout;
    /**
     * Empty until a search is submitted; once set, the scroll listener pages through search
     * results instead of the plain listing.
     */
    private String searchString;
    /**
     * The URL-encoded query that is put into the search endpoint for every search page.
     */
    private String stringBusca = "";
    public VideosFragment() {
        // Required empty public constructor
    }

    /**
     * Paging state is set up once per fragment instance rather than per view, so the list and
     * counters persist when only the view is rebuilt. Opening the fragment is also recorded as an
     * analytics event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videos = new ArrayList<Video>();
        loadingVideos = false;
        searchString = "";
        page = 1;
        pageSearch = 1;

        batchDBOperations = new BatchDB();

        TortaRexApplication mApplication = (TortaRexApplication) this.getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();

        mTracker.setScreenName("makeup");

        analytics("grid make","grid menu","grid menu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container before this fragment's view is added.
		if (container != null) {
			container.removeAllViews();
		}

        // mListener was set in onAttach, which runs before this, so the host is already known
        // here.
        mListener.setupMain("MAKE UP", true);
        mListener.setMenuPosition(3);

        // Inflate the layout for this fragment
        layoutVideoFragment = inflater.inflate(R.layout.fragment_videos, container, false);

        emptyImageView = (ImageView) layoutVideoFragment.findViewById(android.R.id.empty);
        swipeLayout = (SwipeRefreshLayout) layoutVideoFragment.findViewById(R.id.swipe_container_videos);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.app_default,
                R.color.gray_ultra_light);

        videosListView = (ListView) layoutVideoFragment.findViewById(R.id.list_videos);

        adapter = new VideoAdapter(getActivity(), videos);
        adapter.isSavedVideoActivity = false;

        // Positions map directly onto the videos list; the detail screen gets the video plus flags
        // marking it as neither a blog post nor a saved video.
        videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                Video video = videos.get(position);

                Intent intent = new Intent(view.getContext(), VideoDetail2Activity.class);
                intent.putExtra("br.com.tortarex.app.parameters.VIDEO", video);
                intent.putExtra("br.com.tortarex.app.parameters.IS_BLOG", false);
                intent.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", false);
                startActivity(intent);
            }
        });

        videosListView.setAdapter(adapter);
        videosListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Pull-to-refresh is allowed only when the list is scrolled fully to the top,
                    // so a downward swipe in the middle of the list scrolls it instead of
                    // refreshing.
                    if (firstVisibleItem == 0)
                    {
                        View v = videosListView.getChildAt(0);
                        // The first row may be only partly visible, so its top must sit exactly at
                        // the list's top edge.
                        if (v != null && v.getTop() == 0) {
                            swipeLayout.setEnabled(true); //Enabling pull to refresh.
                        } else {
                            swipeLayout.setEnabled(false); //Disabling pull to refresh.
                        }
                    }
                    else {
                        swipeLayout.setEnabled(false);
                    }

                    // Loads more when fewer than about four rows remain below the visible ones.
                    // For example, 20 items with first visible 12 and 5 visible gives 17 > 16, so
                    // the next page is requested. With an empty list, 0 > -4 always holds.
                    if (loadingVideos == false && firstVisibleItem + visibleItemCount > totalItemCount - 4) {

                        if (searchString != null && searchString.length() > 0) {
                            loadSearchVideos();
                        }
                        else {

                            loadVideos();
                        }
                    }
                }

        });

        // Requests the current page: page 1 on first creation, or the next page if the fragment
        // kept its list from an earlier view.
        loadVideos();

        // Before Honeycomb a long press opens a context menu. Later versions show the adapter's
        // options for the pressed video, and returning true stops the press from also counting as
        // a click.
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
        initSearch();
        // This replaces the listener set on the swipe layout above, so the fragment's own
        // onRefresh is never called. Unless a page is still loading, a refresh reloads the list
        // from its first page.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a request is in flight, the page is left alone and loadVideos ignores the
                // call, so the refresh indicator stays up until a handler's onFinish hides it.
                if (!loadingVideos) page = 1;
                loadVideos();
            }
        });

        return layoutVideoFragment;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Runs the adapter's batched database work whenever the fragment is paused, so work the
     * adapter queued is carried out before the user leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        adapter.batchDBOperations.execute();
    }

    /**
     * Requests are serialized by loadingVideos, which every response handler clears in onFinish,
     * whether the request succeeded or failed; an answer that comes after a search was requested
     * is dropped and leaves the flag to the search. Page 1 clears the list first, so that response
     * replaces the contents instead of appending to them.
     */
    private void loadVideos() {
        if (loadingVideos == false) {
            loadingVideos = true;
            getActivity().setProgressBarIndeterminateVisibility(true);

            if (page == 1) {
                videos.clear();
                adapter.notifyDataSetChanged();
            }

            // The listing endpoint is a format pattern filled with the page number.
            TortaRexHttpClient.get(String.format(TortaRexEndpoints.DIY_VIDEOS, page), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    if (pageSearch == 1) {
                        updateData(response);
                        page++;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The fragment may already be detached when the request fails, and
                    // getResources needs an attached activity.
                    if (getActivity() == null) return;
                    // The empty view is shown only while the list has no rows, so this image
                    // appears just when nothing has loaded.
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

            // The page number advances when a request succeeds, so a failed page is asked again.
            // Resetting pageSearch means the next search starts again from its first page.
            pageSearch = 1;
        }
    }

    /**
     * Unlike loadVideos, this does not check loadingVideos, so a submitted search starts at once
     * even while a listing page is still loading; that listing response is then dropped because
     * pageSearch has moved past 1. After the request is sent, pageSearch moves to the next search
     * page, and page goes back to 1 so that returning to the listing clears the list and starts
     * over.
     */
    private void loadSearchVideos() {

        loadingVideos = true;
        if (pageSearch == 1) {
            videos.clear();
            adapter.notifyDataSetChanged();
        }

        // The search page number fills the first placeholder and the already-encoded query the
        // second.
        TortaRexHttpClient.get(String.format(TortaRexEndpoints.DIY_VIDEO_SEARCH, pageSearch, stringBusca), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                updateData(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (getActivity() == null) return;
                // A failed search shows its own no-results image instead of the listing's.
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
        pageSearch ++;
    }

    public void showSwipeRefreshing() {
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Parses the body as an object whose data array holds one entry per video. A JSONException,
     * from malformed text or a missing field, is logged and ends parsing, but the videos read
     * before it are still appended. If the list is still empty afterwards, the no-videos image
     * becomes the empty view.
     */
    private void updateData(String response) {
        // Responses can arrive after the fragment is detached, and the empty-view branch below
        // needs resources from an attached activity.
        if (getActivity() == null) return;
        List<Video> listVideo = new ArrayList<Video>();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray = json.getJSONArray("data");

            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listVideo.add(convertJsonObjectToPojo(jsonObject));
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        if (listVideo.size() > 0) {
            videos.addAll(listVideo);
            adapter.notifyDataSetChanged();
        }

        if (videos.isEmpty()) {

            emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos_do_vlog));
            videosListView.setEmptyView(emptyImageView);

        }
    }

    /**
     * Every field is read with getString, which throws JSONException when a key is missing, so one
     * incomplete entry ends parsing of the rest of the page. The id arrives as a string and is
     * parsed into a long.
     */
    private Video convertJsonObjectToPojo(JSONObject jsonObject) throws JSONException {
        Video video = new Video();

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

	/**
	 * Since showBanner is fixed to false, the list container's weight is always set to 1.0; the
	 * 0.9 weight applies only when showBanner is true.
	 */
	public void removeBanner(){

		LinearLayout linearLayout =
				(LinearLayout) layoutVideoFragment.findViewById(R.id.linear_layout_video);

		boolean showBanner = false;

		LinearLayout.LayoutParams params =
				(LinearLayout.LayoutParams) linearLayout.getLayoutParams();

		if(showBanner) {
			params.weight = 0.9f;
		} else {
			params.weight = 1.0f;
		}

		linearLayout.setLayoutParams(params);
	}


    private void initSearch() {
        // The search bar belongs to the activity's layout, not this fragment's view, so it is
        // looked up through the activity.
        searchLayout = (FrameLayout) getActivity().findViewById(R.id.layout_search_view);

        editTextSearch = ((EditText)searchLayout.findViewById(R.id.textview_search));
        // The label is placed in the field as real text, and the listeners below compare against
        // it to tell an untouched field from a typed query.
        editTextSearch.setText(R.string.search_label);
        editTextSearch.setSelected(false);

        lupaImageView = ((ImageView)searchLayout.findViewById(R.id.lupa_imageview));

        editTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                if (getString(R.string.search_label).equals(editTextSearch.getText().toString())) {
                    editTextSearch.setText("");
                }

                // Returning false lets the EditText handle the touch as usual, placing the cursor
                // and opening the keyboard.
                return false;

            }
        });

        lupaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the field still shows the label, ignoring case, the magnifier only focuses
                // the field and asks for the keyboard; otherwise it runs the search.
                if (getActivity().getResources().getString(R.string.search_label).equalsIgnoreCase(editTextSearch.getText().toString())) {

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
                boolean handled = false;
                // Only the Done action submits. Returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    buscarVideos();

                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * The raw text goes to analytics before it is changed. Commas become spaces and the result is
     * URL-encoded, so "red, matte" becomes "red  matte" and then "red++matte".
     */
    public void buscarVideos() {

        stringBusca = editTextSearch.getText().toString();

        analytics("grid make","grid make busca",stringBusca);

        stringBusca = stringBusca.replace(",", " ");


        try {
            stringBusca = URLEncoder.encode(stringBusca, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        searchString = stringBusca;
        // Resetting pageSearch to 1 makes loadSearchVideos fetch the first results page. Clearing
        // the list here empties the screen before that request is sent.
        pageSearch = 1;
        videos.clear();
        adapter.notifyDataSetChanged();
        showSwipeRefreshing();
        loadSearchVideos();
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window of whichever view currently has focus.
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends one event hit to the tracker obtained in onCreate, so it can only be used after the
     * tracker is set there.
     */
    private void analytics(String category, String action, String label) {
        // Construct an Event and send it.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Fails at once when the host activity does not implement the listener interface, because
     * onCreateView calls it without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

}
