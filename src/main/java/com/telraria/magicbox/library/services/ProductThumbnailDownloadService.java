/*
 * Fetches raw image bytes through the shared Volley queue and writes them to a local file,
 * reporting to the listener under its task code. getData stores the request and queues a
 * byte-array Request. Volley hands the body to deliverResponse, which calls onResponse, and
 * onResponse reads the stored request to find the target file.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;

import java.io.FileOutputStream;

/**
 * Downloads one product thumbnail (GET of request.gridThumbnailPath, no JSON) and saves the bytes
 * to request.localUrl. Nothing in the app requests it; the download threads do the same work.
 */
public class ProductThumbnailDownloadService extends WebService {

	/**
	 * Set by getData and read later in onResponse, so the file written belongs to the most recent
	 * getData call.
	 */
	private ProductThumbnailDownloadRequest request;

	public ProductThumbnailDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a ProductThumbnailDownloadRequest.
		request = (ProductThumbnailDownloadRequest) params[0];
		// Only spaces are escaped in the URL. This instance is passed as Volley's error listener
		// for the request.
		Request<byte[]> imageRequest = new Request<byte[]>(Request.Method.GET,
				request.gridThumbnailPath.replace(" ", "%20"), this) {
			@Override
			protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
				// Passes the body through unchanged as bytes, with cache headers parsed from the
				// reply.
				return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(byte[] response) {
				ProductThumbnailDownloadService.this.onResponse(response);
			}
		};
		// Waits up to 30 seconds for a reply, with no retries and a backoff multiplier of 0.
		imageRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 0.0f));
		// Caching is off, so each call downloads the image again.
		imageRequest.setShouldCache(false);
		// tag comes from WebService and marks this request in the shared queue.
		NetworkHandler.getInstance(MagicBoxApp.appContext).addToRequestQueue(imageRequest, tag);
	}

	@Override
	public void onResponse(Object response) {
		try {
			// Opening the stream replaces any existing file at localUrl.
			FileOutputStream out = new FileOutputStream(request.localUrl);
			out.write((byte[]) response);
			out.close();
			if (serviceListener != null) {
				// Success carries an empty MasterResponse; the listener learns only that the file
				// was written.
				serviceListener.onServiceSuccess(new MasterResponse(), taskCode);
			}
		} catch (Exception e) {
			if (serviceListener != null) {
				// Any exception while writing, such as a bad path or a response that is not a
				// byte[], reports the generic technical error with error code 1.
				serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
			}
		}
	}
}
