/*
 * Shows a list of blogs under a styled header. onCreate starts a fashion-alert sync and hides the
 * host activity's search bar. onCreateView sets the host's title and menu position, reports the
 * screen to the analytics tracker, builds the list, and calls loadBlogs to fetch the blog endpoint
 * asynchronously. updateDataBlog parses the response into the shared blogs list that the adapter
 * reads, so rows appear only after the request returns. onAttach must run before onCreateView,
 * because onCreateView calls the listener that onAttach stores, and onDetach clears it again.
 */
package br.com.tortarex.app.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.listener.IFragmentInteractionListener;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.net.TortaRexEndpoints;
import br.com.tortarex.app.net.TortaRexHttpClient;
import br.com.tortarex.app.ui.adapter.FashionAlertAdapter;
import br.com.tortarex.app.util.FontUtils;
import br.com.tortarex.app.util.JsonConverterUtil;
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

public class FashionAlertFragment extends Fragment {
	
	private FashionAlertAdapter fashionAlertAdapter;
	private View searchBar;
	private ListView listBlogsView;
	/**
	 * The list is shared with the adapter by reference, so it is changed in place and never
	 * reassigned; the adapter keeps seeing the same object.
	 */
	private List<Blog> blogs = new ArrayList<>();
	private View layoutFashionAlert;
	/**
	 * Only valid between onAttach, which sets it from the host context, and onDetach, which nulls
	 * it.
	 */
	private IFragmentInteractionListener mListener;
	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FashionAlert.syncFashionAlerts(getActivity());
		
		// Looked up in the activity's layout, not the fragment's, so the activity's view must
		// already hold this id when the fragment is created.
		searchBar = getActivity().findViewById(R.id.layout_search_view);
		searchBar.setVisibility(View.GONE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
	 	// Empties the container of any earlier content before this screen's view goes into it.
	 	if (container != null) {
			container.removeAllViews();
		}
		// Depends on onAttach having stored mListener; called after detach this would throw
		// NullPointerException.
		mListener.setupMain("ALERTA FASHION", false);
		mListener.setMenuPosition(7);


		TortaRexApplication mApplication = (TortaRexApplication) getContext().getApplicationContext();
        mTracker = mApplication.getDefaultTracker();
		mTracker.setScreenName("alerta fashion");
		mTracker.send(new HitBuilders.EventBuilder()
		        .setCategory("grid alerta fashion")
		        .setAction("grid alerta fashion menu")
		        .setLabel("grid alerta fashion menu")
		        .build());
		// attachToRoot is false so the inflated layout is returned rather than added; the
		// framework attaches the returned view to the container itself.
		layoutFashionAlert = inflater.inflate(R.layout.fragment_fashion_alert, container, false);
		advertising();					
		View v = inflater.inflate(R.layout.fashion_alert_header, null);
		FontUtils.setCustomFont(inflater.getContext(), v);
		
		TextView txtTitulo = (TextView) v.findViewById(R.id.fashion_alert_header_text);
		txtTitulo.setTypeface(Typeface.createFromAsset(TortaRexApplication.getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
		listBlogsView = (ListView) layoutFashionAlert.findViewById(R.id.list_blogs);
		fashionAlertAdapter = new FashionAlertAdapter(getActivity(), blogs);
		// The header takes list position 0, so adapter rows start at position 1.
		listBlogsView.addHeaderView(v);
		listBlogsView.setAdapter(fashionAlertAdapter);
		listBlogsView.setFastScrollEnabled(true);

		// Returns before any data arrives; the list shows whatever blogs already holds until
		// updateDataBlog runs.
		loadBlogs();
		
		// Must come after layoutFashionAlert is inflated, since it looks up the alert layout
		// inside it.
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
				// onFinish runs after success or failure and may arrive once the fragment is
				// detached, when getActivity() returns null.
				if (getActivity() != null) {
					getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
				}
			}
		});
	}
	
	private void updateDataBlog(String response) {
		List<Blog> listBlog = new ArrayList<>();
		try {
			// Expects a top-level object whose data key holds an array; a malformed body or
			// missing key throws JSONException before blogs is touched, so the list stays as it
			// was.
			JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);			
				listBlog.add(JsonConverterUtil.convertJsonObjectToPojoBlog(jsonObject));
			}
			// Replaces whatever an earlier view of this fragment loaded.
			blogs.clear();
			blogs.addAll(listBlog);
			// Without this the ListView keeps drawing the old row count.
			fashionAlertAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.e("FashionAlertFragment", e.getMessage());
		}
	}
	
	public void advertising() {
		
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Fails at attach time if the host cannot serve as the listener, instead of later in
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
        mListener = null;
    }

	public void removeBanner() {
		LinearLayout linearLayout = (LinearLayout) layoutFashionAlert.findViewById(R.id.linear_layout_alert);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

		// showBanner is fixed at false, so the alert layout's weight always ends up 1.0.
		boolean showBanner = false;
		if(showBanner) {
			params.weight = 0.9f;
		} else {
			params.weight = 1.0f;
		}
		
		linearLayout.setLayoutParams(params);
	}
}
