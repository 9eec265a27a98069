package com.telraria.magicbox.common.network;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * A service that sends one request and passes the answer on: a non-empty answer that isAnswer
 * accepts is kept (keep) and then goes to the listener as a success; an empty or refused one is
 * an error (code 1, errorMessage). By default every non-empty answer is accepted, for callers that
 * read the answer's code themselves.
 */
public abstract class PassOnService<T extends MasterResponse> extends WebService {

	private final int method;
	private final Class<T> responseClass;

	protected PassOnService(int taskCode, WebServiceListener serviceListener, int method, Class<T> responseClass) {
		super(taskCode, serviceListener);
		this.method = method;
		this.responseClass = responseClass;
	}

	/** The address to call, built from the app-wide WebConstant and the getData params. */
	protected abstract String url(WebConstant webConstant, Object... params);

	/** The request body; none by default. */
	protected Object body(Object... params) {
		return null;
	}

	/** Whether a non-empty answer is a success; every one is by default. */
	protected boolean isAnswer(T response) {
		return true;
	}

	/** Stores an accepted answer before the listener hears of it; nothing by default. */
	protected void keep(T response) {
	}

	/** The message of an empty (null) or refused answer: the technical error by default. */
	protected String errorMessage(T response) {
		return MagicBoxApp.appContext.getString(R.string.error_tech);
	}

	@Override
	public void getData(Object... params) {
		WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// Without a WebConstant no request is sent, and the listener is never called.
		if (webConstant != null) {
			new AppHttpClient(MagicBoxApp.appContext).sendGSONRequest(method, url(webConstant, params),
					body(params), responseClass, WebManager.getHeaders(), this, this, tag);
		}
	}

	@Override
	public void onResponse(Object response) {
		T apiResponse = responseClass.cast(response);
		if (!AppUtil.isObjectEmpty(apiResponse) && isAnswer(apiResponse)) {
			keep(apiResponse);
			if (serviceListener != null) {
				serviceListener.onServiceSuccess(apiResponse, taskCode);
			}
		} else if (serviceListener != null) {
			serviceListener.onServiceError(errorMessage(apiResponse), taskCode, 1);
		}
	}
}
