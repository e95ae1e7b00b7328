package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Keeps the links of a page in the same WebView instead of handing them to a browser, and tells
 * the user when a page fails to load.
 */
public class CustomWebViewClient extends WebViewClient {

	private Activity mActivity;

	public CustomWebViewClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(mActivity, description, Toast.LENGTH_SHORT).show();
	}

}
