package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

import java.net.HttpURLConnection;

/**
 * Asks for the current assessment player (GET, token in the query). The caller reads
 * playerPath and playerVersion without a check, so only code 200 is a success.
 */
public class AssessmentDownloadService extends PassOnService<AssessmentDownloadResponse> {

	public AssessmentDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, AssessmentDownloadResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_ASSESSMENT_DOWNLOAD + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(AssessmentDownloadResponse response) {
		return response.innerObjects != null && response.innerObjects.code == HttpURLConnection.HTTP_OK;
	}
}
