package com.telraria.magicbox.async;

import android.os.AsyncTask;

public class MreadOfflineHTTPRequestHandler extends AsyncTask<String, Void, String> {

	private boolean isPost;

	/** Call back for the activities instance calling the handler */
	private AfterPostExecute afterPostExecute;

	/** Tell whether the request is for image or text. */
	private boolean isFileUpload;

	public MreadOfflineHTTPRequestHandler(boolean isPost,
			AfterPostExecute afterPostExecute, boolean isFileUpload) {
		
		this.isPost = isPost;
		this.isFileUpload = isFileUpload;
		this.afterPostExecute = afterPostExecute;
	}

	@Override
	protected String doInBackground(String... params) {
		System.out.println("==== MreadOfflineHTTPRequestHandler "
				+ "====== doInBackground ==== ");
		// Send request to server after retrieving the server response in string
		// format
		
		WebServiceRequestUtil webServiceRequestUtil = new WebServiceRequestUtil(
				isPost, isFileUpload);
		
		return webServiceRequestUtil.getWebServiceResponseFor(params);
			
	}

	@Override
	protected void onPostExecute(String responseStr) {
		if (afterPostExecute != null) {
			afterPostExecute.takeActionAfterPostExecute(responseStr);
		} else {
			System.out.println("============= MreadOfflineHTTPRequestHandler "
					+ "================ onPostExecute ==== error =====");
		}
	}

}
