package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.authentication.model.ScormLaunchDataResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Fetches the SCORM learning record store details (GET, token in the query) and stores
 * the answer as JSON (PersistenceManager.setScormLaunchData), where SCORM launches read it.
 */
public class ScormLaunchDataService extends PassOnService<ScormLaunchDataResponse> {

	public ScormLaunchDataService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ScormLaunchDataResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_SCORM_LAUNCH_DATA + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(ScormLaunchDataResponse response) {
		return response.innerObjects != null;
	}

	@Override
	protected void keep(ScormLaunchDataResponse response) {
		PersistenceManager.setScormLaunchData(new Gson().toJson(response));
	}
}
