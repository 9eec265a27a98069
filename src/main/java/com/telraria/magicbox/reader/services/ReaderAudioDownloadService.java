package com.telraria.magicbox.reader.services;

import android.net.Uri;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.model.ReaderAudioDownloadResponse;

/**
 * Fetches the page audio recordings of a product (GET; product, user and token in the query;
 * params[1] true asks for the teacher's hotspot recordings). Nothing in the app requests it yet.
 */
public class ReaderAudioDownloadService extends PassOnService<ReaderAudioDownloadResponse> {

	public ReaderAudioDownloadService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.GET, ReaderAudioDownloadResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// params[0] is the product id.
		boolean teacher = params.length > 1 && Boolean.TRUE.equals(params[1]);
		return (teacher ? webConstant.URL_DOWNLOAD_AUDIO_FILE_TEACHER : webConstant.URL_DOWNLOAD_AUDIO_FILE) + params[0]
				+ "&userName=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) + "&token=" + PersistenceManager.getLoginDetails("token");
	}

	@Override
	protected boolean isAnswer(ReaderAudioDownloadResponse response) {
		return response.innerObjects != null;
	}
}
