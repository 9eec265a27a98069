/*
 * Decides at launch whether to forward to the Splash screen, then finishes itself on every path.
 * onCreate first compares the stored and current version names. On a change it prepares a Splash
 * intent carrying the stored username and password, and wipes poll, profile image, notification
 * and assignment data. A view intent's data uri is captured into incomingUri, and every launch
 * branch hands it to Splash. The branches are tried in order: the upgrade flag, then stored login
 * details, then needStartApp, which weighs the incoming uri and the running tasks.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import io.fabric.sdk.android.Fabric;

import java.util.List;

/**
 * Activity that runs before the Splash activity.
 * It decides whether to forward to the Splash activity, based on an app upgrade,
 * stored login details, an incoming uri or the app's running tasks, and then finishes itself.
 */
public class StartupActivity extends Activity {
    Uri incomingUri;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        AppConstants.isUriConsumed = false;

        try {
            // A version change is detected by dotted prefix, not equality. A stored "2.1" against a
            // current "2.1.3" counts as the same version, so no stored data is reset.
            String storedVersion = PersistenceManager.getPersistVersionName(this);
            String currentVersion = AppUtil.getAppVersionName();
            if (!currentVersion.equals(storedVersion) && !currentVersion.startsWith(storedVersion + ".")) {
                Context context = getApplicationContext();
                // The intent exists only after a version change, so the branches below test it for
                // null before reusing it.
                intent = new Intent(this, Splash.class);
                intent.putExtra("username", PersistenceManager.getUserLoginDetails("userName"));
                intent.putExtra("password", PersistenceManager.getUserLoginDetails("password"));
                PersistenceManager.resetPollData(context);
                PersistenceManager.clearProfileImage(context);
                PersistenceManager.resetNotificationsData(context);
                PersistenceManager.resetAssignmentsData(context);

            }
            Intent callingIntent = getIntent();
            if (Intent.ACTION_VIEW.equals(callingIntent.getAction())) {
                incomingUri = callingIntent.getData();
                intent.setData(incomingUri);
                AppLogs.e("======>"+incomingUri.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reuses the intent built on a version change, keeping its credential extras; otherwise a
        // bare Splash intent is created.
        if (AppConstants.isAppUpgrade) {
            if (intent == null) {
                intent = new Intent(this, Splash.class);
            }
            intent.setData(incomingUri);
            startActivity(intent);
        } else if (PersistenceManager.isLoginDetailsPresent(getApplicationContext())) {
            // A fresh intent replaces any one prepared above, so credential extras from a version
            // change are not carried into this branch.
            intent = new Intent(this, Splash.class);
            intent.putExtra("hasExtras", "hasExtras");
            intent.setData(incomingUri);
            AppConstants.isLoginDetailsPresent = true;
            startActivity(intent);
        } else if (needStartApp() || AppConstants.isAppUpgrade) {
            System.out.println("StartupActivity.onCreate()----");
            if (intent == null) {
                intent = new Intent(this, Splash.class);
            }
            intent.setData(incomingUri);
            startActivity(intent);
        }
        // Finishing on every path keeps this activity off the back stack; when no branch started
        // Splash, the launch ends without opening a new screen.
        finish();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newer intent instead
        // of the one that created the activity.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true when there is an incoming uri, or when no task among the first 1024 has a base
     * activity from this package. Otherwise only the first such task decides: it must hold exactly
     * one activity. For example, a matching task with three activities gives false, so Splash is
     * not started.
     */
    private boolean needStartApp() {

        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks =
                activityManager.getRunningTasks(1024);

        if (incomingUri != null)
            return true;
        if (!tasks.isEmpty()) {
            String packageName = getPackageName();
            int size = tasks.size();
            for (int i = 0; i < size; ++i) {
                ActivityManager.RunningTaskInfo task = tasks.get(i);
                if (packageName.equals(task.baseActivity.getPackageName())) {
                    return (task.numActivities == 1);
                }
            }
        }

        return true;
    }
}
