package com.telraria.magicbox.home.service;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;

/**
 * Asks the collaboration host (tenant nucleiDomain) for its current module release (GET).
 * The caller reads the module list, so only an answer with one is a success.
 */
public class CollaborationDownloadService extends PassOnService<CollaborationReleaseResponse> {

	public CollaborationDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, CollaborationReleaseResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// URL_COLLABORATION_RELEASE_CHECK is a path on the collaboration host, not on BASE_URL.
		return PersistenceManager.getTenantDetails("nucleiDomain") + webConstant.URL_COLLABORATION_RELEASE_CHECK;
	}

	@Override
	protected boolean isAnswer(CollaborationReleaseResponse response) {
		return response.module != null;
	}
}
