/*
 * On each broadcast it receives, reads the device's current connection state through AppUtil
 * rather than from the intent, and hands it to the one static listener; with no listener set, the
 * broadcast is ignored.
 */
package com.telraria.magicbox.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.magicbox.common.util.AppUtil;

/**
 * Tells the listener set through MagicBoxApp.setConnectivityListener when the connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	public static ConnectivityReceiverListener connectivityReceiverListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (connectivityReceiverListener != null) {
			connectivityReceiverListener.onNetworkConnectionChanged(AppUtil.isInternetAvailableOnDevice());
		}
	}

	public interface ConnectivityReceiverListener {
		void onNetworkConnectionChanged(boolean isConnected);
	}
}
