package com.telraria.magicbox.common.network;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;

/**
 * Callbacks of a WebService. Every callback carries the task code the service was built with
 * (WebManager.getService).
 */
public interface WebServiceListener {

	/** Called from the WebService constructor, before the request is sent. */
	void onServiceBegin(int taskCode);

	void onServiceSuccess(MasterResponse masterResponse, int taskCode);

	/** errorCode: 1 timeout or technical error, 2 network error, 10 HTTP 302. */
	void onServiceError(String message, int taskCode, int errorCode);

	/** HTTP 400: the body parsed as a JSON array of ValidationError (null when it does not parse). */
	void onValidationError(ValidationError[] validationErrors, int taskCode);
}
