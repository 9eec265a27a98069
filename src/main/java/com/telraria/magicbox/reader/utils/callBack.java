/*
 * Callback reporting a finished audio upload with the uploaded audio's URL.
 */
package com.telraria.magicbox.reader.utils;

public interface callBack {

	public void audioUploadSucessful(String audioUrl);
}
