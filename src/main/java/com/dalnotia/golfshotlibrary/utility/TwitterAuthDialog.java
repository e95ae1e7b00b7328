package com.dalnotia.golfshotlibrary.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth in a WebView: gets a request token, shows the authorize page,
 * catches the callback, trades the verifier for an access token and stores it in
 * TwitterSessionStore. The addresses are those of TwitterSessionStore.configuration. Every
 * listener call is made on the UI thread, once.
 */
public class TwitterAuthDialog extends Dialog {

	public static interface TwitterDialogListener {
		public void onComplete(Uri values);

		public void onError(TwitterDialogError e);

		public void onCancel();

		public void onTwitterkError(TwitterException e);
	}

	// The authorize page sends the browser here when the user has answered. It is caught in
	// shouldOverrideUrlLoading and never loaded.
	private static final String CALLBACK_URL = "twitter-auth://callback";

	private final TwitterDialogListener mListener;
	private final Twitter mTwitter;
	// Created on the UI thread with the dialog; the network steps post their results through it.
	private final Handler mHandler = new Handler();
	private RequestToken mRequestToken;
	private WebView mWebView;
	private boolean mFinished = false;

	public TwitterAuthDialog(Context context, String consumerKey, String consumerSecret, TwitterDialogListener listener) {
		super(context);
		mListener = listener;
		mTwitter = new TwitterFactory(TwitterSessionStore.configuration(consumerKey, consumerSecret).build()).getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebView(getContext());
		mWebView.setWebViewClient(new AuthWebViewClient());
		setContentView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (finish()) {
					mListener.onCancel();
				}
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Built from this Twitter's settings: RequestToken.getAuthorizationURL reads
							// twitter4j's global settings and would name twitter.com.
							if (!mFinished) {
								mWebView.loadUrl(mTwitter.getConfiguration().getOAuthAuthorizationURL() + "?oauth_token=" + mRequestToken.getToken());
							}
						}
					});
				} catch (TwitterException e) {
					postTwitterError(e);
				}
			}
		}).start();
	}

	/**
	 * Marks the flow finished and closes the dialog. Returns false when it had already finished,
	 * so that only the first outcome reaches the listener.
	 */
	private boolean finish() {
		if (mFinished) {
			return false;
		}
		mFinished = true;
		dismiss();
		return true;
	}

	private void postTwitterError(final TwitterException e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (finish()) {
					mListener.onTwitterkError(e);
				}
			}
		});
	}

	/**
	 * Runs on the UI thread with the callback address the authorize page redirected to.
	 */
	private void onCallback(final Uri uri) {
		if (uri.getQueryParameter("denied") != null) {
			if (finish()) {
				mListener.onCancel();
			}
			return;
		}

		final String verifier = uri.getQueryParameter("oauth_verifier");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					TwitterSessionStore.save(getContext(), accessToken);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (finish()) {
								mListener.onComplete(uri);
							}
						}
					});
				} catch (TwitterException e) {
					postTwitterError(e);
				}
			}
		}).start();
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(CALLBACK_URL)) {
				onCallback(Uri.parse(url));
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (finish()) {
				mListener.onError(new TwitterDialogError(description));
			}
		}
	}
}
