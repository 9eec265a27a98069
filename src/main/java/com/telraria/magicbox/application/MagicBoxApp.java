/*
 * Application subclass that, once created, publishes itself through static fields so other code
 * can reach the application context and instance without passing them in. It also keeps a
 * WebConstant that callers set, puts a connectivity listener into ConnectivityReceiver's static
 * slot, and re-applies font scaling whenever the device configuration changes.
 */
package com.telraria.magicbox.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.network.ConnectivityReceiver;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppUtil;

/**
 *	Class Extends Application
 *	This is the first file to be called after App launches,
 *	Context Set Here
 *
 */
public class MagicBoxApp extends Application implements ResponseCodes {

	/**
	 * Both stay null until onCreate runs, so any read before the application has started sees
	 * null.
	 */
	public static Context appContext;
	public static MagicBoxApp magicBoxApp;
	public static LoginDetailsManager loginDetails=new LoginDetailsManager();

	public WebConstant webConstant;
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		magicBoxApp = this;

	}

	public static MagicBoxApp getAppInstance() {
		return magicBoxApp;
	}

	public void setWebConstantInstance(WebConstant webConstant) {
		this.webConstant = webConstant;
	}
	public WebConstant getWebConstantInstance() {
		return webConstant;
	}

	/**
	 * The receiver keeps one static listener, so each call replaces the previous one.
	 */
	public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
		ConnectivityReceiver.connectivityReceiverListener = listener;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration config = new Configuration(newConfig);
		AppUtil.adjustFontScale(getApplicationContext(), config);

	}
}
