/*
 * Shows a paged list of moods fetched as JSON over HTTP; tapping one opens its link in
 * BrowserActivity with its title. loadMoods serves the first load, end-of-list scrolling and
 * pull-to-refresh alike: it skips while loadingMoods is set, clears the list on page 1, and its
 * handler appends parsed moods through updateData and advances page only on success. The moods
 * list is shared with MoodAdapter, so each change is followed by notifyDataSetChanged. onCreate
 * sets up the tracker and records a menu event.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Mood;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.adapter.MoodAdapter;
import br.com.tortarex.app.util.BatchDB;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.util.Log;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Owned here and shared with the adapter. The click listener indexes it by list position.
     */
    private List<Mood> moods;
    private MoodAdapter adapter;
    private ListView moodsListView;

    /**
     * True from sending a request until its onFinish. While it is set, loadMoods does nothing, so
     * pages never overlap.
     */
    private boolean loadingMoods;
    /**
     * Next page to request, starting at 1. It advances only on success, so a failed page is asked
     * for again on the next trigger.
     */
    private int page;

    private final String TAG = getClass().getName();
    private final int REQ_CODE_SPEECH_INPUT = 100;

    private SwipeRefreshLayout swipeLayout;
    private BatchDB batchDBOperations;
    private IFragmentInteractionListener mListener;
    private FrameLayout searchLayout;
    private ImageView emptyImageView;

    private Tracker mTracker;

    View layoutMoodFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moods = new ArrayList<Mood>();
        loadingMoods = false;
        this.page = 1;
        this.batchDBOperations = new BatchDB();

        TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName("moods");

        analytics("grid mood", "grid menu", "grid menu");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(container != null) {
            container.removeAllViews();
        }
        // mListener comes from onAttach, which runs before onCreateView.
        mListener.setupMain("MOODS", false);
        mListener.setMenuPosition(5);

        layoutMoodFragment = inflater.inflate(R.layout.fragment_moods, container, false);

        emptyImageView = (ImageView)layoutMoodFragment.findViewById(android.R.id.empty);

        swipeLayout = (SwipeRefreshLayout)layoutMoodFragment.findViewById(R.id.swipe_container_moods);

        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setColorSchemeResources(R.color.app_default, R.color.gray_ultra_light);

         moodsListView = (ListView)layoutMoodFragment.findViewById(R.id.list_moods);

        adapter = new MoodAdapter(getActivity(), moods);
        adapter.isSavedMoodActivity = false;

        moodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Mood mood = moods.get(position);

                Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);
                browserIntent.putExtra("url", mood.getLink());
                browserIntent.putExtra("titleActionbarCustom", mood.getTitle());
                startActivity(browserIntent);
            }
        });

        moodsListView.setAdapter(adapter);

        moodsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The swipe gesture is enabled only while the list's first row sits flush at the
                // top. A pull elsewhere scrolls instead.
                if (firstVisibleItem == 0) {

                    View v = moodsListView.getChildAt(0);

                    if (v != null && v.getTop() == 0) {
                        swipeLayout.setEnabled(true);
                    } else {
                        swipeLayout.setEnabled(false);
                    }
                } else {
                    swipeLayout.setEnabled(false);
                }

                // Loads the next page once the last visible row is within four of the end. For
                // example, with 10 rows, 5 first visible and 2 visible, 7 > 6 triggers it.
                if (!loadingMoods && visibleItemCount + firstVisibleItem > totalItemCount - 4) {
                    loadMoods();
                }
            }
        });

        loadMoods();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.registerForContextMenu(moodsListView);
        }

        removeBanner();

        // This replaces the listener set above, so the gesture calls loadMoods and never
        // onRefresh. Unless a page is still loading, a pull reloads the list from its first page.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // page is reset only when idle. A pull during a load then leaves the counter alone
                // for the running request's success handler to advance.
                if (!loadingMoods) page = 1;
                loadMoods();
            }
        });

        return layoutMoodFragment;
    }

    /**
     * Single loader for the current page; it does nothing while a request is in flight.
     */
    private void loadMoods() {
        if(!loadingMoods) {

            loadingMoods = true;
            // The activity's indeterminate progress indicator stays on for the request. onFinish
            // turns it off only if the fragment is still attached.
            getActivity().setProgressBarIndeterminateVisibility(true);
            // Page 1 means a reload, so the old rows are cleared and the adapter refreshed before
            // the request.
            if(this.page == 1) {
                this.moods.clear();
                adapter.notifyDataSetChanged();
            }

            TortaRexHttpClient.get(String.format(TortaRexEndpoints.MOODS, this.page), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    updateData(response);
                    page++;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // On failure the empty image is used as the list's empty view, so it shows
                    // only when there are no rows.
                    moodsListView.setEmptyView(emptyImageView);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(false);
                    hideSwipeRefreshing();
                    loadingMoods = false;
                }
            });
        }
    }

    private void analytics(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void showSwipeRefreshing() {
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * Parses elements into a temporary list first. A JSON error part-way is logged, and the moods
     * parsed before it are still appended.
     */
    private void updateData(String response) {
        List<Mood> listMood = new ArrayList<Mood>();
        Mood mood;
        JSONObject jsonObject;

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jsonArray = obj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                mood = convertJsonObjectToPojo(jsonObject);
                listMood.add(mood);
            }

        }catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
        }
        // Only a non-empty page touches the adapter. If the whole list is still empty, the empty
        // image stands in for it.
        if(listMood.size() > 0) {
            moods.addAll(listMood);
            adapter.notifyDataSetChanged();
        }
        if(moods.isEmpty()){
            moodsListView.setEmptyView(emptyImageView);
        }

    }

    private Mood convertJsonObjectToPojo(JSONObject jsonObject) throws JSONException {
        // Every field is read with getString, so a missing key throws JSONException, which
        // updateData catches. The id arrives as text and is parsed with Long.valueOf.
        Mood mood = new Mood();
        mood.setTortarexId(Long.valueOf(jsonObject.getString("id")));
        mood.setTitle(jsonObject.getString("title"));
        mood.setImage(jsonObject.getString("image"));
        mood.setLink(jsonObject.getString("link"));
        return mood;
    }

    public void removeBanner() {
        // showBanner is fixed at false, so the layout weight is set to 1.0 each time.
        LinearLayout ll = (LinearLayout)layoutMoodFragment.findViewById(R.id.linear_layout_mood);
        boolean showBanner = false;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll.getLayoutParams();
        if(showBanner) {
            lp.weight = (float) 0.9;
        } else {
            lp.weight = (float) 1.0;
        }
        ll.setLayoutParams(lp);
    }

    @Override
    public void onRefresh() {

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
        super.onDetach();
        mListener = null;
    }

}
