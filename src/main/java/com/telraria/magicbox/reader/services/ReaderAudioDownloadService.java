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
import com.telraria.magicbox.reader.model.ReaderAudioDownloadResponse;

/**
 * Fetches the page audio recordings of a product (GET; product, user and token in the query;
 * params[1] true asks for the teacher's hotspot recordings). Nothing in the app requests it yet.
 */
public class ReaderAudioDownloadService extends WebService {

	public ReaderAudioDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] is the product id.
		boolean teacher = params.length > 1 && Boolean.TRUE.equals(params[1]);
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
					(teacher ? webConstant.URL_DOWNLOAD_AUDIO_FILE_TEACHER : webConstant.URL_DOWNLOAD_AUDIO_FILE) + params[0]
						+ "&userName=" + PersistenceManager.getLoginDetails("userName") + "&token=" + PersistenceManager.getLoginDetails("token"),
					null, ReaderAudioDownloadResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		ReaderAudioDownloadResponse apiResponse = (ReaderAudioDownloadResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.innerObjects != null) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
