/*
 * Sends a product activation request and reports the outcome to the listener. getData posts the
 * request object with the stored login token as a query parameter. onResponse treats HTTP 200 and
 * the listed licensing codes as success, and everything else as a generic technical error.
 */
package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

import java.net.HttpURLConnection;

public class ActivateProductService extends WebService {

	public ActivateProductService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {

		// The first argument must be an ActivateProductRequest, or the cast throws.
		ActivateProductRequest requestModel = (ActivateProductRequest) params[0];

		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant instance nothing is sent and the listener gets no callback.
		if (webConstant != null) {
			// This object is passed as both the response listener and the error listener, so
			// replies come back through onResponse.
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(
					Request.Method.POST,
					webConstant.URL_ACTIVATE_PRODUCT + "?token="+PersistenceManager.getLoginDetails("token"),
					requestModel, ActivateProductResponse.class,WebManager.getHeaders() , this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		ActivateProductResponse apiResponse = (ActivateProductResponse) response;

		/**Licensing codes 779, 781 and 778 are treated as success as well**/
		if (!AppUtil.isObjectEmpty(apiResponse) && (apiResponse.licensingSrvRes.code == HttpURLConnection.HTTP_OK
				|| apiResponse.licensingSrvRes.code == 779
				|| apiResponse.licensingSrvRes.code == 781
				|| apiResponse.licensingSrvRes.code == 778)) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else {
			// An empty reply also ends here and is reported with the app's generic error text and
			// code 1.
			if(serviceListener != null) {
				serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode,
						1);
			}
		}
	}

}
