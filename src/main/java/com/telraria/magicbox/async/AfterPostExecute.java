package com.telraria.magicbox.async;

/**
 * Receives the server's answer of a MreadOfflineHTTPRequestHandler on the main thread.
 */
public interface AfterPostExecute {

	void takeActionAfterPostExecute(String response);
}
