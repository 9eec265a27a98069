/*
 * Each call opens one HttpURLConnection, writes a body only for a POST, reads the whole reply into
 * memory as UTF-8 and disconnects in the finally block whatever happens. The two flags are fixed
 * at construction and choose the method and the content type, so one instance serves one kind of
 * request. The call blocks for up to the connect and read timeouts.
 */
package com.telraria.magicbox.async;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP call for MreadOfflineHTTPRequestHandler. params[0] is the URL; for a POST,
 * params[1] is the JSON body, or with isFileUpload the path of the file sent as the body.
 * Returns the response body, or null when the call fails.
 */
public class WebServiceRequestUtil {

	private final boolean isPost;
	private final boolean isFileUpload;

	public WebServiceRequestUtil(boolean isPost, boolean isFileUpload) {
		this.isPost = isPost;
		this.isFileUpload = isFileUpload;
	}

	public String getWebServiceResponseFor(String... params) {
		HttpURLConnection connection = null;
		try {
			// Only spaces are escaped, for example "a b" becomes "a%20b"; every other character of
			// the URL is passed on unchanged.
			connection = (HttpURLConnection) new URL(params[0].replace(" ", "%20")).openConnection();
			// 30 * 1000 ms gives 30 seconds for connecting and 30 for reading; a timeout throws
			// and ends in the null return.
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (isPost) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						isFileUpload ? "application/octet-stream" : "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				// A POST with a missing or null params[1] still opens and closes the stream, so it
				// sends an empty body.
				if (params.length > 1 && params[1] != null) {
					if (isFileUpload) {
						InputStream in = new FileInputStream(params[1]);
						try {
							copy(in, out);
						} finally {
							in.close();
						}
					} else {
						out.write(params[1].getBytes("utf-8"));
					}
				}
				out.close();
			}
			// Codes below 400 read the normal stream and 400 or above the error stream, so a
			// server's error body is returned just like a success body; getErrorStream can be
			// null, which the next check turns into null.
			InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			return body.toString("utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		// Copies in 8192-byte chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
