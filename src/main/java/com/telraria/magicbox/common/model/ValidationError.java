package com.telraria.magicbox.common.model;

/**
 * One element of the JSON array a server sends with HTTP 400 (WebService.onErrorResponse):
 * [{"field":"userName","message":"..."}].
 */
public class ValidationError {

	public String field;
	public String message;
}
