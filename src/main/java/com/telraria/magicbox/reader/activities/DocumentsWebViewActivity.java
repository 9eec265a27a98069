/*
 * Opens the document path passed in the "docpath" extra in a JavaScript-enabled WebView, and keeps
 * link navigation inside that view. Back press clears the shared interactivity-link flag after the
 * activity handles it.
 */
package com.telraria.magicbox.reader.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;

public class DocumentsWebViewActivity extends Activity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	@TargetApi(18)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_content_notes_link);

		Bundle bundle = getIntent().getExtras();
		// Without extras, docPath stays empty.
		String docPath="";
		if(bundle != null)
		{
			docPath = (String) bundle.get("docpath");

		}

		WebView webView = (WebView) findViewById(R.id.webView_contentNotes_link);
		WebSettings streamSettings = webView.getSettings();
		// Enable Javascript.
		streamSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new Callback());

		webView.loadUrl(docPath);
	}

	/**
	 * Links are loaded into the same WebView instead of an external browser. Each resource load is
	 * printed.
	 */
	private class Callback extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource  "+url);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button only finishes the activity and does not clear
		// AppConstants.isInteractivityLink.
		case android.R.id.home: 
			finish();
			break;
		default:
			break;
		}


		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The flag is reset only on the back-press path.
		AppConstants.isInteractivityLink = false;
	}
}
