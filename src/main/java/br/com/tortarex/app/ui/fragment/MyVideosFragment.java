/*
 * Lists saved Video rows, highest id first, in a ListView that falls back to an image when empty.
 * Tapping a row opens VideoDetail2Activity flagged as a saved video. A long press offers options
 * through the adapter, or through the context menu before Honeycomb. initVars rebuilds the list
 * and a new VideoAdapter from the database; it runs in onCreateView, in onResume and after an
 * erase. The listeners read the videoList and adapter fields at event time, so they use whichever
 * instances initVars assigned last.
 */
package br.com.tortarex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.activity.VideoDetail2Activity;
import br.com.tortarex.app.ui.adapter.LookAdapter;
import br.com.tortarex.app.ui.adapter.VideoAdapter;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale") 
public class MyVideosFragment extends BaseFragment {
	private View layout;
	private GridView gridView;
	private ListView videosListView;
	private ArrayList<Video> videoList;
	
	private LookAdapter lookAdapter;
	public static final String MY_PHOTO_EXTRA = "MyPhotoExtra";
	public static final String MY_PHOTO_ID_EXTRA = "MyPhotoIdExtra";
	public static final String IS_SAVED_LOOKS = "IS_SAVED_LOOKS";
	
	private Tracker mTracker;
	private VideoAdapter adapter;
	private ArrayList<Look> lookList = new ArrayList<Look>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.saved_videos_list, null);
		
		// Must run before the listeners are attached, since it assigns videosListView.
		initVars();
		
		//get the tracker
	    TortaRexApplication mApplication = (TortaRexApplication)getContext().getApplicationContext();
	    mTracker = mApplication.getDefaultTracker();
	    mTracker.setScreenName("galeria videos salvos");
		
	    videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes videoList directly because the adapter wraps that list.
				Video video = videoList.get(position);
				
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("galeria video salvo abrir")
			    .setAction(video.getSlugVlog() + "_" + video.getTitle())
			    .setLabel(video.getSlugVlog() + "_" + video.getTitle()
			    ).build());
				
				Intent intent = new Intent(view.getContext(), VideoDetail2Activity.class);
				intent.putExtra("br.com.tortarex.app.parameters.VIDEO", video);
				// This flag tells the detail activity the video comes from the saved list.
				intent.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", true);
				startActivity(intent);
				
			}
		});
		
		// allow context menu before Honeycomb
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			registerForContextMenu(videosListView);
		} else {
			// Returning true consumes the long press, so no item click follows it.
			videosListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.showOptions(view, videoList.get(position));
					return true;
				}
			});
		}
	    
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		initVars();
	}

	/**
	 * Queries all Video rows ordered by id descending, then builds a fresh list and adapter over
	 * them and attaches both to the list view.
	 */
	private void initVars() {
		List<Video> savedVideos = new Select().all().from(Video.class).orderBy("id DESC").execute();
		
		videosListView = (ListView) layout.findViewById(R.id.list_videos);
		
		videoList = new ArrayList<Video>();
		adapter = new VideoAdapter(getActivity(), videoList);
		
		videoList.clear();
		videoList.addAll(savedVideos);
		adapter.notifyDataSetChanged();
		// Set before setAdapter so the adapter knows it serves the saved-videos screen when rows
		// are drawn.
		adapter.isSavedVideoActivity = true;
		
		videosListView.setAdapter(adapter);
		
		ImageView emptyView = (ImageView) layout.findViewById(android.R.id.empty);
		emptyView.setImageDrawable(getResources().getDrawable(R.drawable.img_lookbook_videos_empty));
		// The image view is shown in place of the list whenever the adapter has zero items.
		videosListView.setEmptyView(emptyView);
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		
		// info.position is valid only if videoList has not changed since the menu opened.
		Video video = videoList.get(info.position);

		switch (aItem.getItemId()) {
			case R.id.share_video_option:
				video.shareVideo(getActivity());
				break;

			case R.id.erase_video_option:
				// Removing the item and notifying updates the screen at once, before the database
				// delete and the full reload.
				videoList.remove(info.position);
				adapter.notifyDataSetChanged();
				
				video.delete();
				
				// Rebuilds from the database so the list matches the remaining rows; this replaces
				// both videoList and adapter.
				initVars();
				break;

			default:
				// Returning false lets other handlers process menu items this fragment does not
				// know.
				return false;
		}
		return true;
	}
}
