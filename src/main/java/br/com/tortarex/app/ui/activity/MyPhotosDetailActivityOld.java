/*
 * Shows one saved photo at full screen with its date and the occasions linked to it, and offers
 * edit, delete and share actions. onCreate reads the Photo and its database id from the launching
 * intent, binds the views through init, loads the image with Picasso and wires the button
 * listeners. onResume rebuilds the occasions area every time the screen returns, so the list is
 * read again from OcasionDAO after visiting another screen such as EditLookActivity. Deleting
 * removes the OcasionPhoto links before the Photo row and reports "delete" back as the activity
 * result.
 */
package br.com.tortarex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

import com.activeandroid.query.Delete;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class MyPhotosDetailActivityOld extends BaseFragmentActivity {

	private ImageButton btnEdit;
	private ImageButton btnDelete;
	private ImageButton btnShare;
	private ImageView imgPhoto;
	private TextView tvDay;
	private TextView tvMonthYear;
	private TextView tvDayOfWeek;
	private LinearLayout containerDetails;
	// Parcelled photo from the intent; supplies the file path for display and sharing and the
	// timestamp for the date labels.
	private Photo photo;
	private Button btnChooseOcasion;
	// Database id of the photo, 0 when the extra is absent; used for the occasion query, the
	// delete and the edit screen.
	private long photoId;

	public static final String LOOK = "Look";
	private TextView tvChoosedOcasions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_detail);
		Intent intent = getIntent();
		photo = intent.getParcelableExtra("MyPhotoExtra");
		photoId = intent.getLongExtra("MyPhotoIdExtra", 0);
		// The "MyPhotoExtra" parcel is required, because it is dereferenced here before anything
		// else can check it.
		String path = photo.getAbsolutePath();
		// Must run before any view field below is used, since init is what assigns them.
		init();

		int realDisplayHeight = getResources().getDisplayMetrics().heightPixels;
		int realDisplayWidth = getResources().getDisplayMetrics().widthPixels;
		imgPhoto.setLayoutParams(new RelativeLayout.LayoutParams(
				realDisplayWidth, realDisplayHeight));
		
		// resize plus centerInside scales the bitmap to fit inside the screen and keep its aspect
		// ratio: a 4000x3000 photo on a 1080x1920 screen uses the smaller factor 0.27 and becomes
		// 1080x810.
		Picasso.with(this).load(new File(path)).resize(realDisplayWidth, realDisplayHeight).centerInside().into(imgPhoto);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(photo.getTime());
		// The three labels are formatted with the default locale from the photo's time in
		// milliseconds; the month label is the month abbreviation, a slash and the two-digit year,
		// upper-cased.
		tvDay.setText(new SimpleDateFormat("dd").format(calendar.getTime()));
		tvDayOfWeek.setText(new SimpleDateFormat("EEE").format(calendar
				.getTime()));
		tvMonthYear.setText(new SimpleDateFormat("MMM/yy").format(
				calendar.getTime()).toUpperCase());

		// Tapping the photo toggles the details overlay
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (containerDetails.isShown()) {
					containerDetails.startAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.fade_out));
					// INVISIBLE rather than GONE keeps the overlay's space in the layout, so the
					// photo does not shift when the details are hidden.
					containerDetails.setVisibility(View.INVISIBLE);
				} else {
					containerDetails.startAnimation(AnimationUtils
							.loadAnimation(getApplication(), R.anim.fade_in));
					containerDetails.setVisibility(View.VISIBLE);
				}
			}
		});

		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						EditLookActivity.class);
				// Only the id is passed, so the edit screen has to load the photo itself.
				intent.putExtra("br.com.tortarex.app.parameters.ID", photoId);
				startActivity(intent);
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(v
						.getContext());
				builder.setMessage(getResources().getString(R.string.deseja_apagar_imagem))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.sim),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										
										// Link rows pointing at this photo are removed first, so
										// no OcasionPhoto row is left referring to a deleted
										// photo; both deletes run on the UI thread.
										new Delete().from(OcasionPhoto.class).where("photo = ?", photoId).execute();
										Photo.delete(Photo.class, photoId);
										Intent returnIntent = new Intent();
										returnIntent.putExtra("result", "delete");
										// The caller sees RESULT_OK with result "delete" only if
										// it started this screen for a result.
										setResult(RESULT_OK, returnIntent);
										finish();
									}
								})
				.setNegativeButton(getResources().getString(R.string.nao),
								null).show();

			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
		    	shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    	// The file URI is built from the photo's path and handed to the system chooser.
		    	Uri screenshotUri = Uri.fromFile(new File(photo.getAbsolutePath()));
		    	shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		    	startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this on every resume rather than once in onCreate keeps the occasion labels
		// current.
		setOcasionsLayout();
	}

	// A null or empty result shows the choose button and hides the label; otherwise the button is
	// hidden and the labels are joined with ", ".
	private void setOcasionsLayout() {
		List<Ocasion> ocasions = new OcasionDAO().listar(photoId);
		if (ocasions == null || ocasions.isEmpty()) {
			btnChooseOcasion.setVisibility(View.VISIBLE);
			tvChoosedOcasions.setVisibility(View.GONE);
			// The listener is set again on each resume that finds no occasions; it opens the same
			// edit screen as the edit button.
			btnChooseOcasion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							EditLookActivity.class);
					intent.putExtra("br.com.tortarex.app.parameters.ID", photoId);
					startActivity(intent);
				}
			});
		} else {
			btnChooseOcasion.setVisibility(View.GONE);
			tvChoosedOcasions.setVisibility(View.VISIBLE);
			StringBuilder ocasionBuilder = new StringBuilder();
			for (int i = 0; i < ocasions.size(); i++) {
				Ocasion ocasion = ocasions.get(i);
				// The separator goes before every label except the first, so labels X, Y and Z
				// give "X, Y, Z".
				if(i > 0)
					ocasionBuilder.append(", ");
				ocasionBuilder.append(ocasion.getLabel());
			}
			tvChoosedOcasions.setText(ocasionBuilder);
		}
	}

	private void init() {
		containerDetails = (LinearLayout) findViewById(R.id.container_details);
		imgPhoto = (ImageView) findViewById(R.id.myphoto_image);
		btnEdit = (ImageButton) findViewById(R.id.btn_edit);
		btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		btnChooseOcasion = (Button) findViewById(R.id.btn_choose_ocasion);
		btnShare = (ImageButton) findViewById(R.id.btn_share_my_photo);
		tvChoosedOcasions = (TextView) findViewById(R.id.tv_choosed_ocasions);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvMonthYear = (TextView) findViewById(R.id.tv_month_year);
		tvDayOfWeek = (TextView) findViewById(R.id.tv_day_of_week);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen but still passes the item on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
