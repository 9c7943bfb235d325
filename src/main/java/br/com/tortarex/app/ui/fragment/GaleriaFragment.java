/*
 * Builds a gallery summary of four local collections: the user's photos, sampler photos, saved
 * looks and saved videos, each read with an ActiveAndroid select over its table. onCreateView
 * inflates the layout and init caches the image and count views. onResume then reloads every
 * collection, so counts and thumbnails reflect changes made in the activities these tiles open.
 * Each loader sets an upper-cased plural count, shows the last record's image with Picasso or a
 * placeholder when empty, and wires its tile's click. init must run before any loader, since the
 * loaders write into the views it finds.
 */
package br.com.tortarex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Look;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.model.Video;
import br.com.tortarex.app.ui.activity.CameraActivity;
import br.com.tortarex.app.ui.activity.MyLooks2Activity;
import br.com.tortarex.app.ui.activity.MyPhotos2Activity;
import br.com.tortarex.app.ui.activity.MyVideos2Activity;
import br.com.tortarex.app.ui.activity.SamplerPhotosActivity;

import com.activeandroid.query.Select;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

@SuppressLint("DefaultLocale")
public class GaleriaFragment extends BaseFragment {
	
	/**
	 * Snapshots of each table, replaced on every onResume.
	 */
	private List<SamplerPhoto> listSampler;
	
	private List<Look> listSavedLooks;
	private List<Video> listSavedVideos;
	private List<Photo> listMyPhotos;
	
	private ImageView imgSavedLooks;
	private ImageView imgSavedVideos;
	private ImageView imgMyPhotos;
	private ImageView imgSampler;
	private TextView tvQtdSavedLooks;
	private TextView tvQtdSavedVideos;
	private TextView tvQtdMyPhotos;
	private TextView tvQtdSampler;
	/**
	 * Each loader sets its flag from the size of its list; hasMyPhotos is read again at click
	 * time, so it reflects the most recent load.
	 */
	private boolean hasSavedLooks, hasSavedVideos, hasMyPhotos, hasSampler;
	private View containerSampler;
	private View containerMyPhotos;
	private View layoutLookbook;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment add items to the options menu.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_* attributes are not applied as layout
		// params.
		layoutLookbook = inflater.inflate(R.layout.lookbook, null);
		setGATags();
		init();
		return layoutLookbook;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Done here rather than in onCreateView so returning from another activity refreshes every
		// count and thumbnail.
		loadMyPhotos();
		loadSavedLooks();
		loadSamplerPhotos();
		loadSavedVideos();
	}
	
	private void setGATags() {
		
	}
	
	private void init() {
		imgMyPhotos = (ImageView) layoutLookbook.findViewById(R.id.looks_photo);
		tvQtdMyPhotos = (TextView) layoutLookbook.findViewById(R.id.looks_number);
		containerMyPhotos = layoutLookbook.findViewById(R.id.looks_photos_layout);
		
		imgSampler = (ImageView) layoutLookbook.findViewById(R.id.looks_sampler_images);
		tvQtdSampler = (TextView) layoutLookbook.findViewById(R.id.looks_sampler_text);
		
		imgSavedLooks = (ImageView) layoutLookbook.findViewById(R.id.looks_saved_image);
		tvQtdSavedLooks = (TextView) layoutLookbook.findViewById(R.id.looks_saved_text);
		
		imgSavedVideos = (ImageView) layoutLookbook.findViewById(R.id.videos_saved_image);
		tvQtdSavedVideos = (TextView) layoutLookbook.findViewById(R.id.videos_saved_text);
	}
	
	private void loadMyPhotos() {
		listMyPhotos = new Select().all().from(Photo.class).execute();
		
		// Example: with three photos, the count uses quantity 3 and the thumbnail comes from index
		// 2, the last row in query order.
		hasMyPhotos = listMyPhotos.size() > 0;
		
		// getQuantityString chooses the plural form from the first count and formats it with the
		// second; toUpperCase uses the default locale, which the class-level DefaultLocale
		// suppression covers.
		tvQtdMyPhotos.setText(getResources().getQuantityString(R.plurals.n_photos, listMyPhotos.size(), listMyPhotos.size()).toUpperCase());
		
		if (hasMyPhotos) {
			// The stored absolute path becomes a file Uri. fit() makes Picasso wait until the
			// ImageView has been measured before loading.
			File file = new File(listMyPhotos.get(listMyPhotos.size() - 1).getAbsolutePath());
			Picasso.with(getActivity()).load(Uri.fromFile(file)).fit().centerInside().into(imgMyPhotos);
		} else {
			imgMyPhotos.setImageResource(R.drawable.img_lookbook_photos_empty_small);
		}
		
		// Setting the listener again on each resume replaces the earlier one rather than adding
		// another. With no photos the tile opens the camera instead of the photo list.
		containerMyPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasMyPhotos) {
					startActivity(new Intent(getActivity(), MyPhotos2Activity.class));
				} else {
					startActivity(new Intent(getActivity(), CameraActivity.class));
				}
			}
		});
	}
	
	private void loadSamplerPhotos() {
		listSampler = new Select().all().from(SamplerPhoto.class).execute();
		
		hasSampler = listSampler.size() > 0;
		
		tvQtdSampler.setText(getResources().getQuantityString(R.plurals.n_photos, listSampler.size(), listSampler.size()).toUpperCase());
		
		if (hasSampler) {
			// Passes the image field to Picasso as a File, with no Uri conversion.
			Picasso.with(getActivity()).load(new File(listSampler.get(listSampler.size() - 1).image)).fit().centerInside().into(imgSampler);
		} else {
			imgSampler.setImageResource(R.drawable.img_lookbook_sampler_empty_small);
		}
		
		// Looked up on every resume, unlike the views that init caches once.
		containerSampler = layoutLookbook.findViewById(R.id.sampler_photos_layout);
		
		containerSampler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(getActivity(), SamplerPhotosActivity.class));
			}
		});
	}
	
	private void loadSavedLooks() {
		listSavedLooks = new Select().all().from(Look.class).execute();
		
		hasSavedLooks = listSavedLooks.size() > 0;
		
		tvQtdSavedLooks.setText(getResources().getQuantityString(R.plurals.n_photos, listSavedLooks.size(), listSavedLooks.size()).toUpperCase());
		
		if (hasSavedLooks) {
			Picasso.with(getActivity()).load(listSavedLooks.get(listSavedLooks.size() - 1).getImage()).fit().centerInside().into(imgSavedLooks);
		} else {
			imgSavedLooks.setImageResource(R.drawable.img_lookbook_looks_empty_small);
		}
		
		layoutLookbook.findViewById(R.id.saved_photos_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyLooks2Activity.class));
			}
		});
	}
	
	private void loadSavedVideos() {
		listSavedVideos = new Select().all().from(Video.class).execute();
		
		// Same test as size() > 0 in the other loaders.
		hasSavedVideos = !listSavedVideos.isEmpty();
		
		// Uses the n_videos plural instead of n_photos, so the label names videos.
		tvQtdSavedVideos.setText(getResources().getQuantityString(R.plurals.n_videos, listSavedVideos.size(), listSavedVideos.size()).toUpperCase());
		
		if (hasSavedVideos) {
			Picasso.with(getActivity()).load(listSavedVideos.get(listSavedVideos.size() - 1).getImage()).fit().centerInside().into(imgSavedVideos);
		} else {
			imgSavedVideos.setImageResource(R.drawable.img_lookbook_videos_empty_small);
		}
		
		layoutLookbook.findViewById(R.id.saved_videos_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyVideos2Activity.class));
			}
		});
	}
	
}
