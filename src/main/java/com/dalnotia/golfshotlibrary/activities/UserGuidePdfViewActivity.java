package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.CustomWebViewClient;
import com.dalnotia.golfshotlibrary.utility.Constants;

/**
 * The user guide for devices without a PDF viewer: the guide's web page that HelpViewActivity also
 * shows, in a WebView. With a PDF viewer, StarActivity downloads the PDF to USER_GUIDE_FILENAME and opens
 * it there instead.
 */
public class UserGuidePdfViewActivity extends BaseActivity {

	/**
	 * Where the downloaded guide is kept, in the app's folder on external storage so an outside
	 * viewer can read it.
	 */
	public static final String USER_GUIDE_FILENAME = Constants.ROOT_PATH + "userguide.pdf";

	/**
	 * The device language code is appended in onCreate.
	 */
	private static final String USER_GUIDE_URL = Constants.outside("http://help.example/userguide.aspx?localeLanguageCode=");

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, UserGuidePdfViewActivity.class);
		return intent;
	}

	/**
	 * True when some installed app views PDF files.
	 */
	public static boolean canDisplayPdf(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("application/pdf");
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_view);

		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.setWebViewClient(new CustomWebViewClient(this));
		webView.loadUrl(USER_GUIDE_URL + Core.getLanguageCode());
	}

}
