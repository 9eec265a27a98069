package com.telraria.magicbox.home.interfaces;

import android.app.Activity;

/**
 * JavaScript bridge registered as "JS_INTERFACE" on the About us, Privacy policy and Copyright
 * pages. The pages call no method of it that the app knows of; it holds the screen that shows them.
 */
public class PrivacyPolicyJSInterface {

    private Activity mActivity;

    public PrivacyPolicyJSInterface(Activity activity) {
        this.mActivity = activity;
    }
}
