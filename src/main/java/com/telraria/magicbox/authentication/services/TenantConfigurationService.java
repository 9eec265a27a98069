package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.TenantConfigurationResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

import java.net.HttpURLConnection;

/**
 * Fetches the tenant configuration of the app id (GET). Code 200 is persisted first
 * (PersistenceManager.persistTenantConfiguration, which also rebuilds the app-wide WebConstant from
 * tenantPrimaryDomain), then the listener hears of it; any other code is an error with diagMessage.
 */
public class TenantConfigurationService extends PassOnService<TenantConfigurationResponse> {

	public TenantConfigurationService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, TenantConfigurationResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_TENANT_CONFIGURATION;
	}

	@Override
	protected boolean isAnswer(TenantConfigurationResponse response) {
		return response.innerObjects != null && response.innerObjects.code == HttpURLConnection.HTTP_OK;
	}

	@Override
	protected void keep(TenantConfigurationResponse response) {
		PersistenceManager.persistTenantConfiguration(response);
	}

	@Override
	protected String errorMessage(TenantConfigurationResponse response) {
		return response != null && response.innerObjects != null
				&& !AppUtil.isStringEmpty(response.innerObjects.message) ? response.innerObjects.message
				: super.errorMessage(response);
	}
}
