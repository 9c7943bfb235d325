/*
 * Turns incoming GCM message intents into a single notification. onHandleIntent keeps only
 * non-empty extras of the plain message type and passes their "message" string to
 * sendNotification. sendNotification parses that JSON into a PushMessage and picks the activity to
 * open. It starts with MainActivity, switches to LookActivity with a Blog extra when blogslug
 * matches a saved FashionAlert, and returns without notifying when it does not. It then switches
 * to a search or a BrowserActivity intent depending on the type. Every notification uses
 * NOTIFICATION_ID, so each one replaces the one before.
 */
package br.com.tortarex.app.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import br.com.tortarex.app.R;
import br.com.tortarex.app.model.Blog;
import br.com.tortarex.app.model.FashionAlert;
import br.com.tortarex.app.model.PushMessage;
import br.com.tortarex.app.ui.activity.BrowserActivity;
import br.com.tortarex.app.ui.activity.LookActivity;
import br.com.tortarex.app.ui.activity.MainActivity;
import br.com.tortarex.app.util.TortaRexApplication;

import com.activeandroid.query.Select;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	TortaRexApplication mApplication = (TortaRexApplication) getApplication();

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// Other GCM message types, such as send errors or deleted-message notices, are dropped
		// here without a notification.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(extras.getString("message"));
			}
		}
	}

	private void sendNotification(String msg) {

		Gson gson = new Gson();
		// Gson yields null for a null message, so the guard below then skips the whole
		// notification.
		PushMessage pushMessage = gson.fromJson(msg, PushMessage.class);
		if (pushMessage != null) {
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			String notificationTitle = "Moda it";
			// The text stays empty unless the nested msg object carries an alert.
			String notificationMessage = "";

			if (pushMessage.getMsg() != null
					&& pushMessage.getMsg().getAlert() != null) {
				notificationMessage = pushMessage.getMsg().getAlert();
			}

			Intent intent = new Intent(this, MainActivity.class);

			if (pushMessage.getBlogslug() != null
					&& !"".equals(pushMessage.getBlogslug())) {
				
				boolean valid = false;

				List<FashionAlert> fashionAlerts = new Select().from(
						FashionAlert.class).execute();
				
				// Only notify about blogs the user has subscribed to
				for (FashionAlert fashionAlert : fashionAlerts) {
					if(fashionAlert.getSlug().equals(pushMessage.getBlogslug())){
						valid = true;
						break;
					}
				}
				
				// A blogslug with no matching saved alert ends here with no notification at all,
				// not a fallback to MainActivity.
				if(!valid)
					return;
				
				intent = new Intent(this, LookActivity.class);
				Blog blog = new Blog();
				blog.setSlug(pushMessage.getBlogslug());
				// The display name comes from the slug: every hyphen becomes a space, then the
				// text is uppercased, so summer-looks becomes SUMMER LOOKS.
				blog.setName(pushMessage.getBlogslug().replace("-", " ")
						.toUpperCase());
				intent.putExtra("br.com.tortarex.app.parameters.BLOG", blog);
			}

			// These checks run after the blog step, so a matching type replaces the LookActivity
			// intent and drops its BLOG extra.
			if (pushMessage.getType() != null
					&& !"".equals(pushMessage.getType())) {
				if ("11".equals(pushMessage.getType())
						&& !"".equals(pushMessage.getSearch())) {
					intent = new Intent(this, MainActivity.class);
					intent.putExtra("searchString", pushMessage.getSearch());
				}
				// Types 12 and 13 open the in-app browser only when url is non-null and non-empty;
				// otherwise the earlier intent is kept.
				if (("12".equals(pushMessage.getType()) || "13"
						.equals(pushMessage.getType()))
						&& pushMessage.getUrl() != null && !"".equals(pushMessage.getUrl())
						&& !"".equals(pushMessage.getTitle())) {
					intent = new Intent(this, BrowserActivity.class);
					intent.putExtra(BrowserActivity.URL, pushMessage.getUrl());
					intent.putExtra(BrowserActivity.TITLE_ACTIONBAR_CUSTOM,
							pushMessage.getTitle());
					intent.putExtra(BrowserActivity.ORIENTATION, Configuration.ORIENTATION_PORTRAIT);
				}
			}

			// A random request code keeps this PendingIntent distinct from earlier ones, so
			// FLAG_UPDATE_CURRENT does not rewrite the extras of a pending intent that another
			// notification still holds.
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					new Random().nextInt(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(notificationTitle)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
					.setContentText(notificationMessage).setAutoCancel(true);

			mBuilder.setContentIntent(contentIntent);
			// Posting under the fixed id replaces any notification from this service that is still
			// showing.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		}
	}
	
	private Activity getActionBarActivity(){
		return null;
	}
}
