package com.telraria.magicbox.products.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;

/**
 * Registered by ProductLaunchActivity for screen on/off and unlock: the product's web page is
 * paused (sound, video, timers) while the screen is off and resumed once the user is back.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private ProductLaunchActivity activity;

    public ScreenReceiver(ProductLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WebView productView = (WebView) activity.findViewById(R.id.blogview);
        if (productView == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            productView.onPause();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            productView.onResume();
        }
    }
}
