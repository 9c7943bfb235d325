/*
 * Lists every saved Video, highest id first, and opens VideoDetail2Activity on tap. Long-press
 * handling depends on the platform level: before Honeycomb a context menu offers share and erase,
 * and later versions hand the item to the adapter's showOptions. videoList is shared with
 * VideoAdapter and reloaded in place on each resume, and onPause calls execute on the adapter's
 * batchDBOperations every time the screen is paused.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.adapter.VideoAdapter;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class SavedVideosActivity extends BaseFragmentActivity {

	/**
	 * Created in initVars and passed to the adapter as the same instance, so the handlers below
	 * can index it by adapter position.
	 */
	private ArrayList<Video> videoList;
	private VideoAdapter adapter;
	private ListView videosListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_videos_list);
		setTitle(R.string.saved_videos);

		// Must run before the listeners are attached and before onResume, which uses the adapter
		// and the list.
		initVars();

		videosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Video video = videoList.get(position);
				Intent intent = new Intent(view.getContext(),
						VideoDetail2Activity.class);
				intent.putExtra("br.com.tortarex.app.parameters.VIDEO", video);
				intent.putExtra("br.com.tortarex.app.parameters.IS_SAVED_VIDEO", true);
				startActivity(intent);
			}
		});

		// Context menu only on pre-Honeycomb devices
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// onCreateContextMenu and onContextItemSelected below are used only when this
			// registration happens.
			registerForContextMenu(videosListView);
		} else {
			videosListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so no item click follows it.
					adapter.showOptions(view, videoList.get(position));
					return true;
				}
			});
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including when the detail screen is opened on top of this one.
		adapter.batchDBOperations.execute();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActionBarActivity().getMenuInflater();
		inflater.inflate(R.menu.edit_video_erasing, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean onContextItemSelected = true;
		// info.position indexes videoList directly, which holds because the adapter shows this
		// same list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Video video = videoList.get(info.position);
		switch (item.getItemId()) {
		case R.id.share_video_option:
			video.shareVideo(getActionBarActivity());
			break;

		case R.id.erase_video_option:
			// The row leaves the list and the view is refreshed before the Video's deleteVideo is
			// called.
			videoList.remove(info.position);
			adapter.notifyDataSetChanged();
			video.deleteVideo();
			break;

		default:
			// Returning false for other ids lets normal menu processing continue.
			onContextItemSelected = false;
			break;
		}
		return onContextItemSelected;
	}

	@Override
    protected void onResume() {
        super.onResume();
        List<Video> savedVideos = new Select()
        .all()
        .from(Video.class)
        .orderBy("id DESC")
        .execute();
        // The list is refilled in place so the adapter keeps its reference.
        videoList.clear();
        videoList.addAll(savedVideos);
        adapter.notifyDataSetChanged();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initVars() {
		videoList = new ArrayList<Video>();
		adapter = new VideoAdapter(this, videoList);
		// The flag is set before the adapter is attached to the list view.
		adapter.isSavedVideoActivity = true;
		videosListView = (ListView) findViewById(R.id.list_videos);
		videosListView.setAdapter(adapter);
		ImageView emptyView = (ImageView) findViewById(android.R.id.empty);
		emptyView.setImageDrawable(getResources().getDrawable(
				R.drawable.img_lookbook_videos_empty));
		videosListView.setEmptyView(emptyView);
	}

}
