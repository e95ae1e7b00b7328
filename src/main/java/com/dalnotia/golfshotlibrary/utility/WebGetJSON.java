package com.dalnotia.golfshotlibrary.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts a JSON body to a REST address on its own thread and hands the JSON reply (null on any
 * failure) to the listener on the main thread. It may be started from any thread.
 */
public class WebGetJSON {

	private static final int TIMEOUT_MS = 60000;

	public interface GetJSONListener {
		void onRemoteCallComplete(JSONObject json);
	}

	private GetJSONListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WebGetJSON(GetJSONListener listener) {
		mListener = listener;
	}

	/**
	 * Android 2.2's HTTP keep-alive reuses broken connections; it is turned off there.
	 */
	public static void initializeFroyoSupport(Context context) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * params[0] is the address, params[1] the JSON body.
	 */
	public void execute(final String... params) {
		new Thread(new Runnable() {
			public void run() {
				final JSONObject json = post(params[0], params[1]);
				mHandler.post(new Runnable() {
					public void run() {
						mListener.onRemoteCallComplete(json);
					}
				});
			}
		}).start();
	}

	private static JSONObject post(String url, String body) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json; charset=utf-8");
			post.setEntity(new ByteArrayEntity(body.getBytes("UTF-8")));
			HttpResponse response = client.execute(post);
			InputStream in = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			return new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			L.i("JSON call failed: " + url, e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
