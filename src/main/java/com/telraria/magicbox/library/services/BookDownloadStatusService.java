/*
 * Defines the download-report request for PassOnService: a fixed URL, the caller's
 * BookDownloadStatusRequest as the POST body, and isAnswer to decide whether a reply counts as
 * success.
 */
package com.telraria.magicbox.library.services;

import com.android.volley.Request;
import com.telraria.magicbox.common.network.PassOnService;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusResponse;

import java.net.HttpURLConnection;

/**
 * Reports a finished product download (POST of a BookDownloadStatusRequest). Code 200 is success.
 */
public class BookDownloadStatusService extends PassOnService<BookDownloadStatusResponse> {

	public BookDownloadStatusService(int taskCode, WebServiceListener serviceListener) {
		super(taskCode, serviceListener, Request.Method.POST, BookDownloadStatusResponse.class);
	}

	@Override
	protected String url(WebConstant webConstant, Object... params) {
		// The URL takes no parameters; all the report data travels in the body.
		return webConstant.URL_BOOK_DOWNLOAD_STATUS;
	}

	@Override
	protected Object body(Object... params) {
		// params[0] must be a BookDownloadStatusRequest.
		return (BookDownloadStatusRequest) params[0];
	}

	@Override
	protected boolean isAnswer(BookDownloadStatusResponse response) {
		// Returns false when the reply lacks "object" or its code is not 200
		// (HttpURLConnection.HTTP_OK); for example, {"object":{"code":500}} gives false.
		return response.innerObjects != null && response.innerObjects.code == HttpURLConnection.HTTP_OK;
	}
}
