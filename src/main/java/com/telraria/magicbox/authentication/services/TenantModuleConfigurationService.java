package com.telraria.magicbox.authentication.services;

import com.android.volley.Request;
import com.telraria.magicbox.authentication.model.TenantModuleConfigurationResponse;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import java.net.HttpURLConnection;

/**
 * Fetches the tenant module configuration of the app id (GET). Code 200 is persisted
 * (PersistenceManager.persistTenantModuleConfiguration feeds TenantSettingsManager) before the listener
 * hears of it; any other code is an error.
 */
public class TenantModuleConfigurationService extends PassOnService<TenantModuleConfigurationResponse> {

	public TenantModuleConfigurationService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, TenantModuleConfigurationResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_TENANT_MODULE_CONFIGURATION;
	}

	@Override
	protected boolean isAnswer(TenantModuleConfigurationResponse response) {
		return response.innerObjects != null && response.innerObjects.code == HttpURLConnection.HTTP_OK;
	}

	@Override
	protected void keep(TenantModuleConfigurationResponse response) {
		PersistenceManager.persistTenantModuleConfiguration(response);
	}
}
