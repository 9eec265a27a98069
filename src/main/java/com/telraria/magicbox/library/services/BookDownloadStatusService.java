package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusResponse;

import java.net.HttpURLConnection;

/**
 * Reports a finished product download (POST of a BookDownloadStatusRequest). Code 200 is success.
 */
public class BookDownloadStatusService extends WebService {

	public BookDownloadStatusService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener);
	}

	@Override
	public void getData(Object... params) {
		// params[0] must be a BookDownloadStatusRequest.
		BookDownloadStatusRequest requestModel = (BookDownloadStatusRequest) params[0];
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(Request.Method.POST,
					webConstant.URL_BOOK_DOWNLOAD_STATUS,
					requestModel, BookDownloadStatusResponse.class, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		BookDownloadStatusResponse apiResponse = (BookDownloadStatusResponse) response;
		if (!AppUtil.isObjectEmpty(apiResponse) && apiResponse.innerObjects != null && apiResponse.innerObjects.code == HttpURLConnection.HTTP_OK) {
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
		}
	}
}
