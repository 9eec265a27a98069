/*
 * Fetches the annotations for one content item from the server and passes the parsed result to the
 * listener. getData builds a GET URL from the request's content id and the stored login user and
 * tenant names, then hands it to AppHttpClient with this service as the callback target.
 * onResponse reports either success or a generic technical error to serviceListener, tagged with
 * taskCode.
 */
package com.telraria.magicbox.reader.services;

import android.net.Uri;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;

public class GetAnnotationsService extends WebService {
	
	public GetAnnotationsService(int task, WebServiceListener webListener) {
		super(task, webListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a GetAnnotationsRequest. Any other type throws ClassCastException, and
		// an empty argument list throws ArrayIndexOutOfBoundsException.
		GetAnnotationsRequest annRequest = (GetAnnotationsRequest) params[0];
		WebConstant webUrls = MagicBoxApp.getAppInstance()
				.getWebConstantInstance();
		// Without a WebConstant instance no request is sent, and the listener is never called.
		if (webUrls != null) {
			AppHttpClient httpClient = new AppHttpClient(MagicBoxApp.appContext);
			// Uri.encode escapes the user and tenant names, but content_id is appended as it
			// stands. A null login entry becomes the text "null" through String.valueOf.
			httpClient
					.sendGSONRequest(
							0,
							webUrls.URL_GET_ANNOTATIONS
									+ "?content_id="
									+ annRequest.content_id
									+ "&userName="
									+ Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get(
									"userName")))
									+ "&tenant="
									+ Uri.encode(String.valueOf(PersistenceManager.getLoginDetails().get(
									"tenantName"))), null,
							GetAnnotationsResponse.class,
							WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object object) {
		// A null or empty response is reported through onServiceError with the error_tech string
		// and code 1.
		GetAnnotationsResponse response = (GetAnnotationsResponse) object;
		if (!AppUtil.isObjectEmpty(response) && response != null) {
			// Inform the over lying client about the success.
			if (serviceListener != null)
				serviceListener.onServiceSuccess(response, taskCode);
		} else {
			// Error response inform the over lying client.
			if (serviceListener != null)
				serviceListener.onServiceError(
						MagicBoxApp.appContext.getString(R.string.error_tech),
						taskCode,
						1);
		}
	}

}
