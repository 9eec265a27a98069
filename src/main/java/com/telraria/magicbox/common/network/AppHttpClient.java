package com.telraria.magicbox.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.telraria.magicbox.common.util.AppLogs;

import java.util.Map;

public class AppHttpClient {

	private Context context;
	private NetworkHandler networkHandler;
	private final int TIMEOUT = 30*1000;

	public AppHttpClient(Context context) {
		this.context = context;
		networkHandler = NetworkHandler.getInstance(this.context);
	}

	/**
	 * Cancels all the requests which have been queued with the given tag.
	 * @param requestTag
	 */
	public void cancelRequests(Object requestTag) {
		networkHandler.cancelRequests(requestTag);
	}

	/**
	 * Sends a request to the server using the Gson based Converter.
	 *
	 * @param method
	 * 			The HTTP method of the request.
	 * @param url
	 * 			A String representation of the desired URL.
	 * @param requestBody
	 * 			Json Body or any other payload that is needed to be sent as the
	 *            body using POST or PUT
	 * @param responseClass
	 * 			Java class to which the JSON Response has to be parsed.
	 * @param headers
	 * 			Headers that is to be added to this request.
	 * @param listener
	 * 			A listener to receive the success response.
	 * @param errorListener
	 * 			A listener to receive the error response.
	 * @param requestTag
	 * 			A tag to identify this request. Useful for cancelling the request.
	 */
	public <K,T> void sendGSONRequest(int method,String url, K requestBody, Class<T> responseClass,
															  Map<String,String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener, String requestTag) {
		AppLogs.e("URL Hit: "+url);
		GsonRequest<K,T> gsonRequest = new GsonRequest<K,T>(method,url.replace(" ","%20"),requestBody,responseClass, headers, listener, errorListener);
		DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(TIMEOUT,0, 0.0f);
		gsonRequest.setRetryPolicy(defaultRetryPolicy);

		gsonRequest.setShouldCache(false);
		networkHandler.addToRequestQueue(gsonRequest,requestTag);

	}
}
