package com.telraria.magicbox.notification.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.notification.fragment.NotificationFragment;

/**
 * Phones show the notifications full screen here; tablets show the same NotificationFragment as a
 * popup over the home screen. A tap that opens a product finishes this screen (NotificationAdapter).
 */
public class NotificationActivity extends BaseActivity implements NotificationFragment.Callback {

    /** True while this screen is open, so alerts for opened products show on it. */
    public static boolean activityOpen;
    public static NotificationActivity notificationActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.text_notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        notificationActivity = this;
        activityOpen = true;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.notification_container, NotificationFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityOpen = false;
        if (notificationActivity == this) {
            notificationActivity = null;
        }
    }

    /** The home screen reads the stored count again when it comes back. */
    @Override
    public void callBackNotificationCount(int notificationCountData) {
    }
}
