/*
 * Shows saved looks in a grid. init runs from onCreateView and again on each onResume, so saves
 * and removals made on other screens appear on return. Each run clears and refills the single
 * lookList field from the table, and sets a new adapter, empty view and click listener on the
 * grid. The tracker is assigned in onCreateView right after the first init, and only the click
 * handler uses it, so it is set before any tap can occur.
 */
package br.com.tortarex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.ui.activity.LookDetail2Activity;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of saved looks, highest id first. A tap opens LookDetail2Activity with the look and the
 * IS_SAVED_LOOKS flag set.
 */
@SuppressLint("DefaultLocale")
public class MyLooksFragment extends BaseFragment {
	/**
	 * Extra key sent as true to LookDetail2Activity when a look opens from this grid.
	 */
	public static final String IS_SAVED_LOOKS = "IS_SAVED_LOOKS";
	public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";
	public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
	private View layout;
	private GridView gridView;
	private LookAdapter lookAdapter;
	/**
	 * One list instance for the fragment's lifetime, cleared and refilled on each init instead of
	 * replaced.
	 */
	private ArrayList<Look> lookList = new ArrayList<Look>();
	
	//Tag sobre Google Analytcs
	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent; the framework attaches the view when onCreateView returns.
		layout = inflater.inflate(R.layout.photos_grid, null);
		init();
		TortaRexApplication mApplication = (TortaRexApplication)getContext().getApplicationContext();
		mTracker = mApplication.getDefaultTracker();
		mTracker.setScreenName("galeria looks salvos");
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		init();
	}
	
	private void init() {
		lookAdapter = new LookAdapter(getActivity(), lookList);
		GridView gridView = (GridView) layout.findViewById(R.id.photos_gridview);
		gridView.setAdapter(lookAdapter);
		// Highest id first, e.g. ids 2, 9 and 4 load as 9, 4, 2.
		List<Look> savedLooks = new Select().all().from(Look.class).orderBy("id DESC").execute();
		lookList.clear();
		lookList.addAll(savedLooks);
		// The adapter was built over lookList before the refill, so notifying after addAll makes
		// the grid show the new rows.
		lookAdapter.notifyDataSetChanged();
		
		ImageView emptyView = (ImageView)layout.findViewById(android.R.id.empty);
		emptyView.setImageDrawable(getResources().getDrawable(R.drawable.img_lookbook_looks_empty));
		// Shown in place of the grid when the query returns no rows.
		gridView.setEmptyView(emptyView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes lookList, the list that backs the adapter.
				Look look = lookList.get(position);
				
				// Action and label join blog slug and title with "_"; slug "abc" and title "Verão"
				// give "abc_Verão".
				mTracker.send(new HitBuilders.EventBuilder().
						setCategory("galeria look salvo abrir")
						.setAction(look.getBlogSlug() + "_" + look.getTitle())
						.setLabel(look.getBlogSlug() + "_" + look.getTitle())
						.build());
							
				Intent intent = new Intent(view.getContext(), LookDetail2Activity.class);
				// The look travels inside the intent, so Look must be Serializable or Parcelable
				// for a putExtra overload to accept it.
				intent.putExtra("br.com.tortarex.app.parameters.LOOK", look);
				intent.putExtra(IS_SAVED_LOOKS, true);
				startActivity(intent);
			}

		});
	}
	
	protected void getPhotos() {
	}
}
