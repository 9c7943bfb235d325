/*
 * Opened from a notification: when the intent has extras it shows a toast, shows a second toast
 * with the "blog" extra when NOTIFICATION is 1, removes NOTIFICATION and closes. With no extras it
 * stays open and has no content view.
 */
package br.com.tortarex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            Toast.makeText(getApplication(), "Notification ", Toast.LENGTH_LONG).show();
            Intent intent = getIntent();
            // A missing key defaults to 0, which skips the blog branch.
            Integer notification = intent.getIntExtra("NOTIFICATION", 0);

            if (notification.equals(1)) {
                String blog = intent.getStringExtra("blog");
                Toast.makeText(getApplication(), "BLOG: " + blog, Toast.LENGTH_LONG).show();
            }

            intent.removeExtra("NOTIFICATION");

            finish();
        }
    }
}
