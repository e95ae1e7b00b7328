/*
 * Shows the statistics web page in a WebView that has JavaScript, zoom and normal caching enabled
 * and file access disabled. Before loading, it picks the base address by screen size, passes it
 * through Settings.findUserAccountUrl, and loads the result. Each resume logs a page view.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.CustomWebViewClient;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;

public class StatisticsWebViewActivity extends BaseActivity  {
	
	private WebView mWebView;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, StatisticsWebViewActivity.class);
		
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_web);
		
		mWebView = (WebView) findViewById(R.id.WebView);
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSetttings;
		webSetttings = mWebView.getSettings();
		webSetttings.setJavaScriptEnabled(true);
		webSetttings.setLightTouchEnabled(true);
		webSetttings.setSupportZoom(true);
		webSetttings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Enable caching
		webSetttings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSetttings.setBuiltInZoomControls(true);
		webSetttings.setAllowFileAccess(false);

		// The size test accepts either orientation. For example, 800x1200 passes the first pair
		// and 1080x1920 passes the second, but 720x1280 fails both because 720 is not over 760.
		DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

		// Large screens get the full statistics page
		if((displayMetrics.heightPixels > 760 && displayMetrics.widthPixels > 1160) ||
			(displayMetrics.heightPixels > 1160 && displayMetrics.widthPixels > 760)) {
			// Assigns the shared static, so the larger-page address remains for every later read
			// of Constants.STATS_URL in the process.
			Constants.STATS_URL = "https://www.stats-portal.example/statistics";
		}

		String url = Settings.findUserAccountUrl(Constants.STATS_URL);
		mWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(this.getClass());
	}
}
