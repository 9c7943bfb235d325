/*
 * Shows one sampler photo from its file path, with a tap-toggled overlay that holds delete and
 * share buttons. onCreate reads the SamplerPhoto parcel and its id from the intent and prepares
 * the analytics tracker, which both button listeners use to log an event before acting. Delete
 * asks for confirmation, removes the row by id and returns "delete" as the activity result.
 */
package br.com.tortarex.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.SamplerPhoto;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SamplerPhotosDetailActivity extends AppCompatActivity {

	private ImageButton imgDelete;
	private ImageButton imgShare;
	private ImageView imgSamplerPhoto;
	private LinearLayout containerSamplerDetail;
	private SamplerPhoto photo;
	/**
	 * Row id from the intent, 0 when the extra is missing; the delete uses it.
	 */
	private long photoId;
	
	// Google analytics
    private Tracker mTracker;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sampler_photos_detail);
		
		Intent intent = getIntent();
		// The parcel must be present, since photo.image is dereferenced when the image is loaded
		// and when it is shared.
		photo = intent.getParcelableExtra("SamplerPhotoExtra");
		photoId = intent.getLongExtra("SamplerPhotoIdExtra", 0);
		
		TortaRexApplication mApplication = ((TortaRexApplication)getApplicationContext());
        mTracker = mApplication.getDefaultTracker();
        // Only the screen name is set on the tracker here and no screen-view hit is sent; the
        // event hits sent later from this screen are built with this tracker.
        mTracker.setScreenName("provador");
		
		init();
		
		// fit() waits until the view is measured and scales the image to the view's size.
		Picasso.with(this).load(new File(photo.image)).fit().into(imgSamplerPhoto);
		imgSamplerPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if(containerSamplerDetail.isShown()) {
                        containerSamplerDetail.startAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_out));
                        // INVISIBLE keeps the overlay's space in the layout while it is hidden.
                        containerSamplerDetail.setVisibility(View.INVISIBLE);
                    } else {
                        containerSamplerDetail.startAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in));
                        containerSamplerDetail.setVisibility(View.VISIBLE);
                    }
            }
        });
		
		imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage(getResources().getString(R.string.deseja_apagar_imagem))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	
                    	// The event is sent before the row is removed; category, action and label
                    	// all use the same text.
                    	mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("provador apagar")
                        .setAction("provador apagar")
                        .setLabel("provador apagar")
                        .build());
                    	
                    	// The row is deleted by photoId, so a missing id extra makes this target
                    	// id 0.
                    	SamplerPhoto.delete(SamplerPhoto.class, photoId);
						Intent returnIntent = new Intent();
						returnIntent.putExtra("result", "delete");
						setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.nao), null)
                .show();
            }
        });
		
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The event is logged on every tap of share, whether or not the user then picks a
				// target in the chooser.
				mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("provador compartilhar")
                .setAction("provador compartilhar")
                .setLabel("provador compartilhar")
                .build());
				
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    	shareIntent.setType("image/*");

		    	shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    	// The shared URI points at the same file path that was displayed.
		    	Uri screenshotUri = Uri.fromFile(new File(photo.image));
		    	shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		    	startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
			}
		});
	}

	/**
	 * Runs before the listeners are set in onCreate, which use these fields.
	 */
	private void init() {
		imgSamplerPhoto = (ImageView) findViewById(R.id.samplerphoto_image);
		containerSamplerDetail = (LinearLayout) findViewById(R.id.container_details);
		imgDelete = (ImageButton) findViewById(R.id.btn_delete);
		imgShare = (ImageButton) findViewById(R.id.btn_share);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
