/*
 * Shows a list of tips fetched page by page as JSON from the app's server, with endless scrolling,
 * pull-to-refresh and keyword search through a search bar that sits in the host activity's layout.
 * loadDicas and loadSearchDicas send asynchronous GET requests whose callbacks pass the body to
 * updateData, which parses it and appends to dicas, the list given to DicaAdapter. The
 * loadingDicas flag, the page and pageSearch counters and stringBusca are shared by the scroll
 * listener, the refresh listener and both loaders, and together they decide which request runs
 * next. The host must implement IFragmentInteractionListener, checked in onAttach, and onCreate
 * obtains the tracker that analytics needs.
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
import br.com.tortarex.app.model.Dica;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.adapter.DicaAdapter;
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

public class DicasFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; onCreateView calls it, so it must be
     * attached by then.
     */
    private IFragmentInteractionListener mListener;
    private ListView dicasListView;
    private ImageView emptyImageView;
    private DicaAdapter adapter;
    /**
     * Backing list for the adapter; it is cleared whenever a first page is requested and grows as
     * pages arrive, and the click handlers index into it by position.
     */
    private List<Dica> dicas;
    /**
     * True from the moment a request is sent until its onFinish; while it is set, the scroll
     * listener and loadDicas start no new normal request.
     */
    private boolean loadingDicas;
    /**
     * page and pageSearch are the next page to request in normal and search mode. Requesting in
     * one mode resets the other to 1, so switching modes starts over from the first page; a
     * normal answer that comes after a search was requested is dropped.
     */
    private int page;
    private int pageSearch;
    private String searchString;
    View layoutDicaFragment;
    private ImageView microfoneImageView;
    private FrameLayout searchLayout;
    private EditText editTextSearch;
    private ImageView lupaImageView;
    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * URL-encoded search text; while it is not empty, reaching the end of the list loads search
     * pages instead of normal ones.
     */
    private String stringBusca = "";
    private View searchBar;
    private View subHeaderView;
    private SwipeRefreshLayout swipeLayout;
    private BatchDB batchDBOperations;
    private final String TAG = this.getClass().getName();
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.dicas = new ArrayList<Dica>();

        this.loadingDicas = false;
        this.searchString = "";
        this.page = 1;
        this.pageSearch = 1;

        this.batchDBOperations = new BatchDB();

        // The tracker is taken from the application object before the first analytics call, which
        // needs it.
        TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
        mTracker = mApplication.getDefaultTracker();
        mTracker.setScreenName("dicas");
        analytics("grid dica", "grid menu", "grid menu");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            // Views already in the container are removed before this fragment's layout is inflated
            // for it.
            container.removeAllViews();
        }

        this.mListener.setupMain("DICAS", true);
        this.mListener.setMenuPosition(4);

        this.layoutDicaFragment = inflater.inflate(R.layout.fragment_dicas, container, false);
        this.emptyImageView = (ImageView) this.layoutDicaFragment.findViewById(android.R.id.empty);
        this.swipeLayout = (SwipeRefreshLayout) layoutDicaFragment.findViewById(R.id.swipe_container_dicas);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setColorSchemeResources(R.color.app_default, R.color.gray_ultra_light);

        this.dicasListView = (ListView) this.layoutDicaFragment.findViewById(R.id.list_dicas);
        this.adapter = new DicaAdapter(this.getActivity(), this.dicas);
        this.adapter.isSavedDicaActivity = false;

        this.dicasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is used directly as an index into dicas, and the tip's link and title
                // are passed to BrowserActivity as extras.
                Dica dica = dicas.get(position);

                Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);

                browserIntent.putExtra("url", dica.getLink());
                browserIntent.putExtra("titleActionbarCustom", dica.getTitle());

                startActivity(browserIntent);
            }
        });

        this.dicasListView.setAdapter(this.adapter);
        this.dicasListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The swipe gesture is enabled only while the first row sits at offset 0, so
                // pulling down anywhere else scrolls the list instead of refreshing.
                boolean enduParaOTop = true;
                if (firstVisibleItem == 0) {
                    View v = dicasListView.getChildAt(0);
                    if (v != null && v.getTop() == 0) {
                        enduParaOTop = true;
                    } else {
                        enduParaOTop = false;
                    }
                } else {
                    enduParaOTop = false;
                }
                swipeLayout.setEnabled(enduParaOTop);

                // Loads more when fewer than four rows remain below the visible ones. With 20
                // items, first visible 12 and 5 visible, 17 > 16 sends a request. An empty list
                // also passes (0 > -4). On scroll, this loadingDicas check is the only guard
                // before loadSearchDicas.
                if (!loadingDicas && firstVisibleItem + visibleItemCount > totalItemCount - 4) {
                    if (stringBusca != null && stringBusca.length() > 0) {
                        loadSearchDicas();
                    } else {
                        loadDicas();
                    }
                }
            }
        });

        // The first page is requested right away; the loading flag then keeps the scroll listener
        // from asking for it again.
        this.loadDicas();

        // Before Honeycomb the list uses a context menu; later versions show the adapter's options
        // on long click, and returning true consumes the long click.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            registerForContextMenu(this.dicasListView);
        } else {
            this.dicasListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    adapter.showOptions(view, dicas.get(position));
                    return true;
                }
            });
        }

        this.removeBanner();

        this.initSearch();

        // Replaces the fragment as refresh listener set above, so onRefresh below is not used.
        // Unless a page is still loading, a pull calls loadDicas from the first page.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!loadingDicas) page = 1;
                loadDicas();
            }
        });

        return this.layoutDicaFragment;
    }

    private void loadDicas() {
        // self lets the callbacks reach the fragment and check getActivity(), since a response can
        // arrive after the fragment is detached.
        DicasFragment self = this;

        if (!this.loadingDicas) {
            this.loadingDicas = true;
            this.getActivity().setProgressBarIndeterminateVisibility(true);

            // A first page starts from an empty list, which is how a refresh replaces the content
            // instead of appending to it.
            if (this.page == 1) {
                this.dicas.clear();
                this.adapter.notifyDataSetChanged();
            }

            // page advances when a request succeeds, so a failed page is asked again.
            TortaRexHttpClient.get(String.format(TortaRexEndpoints.DICAS, page), null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // pageSearch goes above 1 only when loadSearchDicas runs, because it
                    // increments the counter right after sending.
                    if (pageSearch == 1) {
                        updateData(response);
                        page++;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (self.getActivity() == null) return;
                    // On failure the no-videos image becomes the list's empty view, which is only
                    // visible while the list has no items.
                    self.emptyImageView.setImageDrawable(self.getResources().getDrawable(R.drawable.sem_videos));
                    dicasListView.setEmptyView(self.emptyImageView);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (pageSearch > 1) return;
                    if (self.getActivity() != null) self.getActivity().setProgressBarIndeterminateVisibility(false);
                    hideSwipeRefreshing();

                    // onFinish runs after both success and failure, so the loading flag is always
                    // released, here or, once a search was requested, by the search's onFinish.
                    self.loadingDicas = false;
                }
            });
            // Runs right after sending and before any callback, so onSuccess and onFinish see 1
            // unless a search is sent in the meantime.
            pageSearch = 1;
        }
    }

    private void loadSearchDicas() {
        DicasFragment self = this;

        // Set without checking first, so a search started from buscarDicas can overlap a normal
        // request that is still in flight.
        this.loadingDicas = true;

        if (pageSearch == 1) {
            this.dicas.clear();
            this.adapter.notifyDataSetChanged();
        }

        // The query was already URL-encoded by buscarDicas before it is formatted into the
        // endpoint.
        TortaRexHttpClient.get(String.format(TortaRexEndpoints.DICAS_SEARCH, pageSearch, this.stringBusca), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // Every search answer is appended; the page counter was advanced when the request
                // was sent, not here.
                updateData(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (self.getActivity() == null) return;
                self.emptyImageView.setImageDrawable(self.getResources().getDrawable(R.drawable.sem_busca));
                dicasListView.setEmptyView(self.emptyImageView);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (self.getActivity() != null) self.getActivity().setProgressBarIndeterminateVisibility(false);
                hideSwipeRefreshing();

                self.loadingDicas = false;
            }
        });

        // Both counters change right after sending: the next normal load starts from page 1, and
        // the next search asks for the following page. For example, buscarDicas sets pageSearch to
        // 1, this call requests page 1 and leaves 2 for the next scroll.
        page = 1;
        pageSearch++;
    }

    public void showSwipeRefreshing() {
        swipeLayout.setRefreshing(true);
    }

    public void hideSwipeRefreshing() {
        swipeLayout.setRefreshing(false);
    }

    private void updateData(String response) {
        // Returns when detached, because getResources below needs an attached fragment.
        if (getActivity() == null) return;
        List<Dica> listDica = new ArrayList<Dica>();

        try {
            JSONObject jsonBody = new JSONObject(response);
            // The body must be an object holding a data array of tip objects; when a JSONException
            // stops the parse, the tips read before it are still added.
            JSONArray jsonArray = jsonBody.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listDica.add(convertJsonObjectToPojo(jsonObject));
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // An empty page leaves the list and the adapter untouched.
        if (listDica.size() > 0) {
            this.dicas.addAll(listDica);
            this.adapter.notifyDataSetChanged();
        }

        // The no-videos image is shown only when no tips have been loaded at all.
        if (this.dicas.isEmpty()) {
            this.emptyImageView.setImageDrawable(getResources().getDrawable(R.drawable.sem_videos));
            dicasListView.setEmptyView(this.emptyImageView);
        }
    }

    private Dica convertJsonObjectToPojo(JSONObject jsonObject) throws JSONException {
        Dica dica = new Dica();

        // getString throws JSONException for a missing key, which ends the page inside updateData.
        // The id arrives as a string and is parsed to a long, and a non-numeric value throws
        // NumberFormatException, which updateData does not catch.
        dica.setTortarexId(Long.valueOf(jsonObject.getString("id")));
        dica.setTitle(jsonObject.getString("title"));
        dica.setPost(jsonObject.getString("post"));
        dica.setImage(jsonObject.getString("image_featured"));
        dica.setDate(jsonObject.getString("date_created"));
        dica.setLink(jsonObject.getString("link"));

        return dica;
    }

    // REMOVE BANNER

    public void removeBanner() {
        LinearLayout linearLayout = (LinearLayout) this.layoutDicaFragment.findViewById(R.id.linear_layout_dica);
        // With showBanner false, the list layout always gets weight 1.0.
        boolean showBanner = false;
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

        if (showBanner) {
            linearLayoutParams.weight = 0.9f;
        } else {
            linearLayoutParams.weight = 1.0f;
        }

        linearLayout.setLayoutParams(linearLayoutParams);
    }

    private void initSearch() {
        // The search views are looked up in the activity's layout, not in this fragment's.
        this.searchLayout = (FrameLayout) this.getActivity().findViewById(R.id.layout_search_view);
        this.editTextSearch = (EditText) this.searchLayout.findViewById(R.id.textview_search);
        // The placeholder is real text, not a hint, so the listeners below compare the field with
        // this string to tell it apart from a query.
        this.editTextSearch.setText(R.string.search_dica_label);
        this.editTextSearch.setSelected(false);
        this.lupaImageView = (ImageView) this.searchLayout.findViewById(R.id.lupa_imageview);

        this.editTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch on the placeholder empties the field, so typed text stays.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Only a field that still shows the placeholder is emptied, so text the user typed
                // stays.
                if (getString(R.string.search_dica_label).equals(editTextSearch.getText().toString())) {
                    editTextSearch.setText("");
                }
                return false;
            }
        });

        this.lupaImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the lens while the placeholder shows focuses the field and opens the
                // keyboard instead of searching for the placeholder text.
                if (getActivity().getResources().getString(R.string.search_dica_label).equalsIgnoreCase(editTextSearch.getText().toString())) {
                    editTextSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    buscarDicas();
                }
            }
        });

        this.editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done starts the search, and returning true marks the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    buscarDicas();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void buscarDicas() {
        stringBusca = editTextSearch.getText().toString();
        // Analytics gets the text as typed, before commas become spaces and before URL encoding.
        this.analytics("grid dicas", "grid dicas busca", stringBusca);
        stringBusca = stringBusca.replace(",", " ");

        try {
            // UTF-8 URL encoding turns spaces into plus signs, so "bolo, chocolate" becomes "bolo
            // chocolate" and then "bolo++chocolate".
            stringBusca = URLEncoder.encode(stringBusca, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new search restarts at page 1 with an empty list, and the refresh spinner stays shown
        // until the request's onFinish hides it.
        pageSearch = 1;
        dicas.clear();
        adapter.notifyDataSetChanged();
        showSwipeRefreshing();
        loadSearchDicas();

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the window token of whichever view currently has focus.
        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs the database operations the adapter has queued, each time the fragment is paused.
        adapter.batchDBOperations.execute();
    }

    private void analytics(String category, String action, String label) {
        // Sends one event hit through the tracker obtained in onCreate.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the listener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof IFragmentInteractionListener) {
            this.mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        this.mListener = null;
    }
}
