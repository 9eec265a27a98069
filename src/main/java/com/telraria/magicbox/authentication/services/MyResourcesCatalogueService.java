package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Fetches the user's own resources (GET; tenant, user and app version in the query like the
 * product catalogue). Callers read innerObjects.code and products, so every non-empty answer is a success.
 */
public class MyResourcesCatalogueService extends PassOnService<MyResourcesCatalogueResponse> {

	public MyResourcesCatalogueService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, MyResourcesCatalogueResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_MY_RESOURCES + "?tenant=" + PersistenceManager.getLoginDetails("tenantName")
				+ "&username=" + PersistenceManager.getLoginDetails("userName") + "&version=" + AppUtil.getAppVersionCode();
	}
}
