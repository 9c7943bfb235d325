/*
 * Shows the blog list under a styled header as a BaseFragment. onCreate starts a fashion-alert
 * sync and hides the activity's search bar. onCreateView inflates the layout and header, attaches
 * the adapter over the shared blogs list, and calls loadBlogs to fetch the blog endpoint
 * asynchronously. updateDataBlog then parses the response into that list and notifies the adapter.
 * showBannerInLocoMedia and removeBanner both set the alert layout's weight; removeBanner always
 * applies the no-banner weight.
 */
package br.com.tortarex.app.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.adapter.FashionAlertAdapter;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.JsonConverterUtil;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.util.Log;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionAlertFragmentOld extends BaseFragment {
	
	private FashionAlertAdapter fashionAlertAdapter;
	private View searchBar;
	private ListView listBlogsView;
	/**
	 * The adapter holds this same list object, which is why updates clear and refill it instead of
	 * assigning a new list.
	 */
	private List<Blog> blogs = new ArrayList<>();
	private View layoutFashionAlert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FashionAlert.syncFashionAlerts(getActivity());		
		
		// Requires getActivity() to be non-null during onCreate and the search view to exist in
		// the activity's layout.
		searchBar = getActivity().findViewById(R.id.layout_search_view);
		searchBar.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent the root element's own layout_* attributes are not turned into layout
		// params.
		layoutFashionAlert = inflater.inflate(R.layout.fashionalert, null);
		advertising();					
		View v = inflater.inflate(R.layout.fashion_alert_header, null);
		FontUtils.setCustomFont(inflater.getContext(), v);
		
		TextView txtTitulo = (TextView) v.findViewById(R.id.fashion_alert_header_text);
		txtTitulo.setTypeface(Typeface.createFromAsset(TortaRexApplication.getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
		listBlogsView = (ListView) layoutFashionAlert.findViewById(R.id.list_blogs);
		fashionAlertAdapter = new FashionAlertAdapter(getActivity(), blogs);
		// The header sits at list position 0, ahead of every adapter row.
		listBlogsView.addHeaderView(v);
		listBlogsView.setAdapter(fashionAlertAdapter);
		listBlogsView.setFastScrollEnabled(true);

		// Starts the request and returns at once; rows appear only when onSuccess hands the body
		// to updateDataBlog.
		loadBlogs();
		
		removeBanner();		
		
		return layoutFashionAlert;
	}
	
	private void loadBlogs() {
		TortaRexHttpClient.get(TortaRexEndpoints.BLOGS, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {

				updateDataBlog(response);
			}

			class Response {
				public List<Blog> data;
			}

			@Override
			public void onFailure(Throwable error, String content) {
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, possibly after detach, when
				// getActivity() is null.
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
				}
			}
		});
	}
	
	private void updateDataBlog(String response) {
		// Built locally before merging, so a parse error leaves blogs unchanged. New entries
		// replace whatever an earlier view of this fragment loaded.
		List<Blog> listBlog = new ArrayList<>();
		try {
			// The body must be an object with a data array; any JSON error is logged and the list
			// is not cleared.
			JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);			
				listBlog.add(JsonConverterUtil.convertJsonObjectToPojoBlog(jsonObject));
			}
			blogs.clear();
			blogs.addAll(listBlog);
			fashionAlertAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.e("FashionAlertFragmentOld", e.getMessage());
		}
	}
	
	public void advertising() {
		
	}
	
	/**
	 * Sets the alert layout's weight to 0.9 when showBanner is true and 1.0 otherwise. The cast
	 * requires the layout's parent to be a LinearLayout, and a null argument throws
	 * NullPointerException on unboxing.
	 */
	public void showBannerInLocoMedia(Boolean showBanner) {
		LinearLayout linearLayout = (LinearLayout) layoutFashionAlert.findViewById(R.id.linear_layout_alert);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

		if(showBanner) {
			params.weight = 0.9f;
		} else {
			params.weight = 1.0f;
		}
		
		// Reassigning the params makes the layout measure again with the new weight.
		linearLayout.setLayoutParams(params);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void removeBanner() {
		LinearLayout linearLayout = (LinearLayout) layoutFashionAlert.findViewById(R.id.linear_layout_alert);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

		// Always false, so this path gives the same result as showBannerInLocoMedia(false).
		boolean showBanner = false;
		if(showBanner) {
			params.weight = 0.9f;
		} else {
			params.weight = 1.0f;
		}
		
		linearLayout.setLayoutParams(params);
	}
}
