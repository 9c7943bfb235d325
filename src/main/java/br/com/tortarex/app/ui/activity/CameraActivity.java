/*
 * Takes a photo with the android.hardware.Camera API and passes the saved file to
 * CameraEditLookActivity. The camera is opened and the preview attached in onResume, and released
 * in onPause. A capture runs autofocus and then takePicture; the mPicture callback writes the JPEG
 * to the pictures folder and records it in lastPhotoTaken. Buttons switch between a capture state
 * (take, back) and a review state (retake, accept). Retake deletes the last file and restarts the
 * preview, while accept forwards the file path and finishes. Button taps send analytics events
 * through the application's default tracker.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import br.com.tortarex.app.R;
import br.com.tortarex.app.camera.CameraPreview;
import br.com.tortarex.app.util.FileUtils;
import br.com.tortarex.app.util.TortaRexApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraActivity extends BaseActivity {
	
	private String TAG = "br.com.buscapecompany.tortarex.ui.activity.CameraActivity";

	private Camera camera;
	private CameraPreview preview;
	private FrameLayout cameraPreviewLayout;
	private Button btnRetake;
	private Button btnAccept;
	private ImageButton btnTakePhoto;
	private ImageButton btnBackPhoto;

	/**
	 * Set only after a photo is fully written; null means there is nothing to accept or delete.
	 */
	private File lastPhotoTaken;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
		// The application context is cast to the app's application class to reach its shared
		// analytics tracker.
		TortaRexApplication mApplication = (TortaRexApplication) getApplicationContext();
		mTracker = mApplication.getDefaultTracker();
		mTracker.setScreenName("camera");
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory("camera menu")
		.setAction("camera menu")
		.setLabel("camera menu").build());

		btnRetake = (Button) findViewById(R.id.btn_camera_retake);
		btnTakePhoto = (ImageButton) findViewById(R.id.btn_camera_capture);
		btnAccept = (Button) findViewById(R.id.btn_camera_accept);
		btnBackPhoto = (ImageButton) findViewById(R.id.btn_camera_back);

		setFonts();

		btnRetake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("fotografar novamente")
				.setAction("fotografar novamente")
				.setLabel("fotografar novamente").build());
				// After deleting the file, a scan broadcast for its path lets the media index drop
				// the removed photo.
				if (lastPhotoTaken != null) {
					lastPhotoTaken.delete();
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(lastPhotoTaken)));
					lastPhotoTaken = null;
				}
				if (camera != null) {
					// The preview was stopped in onPictureTaken, so a retake has to restart it.
					camera.startPreview();
				}
				
				btnTakePhoto.setVisibility(View.VISIBLE);
				btnBackPhoto.setVisibility(View.VISIBLE);
				btnRetake.setVisibility(View.GONE);
				btnAccept.setVisibility(View.GONE);
			}
		});
		
		btnBackPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept does nothing until a photo has been saved.
				if (lastPhotoTaken != null) {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("camera salvar foto")
					.setAction("camera salvar foto")
					.setLabel("camera salvar foto").build());
					Intent i = new Intent(CameraActivity.this, CameraEditLookActivity.class);
					i.putExtra("br.com.tortarex.app.parameters.FILE", lastPhotoTaken.getAbsolutePath());
					startActivity(i);
					// Finishing means back from the editor does not return to this camera screen.
					finish();
				}
			}
		});

		btnTakePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// camera is null when opening failed or after onPause released it, so the tap is
				// ignored.
				if (camera != null) {
					mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("camera tirar foto")
					.setAction("camera tirar foto")
					.setLabel("camera tirar foto").build());
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							// The picture is taken whether or not focus succeeded. buttons()
							// switches to review right away, before the file is written; mPicture
							// calls it again once saving is done.
							camera.takePicture(null, null, mPicture);
							buttons();
						}
					});
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The camera is opened on each resume and released on pause so other apps can use it.
		// getCameraInstance returns null when it cannot open; the screen then shows no preview.
		camera = getCameraInstance();
		if (camera == null) {
			return;
		}
		// Rotates the on-screen preview by 90 degrees; setRotation below asks the camera to rotate
		// the saved picture to match.
		camera.setDisplayOrientation(90);

		Camera.Parameters parameters = camera.getParameters();
		parameters.setRotation(90);

		// Use the widest supported picture size
		List<Camera.Size> supportedPictureSizes = parameters
				.getSupportedPictureSizes();
		// The first listed size is the starting point, so the list must not be empty. With sizes
		// 640x480, 1920x1080 and 1280x720, 1920x1080 is chosen, and the strict comparison keeps
		// the earlier size on a width tie.
		Camera.Size largestSize = supportedPictureSizes.get(0);

		for (Camera.Size size : supportedPictureSizes) {
			if (size.width > largestSize.width) {
				largestSize = size;
			}
		}
		parameters.setPictureSize(largestSize.width, largestSize.height);

		// Changes to parameters take effect only once they are set back on the camera.
		camera.setParameters(parameters);
		// A new preview view is added on each resume; onPause removes all views so previews do not
		// pile up.
		preview = new CameraPreview(this, camera);
		cameraPreviewLayout = (FrameLayout) findViewById(R.id.camera_preview);
		cameraPreviewLayout.addView(preview);
	}

	@Override
	protected void onPause() {
		super.onPause();

		releaseCamera();
		// The layout is still null if onResume returned early before looking it up.
		if (cameraPreviewLayout != null) {
			cameraPreviewLayout.removeAllViews();
		}
		// Pausing resets the buttons to the capture state, but lastPhotoTaken keeps its value.
		btnTakePhoto.setVisibility(View.VISIBLE);
		btnBackPhoto.setVisibility(View.VISIBLE);
		btnRetake.setVisibility(View.GONE);
		btnAccept.setVisibility(View.GONE);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			// Clearing the reference makes later taps and lifecycle calls skip the released
			// camera.
			camera = null;
		}
	}

	public File getPhotoFile() {
		// The file is named from System.currentTimeMillis() plus .jpg inside the app's pictures
		// folder.
		return new File(FileUtils.getTortaRexPicturesFolder(),
				System.currentTimeMillis() + ".jpg");
	}

	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			// Camera.open throws a RuntimeException when the camera is in use or unavailable; it
			// is swallowed and null is returned.
			c = Camera.open();
		} catch (Exception e) {
		}
		return c;
	}

	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview stays stopped until retake calls startPreview.
			camera.stopPreview();

			File pictureFile = getPhotoFile();
			if (pictureFile == null) {
				Log.d(TAG, "Error creating media file, check storage permissions");
				return;
			}

			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				try {
					// finally closes the stream even when the write fails, and lastPhotoTaken is
					// set only when both write and close succeed.
					fos.write(data);
				} finally {
					fos.close();
				}
				lastPhotoTaken = pictureFile;

				// Scanning adds the new file to the media store so galleries can show it.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { pictureFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								Log.v("grokkingandroid", "file " + path
										+ " was scanned seccessfully: " + uri);
							}
						});
				
				buttons();

			} catch (FileNotFoundException e) {
				Log.d(TAG, "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d(TAG, "Error   accessing file: " + e.getMessage());
			}
		}
	};

	private void setFonts() {
		// createFromAsset throws a RuntimeException if either font file is missing from the
		// assets.
		Typeface fontFutura = Typeface.createFromAsset(getAssets(),
				"fonts/FUTURA.TTF");
		Typeface fontFuturac = Typeface.createFromAsset(getAssets(),
				"fonts/futuralc.ttf");
		btnAccept.setTypeface(fontFutura);
		btnRetake.setTypeface(fontFuturac);
	}

	private void buttons() {
		// INVISIBLE keeps the capture button's layout space, while GONE removes the back button
		// from the layout.
		btnTakePhoto.setVisibility(View.INVISIBLE);
		btnBackPhoto.setVisibility(View.GONE);
		btnRetake.setVisibility(View.VISIBLE);
		btnAccept.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back takes the same path as the on-screen back button, so it is tracked and
		// sets the camera flag too.
		back();
	}
	
	private void back(){
	
		// The application-wide camera flag is set before the event is sent and the screen
		// finishes.
		TortaRexApplication.setIsCamera(true);
		
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory("camera voltar")
		.setAction("camera voltar")
		.setLabel("camera voltar").build());
		
		finish();
	
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
