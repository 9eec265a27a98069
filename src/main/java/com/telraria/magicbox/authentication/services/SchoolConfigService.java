package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.SchoolConfigResponse;

/**
 * Fetches the school configuration of the signed-in user (GET, user name in the query).
 * Callers read the code themselves, so every non-empty answer is a success.
 */
public class SchoolConfigService extends PassOnService<SchoolConfigResponse> {

	public SchoolConfigService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, SchoolConfigResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_SCHOOL_CONFIG + PersistenceManager.getLoginDetails("userName");
	}
}
