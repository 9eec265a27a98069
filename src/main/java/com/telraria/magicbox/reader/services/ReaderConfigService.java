package com.telraria.magicbox.reader.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.model.ReaderConfigurationResponse;

/**
 * Fetches the reader feature configuration (GET, token in the query) and stores it
 * (PersistenceManager.persistReaderConfiguration keeps code 200 answers and feeds TenantReaderManager)
 * before the listener hears of it.
 */
public class ReaderConfigService extends PassOnService<ReaderConfigurationResponse> {

	public ReaderConfigService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ReaderConfigurationResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		return webConstant.URL_READER_CONFIG + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(ReaderConfigurationResponse response) {
		return response.innerObjects != null;
	}

	@Override
	protected void keep(ReaderConfigurationResponse response) {
		PersistenceManager.persistReaderConfiguration(response);
	}
}
