/*
 * Creates the shared request queue once, on the first getInstance, from the application context so
 * that it does not hold on to an activity. Requests are tagged when queued, and cancelRequests
 * with the same tag cancels all of them that are still pending.
 */
package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the application.
 */
public class NetworkHandler {

	private static NetworkHandler networkHandler;
	private RequestQueue requestQueue;

	private NetworkHandler(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized NetworkHandler getInstance(Context context) {
		if (networkHandler == null) {
			networkHandler = new NetworkHandler(context);
		}
		return networkHandler;
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelRequests(Object tag) {
		requestQueue.cancelAll(tag);
	}
}
