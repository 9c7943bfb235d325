/*
 * Receives downstream GCM messages and turns the JSON "message" into a notification that opens
 * MainActivity. sendNotification parses the JSON into the pushMessage field and fills the title,
 * text and base intent fields. It then dispatches on type to a helper, which adds extras and calls
 * setNotification; setNotification reads those same fields. The helpers rely on sendNotification
 * having set the fields first. Types other than 1, 10, 11, 12 and 13 produce no notification.
 */
package br.com.tortarex.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.model.PushMessage;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

public class TortaRexGcmListenerService extends GcmListenerService {

	private static final String TAG = "TortaRexGcmListenerService";
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	private TortaRexApplication mApplication;
	private Tracker mTracker;

	/**
	 * Per-message state shared by sendNotification, the type helpers and setNotification; each new
	 * message overwrites it.
	 */
	private PushMessage pushMessage;
	private String notificationTitle;
	private String notificationMessage;
	private Intent intent;

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");

		sendNotification(message);

	}

	private void sendNotification(String msg) {
		Gson gson = new Gson();
		pushMessage = gson.fromJson(msg, PushMessage.class);
		// The type check matters: switching on a null String below would throw
		// NullPointerException.
		if (pushMessage != null && pushMessage.getType() != null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationTitle = "Moda it";
			notificationMessage = "";

			if (pushMessage.getMsg() != null
					&& pushMessage.getMsg().getAlert() != null) {
				notificationMessage = pushMessage.getMsg().getAlert();
			}

			intent = new Intent(this, MainActivity.class);
			// MainActivity gets the raw type under NOTIFICATION, plus whatever extras the chosen
			// helper adds.
			intent.putExtra("NOTIFICATION", pushMessage.getType());
			// The intent is launched from a notification rather than from an activity, so it is
			// started in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			switch (pushMessage.getType()) {
			case "1":
				lookNotification();
				break;
			case "10":
				generalNotification();
				break;
			case "11":
				searchNotification();
				// falls through to the web view notification
			case "13":
			// For type 11 both helpers may post. Because they share NOTIFICATION_ID, only the
			// second notification stays visible.
			case "12":
				webviewNotification();
				break;
			}

		}
	}

	private void setNotification() {
		int icon = R.drawable.ic_launcherwhite;
		// A random request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
		// overwrite extras held by an earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				new Random().nextInt(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(icon)
				.setContentTitle(notificationTitle)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
				.setContentText(notificationMessage).setAutoCancel(true);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	private void lookNotification() {

		boolean valid = false;
		List<FashionAlert> fashionAlerts = new Select()
				.from(FashionAlert.class).execute();
		for (FashionAlert fashionAlert : fashionAlerts) {
			// A null blogslug never equals a saved slug, so valid stays false and nothing is
			// posted.
			if (fashionAlert.getSlug().equals(pushMessage.getBlogslug())) {
				valid = true;
				break;
			}
		}

		if (valid) {

			Blog blog = new Blog();
			blog.setSlug(pushMessage.getBlogslug());
			// Each hyphen becomes a space and the result is uppercased: summer-looks becomes
			// SUMMER LOOKS.
			blog.setName(pushMessage.getBlogslug().replace("-", " ")
					.toUpperCase());

			intent.putExtra("br.com.tortarex.app.parameters.BLOG", blog);
			setNotification();
		}
	}

	private void searchNotification() {
		// Without a search string nothing is posted from here.
		if(pushMessage.getSearch() != null){
			intent.putExtra("search", pushMessage.getSearch());
			setNotification();
		}
	}

	private void generalNotification() {
		intent.putExtra("title", pushMessage.getTitle());
		setNotification();
	}

	private void webviewNotification() {
		// Both url and title are required; if either is null, no notification is posted.
		if (pushMessage.getUrl() != null && pushMessage.getTitle() != null){
			intent.putExtra("title", pushMessage.getTitle());
			intent.putExtra("url", pushMessage.getUrl());
			setNotification();
		}
	}
}
