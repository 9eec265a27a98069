/*
 * Turns a request object into a JSON body in getBody. When the response arrives, decodes its bytes
 * with the charset named in the response headers (UTF-8 when none) before Gson maps them onto
 * responseClass. A decoding or JSON syntax failure becomes a ParseError for the error listener; a
 * parsed result, with Volley's cache headers, goes to the success listener through
 * deliverResponse.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends the request object as Gson JSON (when one is given) and parses the
 * response body with Gson into the response class.
 *
 * @param <K> type of the request body
 * @param <T> type of the parsed response
 */
public class GsonRequest<K, T> extends Request<T> {

	private static final String CONTENT_TYPE = "application/json; charset=utf-8";

	private final Gson gson = new Gson();
	private final K requestBody;
	private final Class<T> responseClass;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	public GsonRequest(int method, String url, K requestBody, Class<T> responseClass, Map<String, String> headers,
					   Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.requestBody = requestBody;
		this.responseClass = responseClass;
		this.headers = headers;
		this.listener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A given map replaces Volley's default headers rather than adding to them.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (requestBody == null) {
			// With no body object, no request body is sent.
			return null;
		}
		try {
			return gson.toJson(requestBody).getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			// Gson returns null for an empty body, so the listener then receives a success
			// carrying null.
			return Response.success(gson.fromJson(json, responseClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
