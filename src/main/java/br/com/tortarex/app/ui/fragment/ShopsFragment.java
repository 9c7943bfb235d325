/*
 * Lists shops fetched page by page from the SHOPS endpoint. onAttach stores the host activity as
 * the listener that onCreateView then uses to set up the main screen. onCreateView wires the list,
 * a pull-to-refresh gesture and a scroll listener that asks for more rows near the end. loadShops,
 * updateData and the response handler share state: loadingShops blocks overlapping requests, page
 * names the next page, and shops backs both the adapter and the click handler. A page 1 request
 * clears the list before loading, and later pages are appended.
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
import br.com.tortarex.app.model.Shop;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.adapter.ShopAdapter;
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

/**
 * Paged list of shops from the SHOPS endpoint. Scrolling near the end fetches the next page, and
 * tapping a row opens the shop link in BrowserActivity.
 */
public class ShopsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Tag under which JSON parse errors are logged in updateData.
	 */
	private final String TAG = this.getClass().getName();
	private final int REQ_CODE_SPEECH_INPUT = 100;

	private ListView shopsListView;
	private ImageView emptyImageView;
	private View subHeaderView;

	private ShopAdapter adapter;

	View layoutShopFragment;

	/**
	 * Created once in onCreate and kept across view recreation; the adapter shows it and the click
	 * listener indexes it by list position.
	 */
	private List<Shop> shops;

	private FrameLayout searchLayout;

	private SwipeRefreshLayout swipeLayout;

	/**
	 * True from the start of a request in loadShops until its onFinish, so scroll events arriving
	 * meanwhile do not start a second request.
	 */
	private boolean loadingShops;

	private int page;

	private BatchDB batchDBOperations;

	private IFragmentInteractionListener mListener;

	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		shops = new ArrayList<Shop>();

		loadingShops = false;
		// page is the next page to request. loadShops formats it into the URL, and a successful
		// answer increments it.
		page = 1;

		batchDBOperations = new BatchDB();

		// Obtain the shared Tracker instance.
		TortaRexApplication mApplication = (TortaRexApplication) getActivity().getApplication();
		mTracker = mApplication.getDefaultTracker();

		// [ANALYTICS:START_SCREENVIEW_TRACKING] *************************************************************************************************************
		// Set Screen name.
		mTracker.setScreenName("shops");

		this.analytics("grid shop", "grid menu","grid menu");
		// [END_ANALYTICS:START_SCREENVIEW_TRACKING] ********************************************************************************************************
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// remove os Fragments utilizados nas outras abas, se existirem
		if (container != null) {
			// Clears whatever views the container already holds before this fragment's view goes
			// into it.
			container.removeAllViews();
		}

		// Relies on onAttach having stored the activity as mListener; onAttach throws if the
		// activity is not an IFragmentInteractionListener.
		mListener.setupMain("SHOP", false);

        // altera a posição do menu
        mListener.setMenuPosition(6);

		layoutShopFragment = inflater.inflate(R.layout.fragment_shops,
				container, false);

		emptyImageView = (ImageView) layoutShopFragment
				.findViewById(android.R.id.empty);
		
		swipeLayout = (SwipeRefreshLayout) layoutShopFragment
				.findViewById(R.id.swipe_container_shops);

		// This listener is replaced further down by the anonymous one, so a swipe runs that one
		// and not this fragment's empty onRefresh.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.app_default,
				R.color.gray_ultra_light);
		
		
		shopsListView = (ListView) layoutShopFragment
				.findViewById(R.id.list_shops);

		// Adapter
		adapter = new ShopAdapter(getActivity(), shops);

		// Setup click events on the shops ListView
		shopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Shop shop = shops.get(position);

				Intent browserIntent = new Intent(view.getContext(),
						BrowserActivity.class);
				browserIntent.putExtra("url", shop.getLink());
				browserIntent.putExtra("titleActionbarCustom", shop.getTitle());
				browserIntent.putExtra("marginTop", -158);
				startActivity(browserIntent);
			}

		});

		shopsListView.setAdapter(adapter);

		shopsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the list is at its very top: the first item
				// is visible and its top edge is at 0. Anywhere else a downward drag scrolls the
				// list instead.
				if (firstVisibleItem == 0) {
					View v = shopsListView.getChildAt(0);
					if (v != null && v.getTop() == 0) {
						swipeLayout.setEnabled(true);
					} else {
						swipeLayout.setEnabled(false);
					}
				} else {
					swipeLayout.setEnabled(false);
				}

				// More rows load when the last visible row is within 4 of the end; with 20 rows,
				// 12 as the first visible and 5 visible, 17 > 16 triggers a load. On an empty
				// list, 0 > -4 is true, so any scroll callback while idle requests again.
				if (!loadingShops
						&& (firstVisibleItem + visibleItemCount > totalItemCount - 4)) {
					loadShops();
				}
			}
		});

		// Initial load; after view recreation shops and page keep their values from onCreate, so
		// this continues from the stored list and next page.
		loadShops();

		// Context menu registration is done only on versions below Honeycomb.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			registerForContextMenu(shopsListView);
		}
		
		removeBanner();

		// atualização das lojas com o gesto de swipe na lista
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						// Unless a page is still loading, a swipe reloads the list from its first
						// page.
						if (!loadingShops) page = 1;
						// If a request is still in flight, page stays as it was and this call
						// returns at once.
						loadShops();
					}
				});

		return layoutShopFragment;
	}

	private void loadShops() {
		if (!loadingShops) {

			loadingShops = true;
			// The activity's title-bar spinner is turned off again in onFinish.
			getActivity().setProgressBarIndeterminateVisibility(true);

			// Page 1 means a fresh list, so old rows are cleared before the request, not after the
			// answer.
			if (page == 1) {
				shops.clear();
				adapter.notifyDataSetChanged();
			}

			TortaRexHttpClient.get(String.format(TortaRexEndpoints.SHOPS, page),
					null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							updateData(response);
							// page advances only after a successful answer has been merged, even
							// if it held no rows; after a failure the next scroll retries the same
							// page.
							page++;
						}

						@Override
						public void onFailure(Throwable throwable, String content) {
							// em caso de falha, exibe o emptyview
							shopsListView.setEmptyView(emptyImageView);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// The fragment may have been detached before the answer arrived, so
							// the activity is checked for null.
							if (getActivity() != null) getActivity().setProgressBarIndeterminateVisibility(false);
							hideSwipeRefreshing();
							// Reset here because onFinish follows both success and failure, so
							// loading can always resume.
							loadingShops = false;
						}

					});
		}
	}

	/**
	 * The swipe gesture does not reach this method, because onCreateView replaces this listener on
	 * swipeLayout.
	 */
	@Override
	public void onRefresh() {

	}

	public void showSwipeRefreshing() {
		swipeLayout.setRefreshing(true);
	}

	public void hideSwipeRefreshing() {
		swipeLayout.setRefreshing(false);
	}

	private void updateData(String json) {
		List<Shop> listShop = new ArrayList<Shop>();

		try {
			// Expects a top-level object with a "data" array. If an element fails to parse, the
			// loop stops, the error is logged, and the shops parsed before it are still appended
			// below.
			JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objeto = jsonArray.getJSONObject(i);
				listShop.add(convertJsonObjectToPojo(objeto));
			}

		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}

		// The adapter is notified only when the page added rows.
		if (listShop.size() > 0) {
			shops.addAll(listShop);
			adapter.notifyDataSetChanged();
		}

		// Shows the empty image when nothing has been loaded at all, including a first page that
		// came back empty.
		if (shops.isEmpty()) {
			shopsListView.setEmptyView(emptyImageView);
		}
	}

	private Shop convertJsonObjectToPojo(JSONObject jsonObject)
			throws JSONException {
		// Each of the three keys is required; a missing one makes getString throw JSONException,
		// which ends the loop in updateData.
		Shop shop = new Shop();
		shop.setTitle(jsonObject.getString("title"));
		shop.setImage(jsonObject.getString("image"));
		shop.setLink(jsonObject.getString("link"));
		return shop;
	}

	public void removeBanner() {
		LinearLayout linearLayout = (LinearLayout) layoutShopFragment.findViewById(R.id.linear_layout_shop);
		// Sets the weight of linear_layout_shop: 0.9 when showBanner is true, otherwise 1;
		// showBanner is set to false here, so weight 1 is applied.
		boolean showBanner = false;

		if( showBanner==true ) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			params.weight = 0.9f;
			linearLayout.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
			params.weight = 1;
			linearLayout.setLayoutParams(params);
		}
	}

	// enviar informação para o Google Analytics
	private void analytics(String labelCategory, String texto1, String texto2 ) {
		// Sends one event hit to the shared tracker, with the three strings as category, action
		// and label.
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory(labelCategory)
				.setAction(texto1) // resumo do que went down
				.setLabel(texto2) //resumo do que went down
				.build());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time if the host cannot act as the listener, instead of later in
		// onCreateView.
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
		// Dropping the reference stops a detached fragment from holding its former activity.
		mListener = null;
	}

}
