/*
 * Shows the online user guide in a WebView, with the device's language appended to the help
 * address. JavaScript and zoom controls are on and file access is off. Each time the screen
 * resumes, a page view is logged.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.CustomWebViewClient;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.utility.Constants;

import java.util.Locale;

public class HelpViewActivity extends BaseActivity
{
	
	private String URLForHelp = Constants.outside("http://help.example/userguide.aspx?localeLanguageCode=");
	
	private WebView mWebview ;

	
	/**
	 * Creates an intent that starts this activity
	 *
	 * @param context the running context
	 * @return Intent -  the intent to run
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, HelpViewActivity.class);
		return intent;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);

		mWebview = (WebView)findViewById(R.id.WebView);      
		mWebview.setWebViewClient(new CustomWebViewClient(this)); 
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(false);

		
		// The language comes from the default locale, for example "en" for English. The field is
		// reassigned, so the base address only lasts until the first call of onCreate.
		URLForHelp = URLForHelp.concat(Locale.getDefault().getLanguage());
		mWebview.loadUrl(URLForHelp);
	}
	@Override
	protected void onResume()	{
		super.onResume();
		// Logged on every resume, not only the first, so returning to the page counts again.
		EventLog.logPageView(getClass());
	}
}
