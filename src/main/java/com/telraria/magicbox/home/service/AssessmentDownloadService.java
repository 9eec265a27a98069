package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

import java.net.HttpURLConnection;

/**
 * Asks for the current assessment player (GET, token in the query). The caller reads
 * playerPath and playerVersion without a check, so only code 200 is a success.
 */
public class AssessmentDownloadService extends WebService {

	public AssessmentDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					webConstant.URL_ASSESSMENT_DOWNLOAD + PersistenceManager.getLoginDetails("token"),
					null, AssessmentDownloadResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		AssessmentDownloadResponse apiResponse = (AssessmentDownloadResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.innerObjects != null && apiResponse.innerObjects.code == HttpURLConnection.HTTP_OK) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
