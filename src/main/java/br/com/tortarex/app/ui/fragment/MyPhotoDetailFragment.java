/*
 * Shows one saved photo full-screen with its date, its linked occasions and buttons to edit,
 * delete and share it. The Photo and its row id come from the hosting activity's intent, under the
 * keys MyPhotoFragment defines. onCreateView reads them, then runs three steps in order: init
 * finds the views, init2 loads the image, fills the date and wires the buttons, and
 * setOcasionsLayout reads the occasions from the database. onResume repeats those three steps, so
 * the screen is rebuilt from current data whenever the fragment comes back into view.
 */
package br.com.tortarex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.tortarex.app.R;
import br.com.tortarex.app.dao.OcasionDAO;
import br.com.tortarex.app.model.Ocasion;
import br.com.tortarex.app.model.OcasionPhoto;
import br.com.tortarex.app.model.Photo;
import br.com.tortarex.app.ui.activity.CameraEditLookActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Delete;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Lint's DefaultLocale check is silenced because the month text is uppercased without an explicit
 * Locale.
 */
@SuppressLint("DefaultLocale") 
public class MyPhotoDetailFragment extends BaseFragment {
	
	private View layout;
	private LinearLayout containerDetails;
	private ImageView imgPhoto;
	private ImageButton btnEdit;
	private ImageButton btnDelete;
	private ImageButton btnShare;
	private Button btnChooseOcasion;
	private TextView tvChoosedOcasions;
	private TextView tvDay;
	private TextView tvDayOfWeek;
	private TextView tvMonthYear;
	private Photo photo;
	/**
	 * Row id used for database lookups and deletes; it is 0 when the intent carries no id extra.
	 */
	private long photoId;
	private Tracker mTracker;
	
	/**
	 * Absolute file path cached from photo in onCreateView; init2 loads the image from it.
	 */
	String path;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflated with a null parent, so the layout root's own layout params are not resolved
		// against the container.
		layout = inflater.inflate(R.layout.my_photo_detail, null);
		
		// Data comes from the activity's intent rather than fragment arguments, so the activity
		// must have been started with the MyPhotoFragment extras; a missing photo extra makes the
		// getAbsolutePath call below fail.
		Intent intent = getActivity().getIntent();
		photo = intent.getParcelableExtra(MyPhotoFragment.MY_PHOTO_EXTRA);
		photoId = intent.getLongExtra(MyPhotoFragment.MY_PHOTO_ID_EXTRA, 0);
		
		//get the tracker
	    TortaRexApplication mApplication = (TortaRexApplication)getContext().getApplicationContext();
	    mTracker = mApplication.getDefaultTracker();
	    mTracker.setScreenName("galeria minhas fotos");
		
	    path = photo.getAbsolutePath();
	    
	    // init must run first because init2 and setOcasionsLayout use the view fields it assigns.
	    init();
		init2();
		setOcasionsLayout();
	    
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// On first display onResume follows onCreateView, so these steps run twice; later resumes
		// reload the occasions and reattach the listeners.
		init();
		init2();
		setOcasionsLayout();
	}
	
	private void init() {
		containerDetails = (LinearLayout) layout.findViewById(R.id.container_details);
		imgPhoto = (ImageView) layout.findViewById(R.id.myphoto_image);
		btnEdit = (ImageButton) layout.findViewById(R.id.btn_edit);
		btnDelete = (ImageButton) layout.findViewById(R.id.btn_delete);
		btnChooseOcasion = (Button) layout.findViewById(R.id.btn_choose_ocasion);
		btnShare = (ImageButton) layout.findViewById(R.id.btn_share_my_photo);
		tvChoosedOcasions = (TextView) layout.findViewById(R.id.tv_choosed_ocasions);
		
		tvDay = (TextView) layout.findViewById(R.id.tv_day);
		tvMonthYear = (TextView) layout.findViewById(R.id.tv_month_year);
		tvDayOfWeek = (TextView) layout.findViewById(R.id.tv_day_of_week);
	}

	/**
	 * Sizes the image view to the full display and has Picasso scale the file to fit inside it,
	 * keeping its aspect ratio. For example, a 1080x1920 display and a 3000x4000 photo give a
	 * scale of min(0.36, 0.48) = 0.36, which yields a 1080x1440 image.
	 */
	protected void init2() {
		int displayHeight = getResources().getDisplayMetrics().heightPixels;
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		
		// These params take effect only when the image sits in a RelativeLayout.
		imgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));
		Picasso.with(getActivity()).load(new File(path)).resize(displayWidth, displayHeight).centerInside().into(imgPhoto);
		
		Calendar calendar = Calendar.getInstance();
		// photo.getTime() is taken as epoch milliseconds; the three fields below use the default
		// locale for the day, the short weekday and "month/yy" names.
		calendar.setTimeInMillis(photo.getTime());
		
		tvDay.setText(new SimpleDateFormat("dd").format(calendar.getTime()));
		tvDayOfWeek.setText(new SimpleDateFormat("EEE").format(calendar.getTime()));
		tvMonthYear.setText(new SimpleDateFormat("MMM/yy").format(calendar.getTime()).toUpperCase());
		
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// INVISIBLE rather than GONE keeps the details' space in the layout, so the photo
				// does not shift when the overlay fades.
				if(containerDetails.isShown()){
					containerDetails.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fade_out));
					containerDetails.setVisibility(View.INVISIBLE);
				} else {
					containerDetails.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplication(), R.anim.fade_in));
					containerDetails.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("galeria minhas fotos editar")
			    .setAction("galeria minhas fotos editar")
			    .setLabel("galeria minhas fotos editar"
			    ).build());
				
				Intent intent = new Intent(v.getContext(), CameraEditLookActivity.class);
				// Only the id is passed to the editor under this literal key; the choose-occasion
				// button sends the same extra.
				intent.putExtra("br.com.tortarex.app.parameters.ID", photoId);
				startActivity(intent);
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("galeria minhas fotos apagar")
			    .setAction("galeria minhas fotos apagar")
			    .setLabel("galeria minhas fotos apagar"
			    ).build());
				
				(new AlertDialog.Builder(v.getContext())).setMessage(getResources().getString(R.string.deseja_apagar_imagem)).setCancelable(false).setPositiveButton(getResources().getString(R.string.sim), new android.content.DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                    // The join rows linking this photo to occasions are deleted before the
		                    // Photo row itself, so no OcasionPhoto row is left pointing at a
		                    // removed id.
		                    new Delete().from(OcasionPhoto.class).where("photo = ?", photoId).execute();
		                    Photo.delete(Photo.class, photoId);
		                    
		                    Intent returnIntent = new Intent();
		                    returnIntent.putExtra("result","delete");
		                    // The caller receives RESULT_OK with result "delete", and the detail
		                    // screen closes at once.
		                    getActivity().setResult(getActivity().RESULT_OK, returnIntent);
		                    getActivity().finish();
		            }})
		        .setNegativeButton(getResources().getString(R.string.nao), null).show();
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
			    .setCategory("galeria minhas fotos compartilhar")
			    .setAction("galeria minhas fotos compartilhar")
			    .setLabel("galeria minhas fotos compartilhar"
			    ).build());
				
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				// If the task is later reset, the share target's activity is cleared from it.
				shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				Uri uri = Uri.fromFile(new File(photo.getAbsolutePath()));
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
			}
		});
	}

	/**
	 * Lists the photo's occasions from OcasionDAO. A null or empty list hides the text and shows a
	 * button that opens the editor. Otherwise it hides the button and joins the labels with ", ",
	 * so labels A, B and C show as "A, B, C".
	 */
	private void setOcasionsLayout() {
		OcasionDAO ocasionDao = new OcasionDAO();
		List<Ocasion> ocasions = ocasionDao.listar(photoId);
		if (ocasions != null && !ocasions.isEmpty()) {
			btnChooseOcasion.setVisibility(View.GONE);
			tvChoosedOcasions.setVisibility(View.VISIBLE);
			StringBuilder ocasionBuilder = new StringBuilder();
			for (int i = 0; i < ocasions.size(); i++) {
				Ocasion ocasion = ocasions.get(i);
				// A separator goes only before the second and later labels, so a single label has
				// no comma.
				if (i > 0)
					ocasionBuilder.append(", ");
				ocasionBuilder.append(ocasion.getLabel());
			}
			tvChoosedOcasions.setText(ocasionBuilder);
		} else {
			btnChooseOcasion.setVisibility(View.VISIBLE);
			tvChoosedOcasions.setVisibility(View.GONE);
			btnChooseOcasion.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), CameraEditLookActivity.class);
					intent.putExtra("br.com.tortarex.app.parameters.ID", photoId);
					startActivity(intent);
				}
			});
		}
	}
}
