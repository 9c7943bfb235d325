/*
 * Shows every stored Photo row in a grid and opens a detail activity for the tapped photo. init
 * binds the grid and reloads the photos. It runs from both onCreateView and onResume, so returning
 * from the detail screen, for example after a delete, rebuilds the grid from the database.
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

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.ui.activity.MyPhotosDetail2Activity;
import br.com.tortarex.app.ui.adapter.MyPhotoAdapter;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale") 
public class MyPhotoFragment extends BaseFragment {
	private View layoutLookbook;
	private GridView gridView;
	/**
	 * The adapter and the click handler share this instance; grid positions index into it, so it
	 * is cleared and refilled in place.
	 */
	private ArrayList<Photo> lookList = new ArrayList<Photo>();
	
	private MyPhotoAdapter myPhotoAdapter;
	/**
	 * Keys the detail fragment reads back from its activity's intent.
	 */
	public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
	public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";
	
	private Tracker mTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		layoutLookbook = inflater.inflate(R.layout.photos_grid, null);
		
		// init runs before the tracker is fetched, which is safe only because the tracker is first
		// used on a click.
		init();
		
		//get the tracker
	    TortaRexApplication mApplication = (TortaRexApplication)getContext().getApplicationContext();
	    mTracker = mApplication.getDefaultTracker();
	    mTracker.setScreenName("galeria minhas fotos");
		
		return layoutLookbook;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		init();
	}
	
	private void init() {
		gridView = (GridView) layoutLookbook.findViewById(R.id.photos_gridview);
		getPhotos();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("galeria minhas fotos abrir")
			    .setAction("galeria minhas fotos abrir")
			    .setLabel("galeria minhas fotos abrir"
			    ).build());
				
				Intent intent = new Intent(view.getContext(), MyPhotosDetail2Activity.class);
				// The position maps directly to lookList because the adapter is built on that same
				// list.
				Photo photo = lookList.get(position);
				intent.putExtra(MY_PHOTO_EXTRA, photo);
				intent.putExtra(MY_PHOTO_ID_EXTRA, photo.getId());
		        // The list is refreshed after returning by onResume calling init again.
		        startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Replaces the list contents with all Photo rows in reverse query order and sets a new adapter
	 * on the grid.
	 */
	protected void getPhotos() {
		lookList.clear();
		
		List<Photo> photos = new Select().all().from(Photo.class).execute();
		// Rows returned as p1, p2, p3 are displayed as p3, p2, p1.
		Collections.reverse(photos);
		
		lookList.addAll(photos);
		
		myPhotoAdapter = new MyPhotoAdapter(getActivity(), lookList);
		gridView.setAdapter(myPhotoAdapter);
		myPhotoAdapter.notifyDataSetChanged();
	}
}
