package com.telraria.magicbox.library.filters.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.filters.model.FilterResponse;

/**
 * Fetches the library filters (GET, token in the query). Callers read innerObjects.code and save
 * the whole answer, so every non-empty answer is a success.
 */
public class FilterService extends PassOnService<FilterResponse> {

	public FilterService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, FilterResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_GET_FILTER + PersistenceManager.getLoginDetails("token");
	}
}
