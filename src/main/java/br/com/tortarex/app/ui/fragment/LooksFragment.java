/*
 * Shows a paged grid of looks fetched as JSON over HTTP, in one of three modes picked from the
 * fragment arguments in onCreateView: one blog's looks (by slug), a text search, or the general
 * feed with the activity's search box wired in. Each load method sends a request for its current
 * page counter and advances the counter at once. On success, updateView appends the parsed looks
 * to lookList, the same list the adapter shows, and onFinish clears the spinner and the busy flag.
 * Scrolling near the end and pull-to-refresh both pick the mode from whether searchString or
 * blogSlug is non-empty. The searches counter lets a new search drop feed and search answers still
 * in flight.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.LookDetail2Activity;
import br.com.tortarex.app.ui.activity.LooksActivity;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LooksFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = getClass().getName();
    private final int REQ_CODE_SPEECH_INPUT = 100;

    private GridView mGridView;
    private LookAdapter lookAdapter;
    private View mView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView emptyImageView;

    public boolean searchable = true;

    /**
     * A non-empty value selects search mode for scrolling and refresh. After the first
     * loadSearchImages call it holds the URL-encoded text, not what was typed.
     */
    private String searchString = "";

    private List<Look> lookList = new ArrayList<Look>();
    /**
     * True from the moment a request is sent until its onFinish runs. While it is set,
     * scroll-triggered loads and refreshes are skipped, so only one page is in flight from those
     * paths.
     */
    private boolean isLoadingLooks = false;
    /**
     * Set by updateView when a page comes back empty; while it is true, scrolling asks for no
     * further pages.
     */
    private boolean noMoreLooks = false;
    // Counts the searches searchLook starts; an answer to a request sent before the latest
    // search is dropped.
    private int searches = 0;
    /**
     * Next feed or blog page to request, starting at 1. A value of 1 means the list is cleared
     * before the request goes out.
     */
    private int page = 1;
    /**
     * Next search page to request, starting at 1. A value of 1 means the list is cleared before
     * the request goes out.
     */
    private int pageSearch = 1;
    /**
     * Non-empty only when the fragment was opened with a blog argument. It selects blog mode ahead
     * of the feed.
     */
    private String blogSlug = "";

    private SharedPreferences mSharedPreferences;

    private IFragmentInteractionListener mListener;

    private Tracker mTracker;

    private FrameLayout mFrameLayout;
    private EditText mEditText;
    private ImageView searchIconImageView;
    private ImageView speakerImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mView = inflater.inflate(R.layout.fragment_looks, container, false);

        if (container != null) {
            container.removeAllViews();
        }

        // mListener is set in onAttach, which runs before onCreateView. A host that lacks the
        // interface has already failed there.
        mListener.setupMain("LOOKS", true);
        mListener.setMenuPosition(2);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_container);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.app_default, R.color.gray_ultra_light);

        mGridView = (GridView) mView.findViewById(R.id.inspiration_gridview);

        emptyImageView = (ImageView)mView.findViewById(android.R.id.empty);

        // The adapter wraps lookList itself, so appends and clears made elsewhere appear after
        // notifyDataSetChanged.
        lookAdapter = new LookAdapter(mView.getContext(), lookList);
        mGridView.setAdapter(lookAdapter);

        Bundle arguments = getArguments();

        // Only feed mode calls initView, so the activity's search box is wired only there. The
        // blog and search modes get just the scroll, click and refresh listeners.
        if(arguments != null && arguments.containsKey("br.com.tortarex.app.parameters.BLOG")) {
            Blog blog = getArguments().getParcelable("br.com.tortarex.app.parameters.BLOG");
            blogSlug = blog.getSlug();
            initListener();
            loadImagesBySlug();
        } else if(arguments != null && arguments.containsKey(LooksActivity.searchstring)) {
            searchString = getArguments().getString(LooksActivity.searchstring);
            initListener();
            loadSearchImages();
        } else {
            initView();
            initListener();
            loadImages();
        }

        mTracker.setScreenName("looks");

        // No event is sent when the app was opened from a notification. Otherwise the first run is
        // recorded once as the home event and the flag is cleared, and later openings are recorded
        // as menu events.
        if(!TortaRexApplication.isFromNotification()) {
            if(TortaRexApplication.isFirstRun()) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("grid look").setAction("grid look home").setLabel("grid look home").build());
                TortaRexApplication.setFirstRun(false);
            } else {
                mTracker.send(new HitBuilders.EventBuilder().setCategory("grid look").setAction("grid look menu").setLabel("grid look menu").build());
            }

        }

        return mView;
    }

    /**
     * Finds the search box in the activity's layout, not in the fragment's view, so the host
     * activity must contain these views. The search label text doubles as a placeholder that the
     * touch and click handlers test for.
     */
    public void initView() {

        mFrameLayout = (FrameLayout) getActivity().findViewById(R.id.layout_search_view);
        searchIconImageView = (ImageView) mFrameLayout.findViewById(R.id.lupa_imageview);
        mEditText = (EditText) getActivity().findViewById(R.id.textview_search);

        mEditText.setText(R.string.search_label);
        mEditText.setSelected(false);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                mEditText.setText("");
                return false;
            }
        });

        searchIconImageView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){

                // While the text still equals the label (case ignored), the icon only focuses the
                // box and opens the keyboard, so the label itself is never searched for.
                if(getActivity().getResources().getString(R.string.search_label).equalsIgnoreCase(mEditText.getText().toString())){
                    mEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
                else {
                    searchLook();
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                Log.d("LOOKSEARCH", "actionID: 6");

                boolean consumed = false;
                // Only the Done action starts a search. Returning true tells the editor the action
                // was handled.
                if(actionID == EditorInfo.IME_ACTION_DONE) {
                    searchLook();

                    consumed = true;
                }

                return consumed;
            }
        });

    }

    public void initListener(){

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The swipe gesture is enabled only when the grid sits at its very top: first item
                // visible and its top edge at 0. A downward pull mid-list then scrolls instead of
                // refreshing.
                if (firstVisibleItem == 0) {

                    View v = mGridView.getChildAt(0);

                    if (v != null && v.getTop() == 0) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }

                // Fetches the next page once the last visible item is within four of the end. For
                // example, with 20 items, 14 first visible and 3 visible, 17 > 16 triggers a load.
                if (!isLoadingLooks && !noMoreLooks && visibleItemCount + firstVisibleItem > totalItemCount - 4) {

                    // The mode is tested in order: search, then blog, then feed.
                    if(searchString != null && searchString.length() > 0) {
                        loadSearchImages();
                    } else if(blogSlug.length() > 0) {
                        loadImagesBySlug();
                    } else {
                        loadImages();
                    }

                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes lookList directly because the adapter shows that same list.
                Look look = lookList.get(position);

                Intent detailIntent = new Intent(view.getContext(), LookDetail2Activity.class);
                detailIntent.putExtra("br.com.tortarex.app.parameters.LOOK", lookList.get(position));

                startActivity(detailIntent);
            }
        });

        // SwipeRefreshLayout holds a single listener, so this replaces the one set in
        // onCreateView. A pull still reloads the current mode from its first page through this
        // fragment's onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LooksFragment.this.onRefresh();
            }
        });
    }

    /**
     * Loads the current feed page and does nothing if a load is already running.
     */
    private void loadImages() {

        if(!isLoadingLooks) {
            isLoadingLooks = true;

            // Page 1 is a fresh start, so earlier results are dropped before the answer arrives.
            if(page == 1)
                lookList.clear();

            TortaRexHttpClient.get(String.format(TortaRexEndpoints.LOOKS, page), null, new AsyncHttpResponseHandler() {
                // Records the value of searches when the request is sent. A search started
                // meanwhile makes the two differ, and this answer is ignored.
                private final int search = searches;
                @Override
                public void onSuccess(String response) {
                     if (search == searches) updateView(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    page--;
                }

                // onFinish runs after both success and failure, so the spinner and the busy flag
                // are always cleared, unless a later request (a search) has taken over.
                @Override
                public void onFinish() {
                    super.onFinish();
                    if (search != searches) return;
                    hideSwipeRefreshing();
                    isLoadingLooks = false;
                }
            });

            // page advances when the request is sent, and a failure steps it back, so the next
            // scroll asks for the failed page again. Resetting pageSearch makes a later search
            // start from its first page.
            page++;
            pageSearch = 1;
        }
    }

    /**
     * Works like loadImages but for the blog in blogSlug. Its handler keeps no searches snapshot,
     * so its answer is applied whenever updateView finds the fragment attached.
     */
    private void loadImagesBySlug() {

        if(!isLoadingLooks) {
            isLoadingLooks = true;

            if(page == 1)
                lookList.clear();

            TortaRexHttpClient.get(String.format(TortaRexEndpoints.BLOGLOOKS, page, blogSlug), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    updateView(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    page--;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideSwipeRefreshing();
                    isLoadingLooks = false;
                }
            });

            page++;
            pageSearch = 1;
        }
    }

    private void loadSearchImages() {
        // Sets the busy flag without testing it. The scroll listener and onRefresh test it before
        // calling, while searchLook calls directly and relies on the searches counter to drop
        // older answers.
        isLoadingLooks = true;

        // pageSearch 1 means a new search, so the grid starts empty.
        if(pageSearch == 1)
            lookList.clear();

        // The field itself is rewritten, so later pages reuse the encoded text. "moda & verão"
        // becomes "moda%20%26%20ver%C3%A3o", and a second pass leaves the "%" escapes as they are.
        searchString = Uri.encode(searchString, "%");

        TortaRexHttpClient.get(String.format(TortaRexEndpoints.LOOKSSEARCH, pageSearch, searchString), null, new AsyncHttpResponseHandler() {
            private final int search = searches;
            @Override
            public void onSuccess(String response) {
                if (search == searches) updateView(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the current search may change the view. The activity check keeps
                // getResources from running on a detached fragment.
                if (search != searches || getActivity() == null) return;
                emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_busca));
                mGridView.setEmptyView(emptyImageView);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (search != searches) return;
                hideSwipeRefreshing();
                isLoadingLooks = false;
            }
        });


        // page goes back to 1, so a later feed or blog load begins by clearing the list.
        page = 1;
        pageSearch++;
    }

    public void hideSwipeRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reads the array named by a string resource, converts each element with JsonConverterUtil and
     * appends it to lookList. A JSON error shows a toast instead.
     */
    private void updateView(String response) {
        // An answer that arrives after the fragment is detached is dropped, since the lookups
        // below need an activity.
        if (getActivity() == null) return;
        List<Look> _lookList = new ArrayList<Look>();
        JSONObject jsonObject;

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jsonArray = obj.getJSONArray(getActivity().getString(R.string.dataElementJsonArray));
            // An empty page stops the scroll from asking for more until a page with looks answers.
            noMoreLooks = jsonArray.length() == 0;

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                lookList.add(JsonConverterUtil.convertJsonObjectToLook(jsonObject));
            }
            lookList.addAll(_lookList);

            lookAdapter.notifyDataSetChanged();
            // If the list is still empty after parsing, the grid shows the no-results image.
            if(lookList.isEmpty()){
                emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_busca));
                mGridView.setEmptyView(emptyImageView);
            }
        } catch (JSONException ex) {
            Toast.makeText(getActivity() , R.string.label_error , Toast.LENGTH_LONG).show();
        }
    }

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
        // Drops the host reference so the fragment no longer points at a detached activity.
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        if(!isLoadingLooks) {
            if(searchString != null && searchString.length() > 0) {
                pageSearch = 1;
                loadSearchImages();
            } else if(blogSlug.length() > 0) {
                page = 1;
                loadImagesBySlug();
            } else {
                page = 1;
                loadImages();
            }
        }
    }

    /**
     * Reads the box and turns commas into spaces. It bumps searches so in-flight feed and search
     * answers are dropped, then empties the grid and shows the spinner before requesting page 1.
     */
    public void searchLook() {
        searchString = mEditText.getText().toString();
        searchString = searchString.replace(",", " ");
        pageSearch = 1;
        searches++;
        lookList.clear();
        lookAdapter.notifyDataSetChanged();
        showSwipeRefreshing();
        loadSearchImages();

        // Hides the keyboard using the window token of the view that currently has focus.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The label is searchString after loadSearchImages has encoded it. For example,
        // "saia,longa" is sent as "saia%20longa".
        mTracker.send(new HitBuilders.EventBuilder().setCategory("grid look").setAction("grid look busca").setLabel(searchString).build());
    }

    public void showSwipeRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

}
