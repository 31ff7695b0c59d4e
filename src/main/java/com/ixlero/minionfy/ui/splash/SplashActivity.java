package com.ixlero.minionfy.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlero.minionfy.R;
import com.ixlero.minionfy.ui.dashboard.DashboardActivity;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;

/**
 * The launcher: loads the shipped store settings (once per process), then opens the dashboard with the
 * launch extras it reads and the link the app was opened with as "deep_link_url", and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Constants.package_name.isEmpty()) {
            Constants.loadSettings(this);
        }
        Intent dashboard = new Intent(this, DashboardActivity.class);
        if (getIntent().getExtras() != null) {
            dashboard.putExtras(getIntent().getExtras());
        }
        if (getIntent().getData() != null) {
            dashboard.putExtra("deep_link_url", getIntent().getData().toString());
        }
        String link = dashboard.getStringExtra("deep_link_url");
        if (link != null) {
            Constants.uriData = link;
            Constants.isFromTimeDeepLink = true;
        }
        // A dashboard already running in the background does not start again: it replays these
        // fields when it comes back to the front.
        if (Constants.isBackground) {
            Constants.notification_type = extra(dashboard, "notification_type");
            Constants.conversation_id = extra(dashboard, "conversation_id");
            Constants.campaign_action = extra(dashboard, "campaign_action");
            Constants.page_id = extra(dashboard, "page_id");
            Constants.track_facebook = extra(dashboard, "track_facebook");
            Constants.track_google = extra(dashboard, "track_google");
            Constants.track_event_name = extra(dashboard, "track_event_name");
            Constants.campaign_id = extra(dashboard, "campaign_id");
        }
        // The dashboard acts on launch extras only while the app counts as running.
        UserHelper.saveAppState(true);
        dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboard);
        finish();
    }

    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }
}
