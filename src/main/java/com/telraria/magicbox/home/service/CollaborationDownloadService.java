package com.telraria.magicbox.home.service;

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
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;

/**
 * Asks the collaboration host (tenant nucleiDomain) for its current module release (GET).
 * The caller reads the module list, so every non-empty answer is a success.
 */
public class CollaborationDownloadService extends WebService {

	public CollaborationDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// URL_COLLABORATION_RELEASE_CHECK is a path on the collaboration host, not on BASE_URL.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					PersistenceManager.getTenantDetails("nucleiDomain") + webConstant.URL_COLLABORATION_RELEASE_CHECK,
					null, CollaborationReleaseResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		CollaborationReleaseResponse apiResponse = (CollaborationReleaseResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.module != null) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
