package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotia.golfshotlibrary.models.ServerSettings;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Keeps the Twitter access token in SharedPreferences and builds a signed-in Twitter from it.
 */
public class TwitterSessionStore {

	private static final String KEY = "twitter-session";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";
	private static final String USER_ID = "user_id";

	/**
	 * twitter4j settings for the given consumer key pair, at Twitter's addresses as
	 * Constants.outside gives them.
	 */
	static ConfigurationBuilder configuration(String consumerKey, String consumerSecret) {
		return new ConfigurationBuilder()
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setRestBaseURL(Constants.outside("https://api.twitter.com/1.1/"))
				.setUploadBaseURL(Constants.outside("https://upload.twitter.com/1.1/"))
				.setOAuthRequestTokenURL(Constants.outside("https://api.twitter.com/oauth/request_token"))
				.setOAuthAuthorizationURL(Constants.outside("https://api.twitter.com/oauth/authorize"))
				.setOAuthAccessTokenURL(Constants.outside("https://api.twitter.com/oauth/access_token"))
				.setOAuthAuthenticationURL(Constants.outside("https://api.twitter.com/oauth/authenticate"));
	}

	public static boolean save(Context context, AccessToken accessToken) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, accessToken.getToken());
		editor.putString(SECRET, accessToken.getTokenSecret());
		editor.putLong(USER_ID, accessToken.getUserId());
		return editor.commit();
	}

	/**
	 * A Twitter signed in with the stored token and the consumer key pair from the server
	 * settings, or null when no session is stored.
	 */
	public static Twitter restore(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		String token = savedSession.getString(TOKEN, null);
		String secret = savedSession.getString(SECRET, null);
		if (token == null || secret == null) {
			return null;
		}
		ServerSettings settings = ServerSettings.getSharedInstance(context);
		TwitterFactory factory = new TwitterFactory(configuration(settings.getTwitterPublicKey(), settings.getTwitterSecretKey()).build());
		return factory.getInstance(new AccessToken(token, secret, savedSession.getLong(USER_ID, -1)));
	}

	/**
	 * The stored access token, or null when no session is stored.
	 */
	public static String getAccessToken(Context context) {
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null);
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
