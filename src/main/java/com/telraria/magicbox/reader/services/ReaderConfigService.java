package com.telraria.magicbox.reader.services;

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
import com.telraria.magicbox.reader.model.ReaderConfigurationResponse;

/**
 * Fetches the reader feature configuration (GET, token in the query) and stores it
 * (PersistenceManager.persistReaderConfiguration keeps code 200 answers and feeds TenantReaderManager)
 * before the listener hears of it.
 */
public class ReaderConfigService extends WebService {

	public ReaderConfigService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					webConstant.URL_READER_CONFIG + PersistenceManager.getLoginDetails("token"),
					null, ReaderConfigurationResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		ReaderConfigurationResponse apiResponse = (ReaderConfigurationResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.innerObjects != null) {
			PersistenceManager.persistReaderConfiguration(apiResponse);
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
