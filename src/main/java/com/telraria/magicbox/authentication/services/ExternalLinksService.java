package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;

/**
 * Fetches the external links of the user type (GET, token in the query) and stores the
 * answer as JSON (PersistenceManager.setExternalLinks), where the reader's links tab reads it.
 */
public class ExternalLinksService extends PassOnService<ExternalLinksResponse> {

	public ExternalLinksService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ExternalLinksResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_EXTERNAL_LINKS + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(ExternalLinksResponse response) {
		return response.userTypeUrlLinkSrvRes != null;
	}

	@Override
	protected void keep(ExternalLinksResponse response) {
		PersistenceManager.setExternalLinks(new Gson().toJson(response));
	}
}
