/*
 * Posts SOAP messages over HTTP with a fresh client per call and gathers status, headers and body
 * into a Result, recording failures in it rather than throwing. soap() runs the same blocking call
 * on a new thread and reports through the EventHandler, posting to the main looper when built with
 * a Context and calling it on the worker thread otherwise. The SOAPAction header is derived from
 * the message's own first body element.
 */
package com.dalnotia.golfshotlibrary.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.interop.Core;

/**
 * Sends SOAP requests. The static calls block; soap() runs the request on its own thread and
 * hands the reply to the handler on that thread, or on the main thread when the WebGet was made
 * with a Context.
 */
public class WebGet {

	/**
	 * Applies both to connecting and to waiting for data.
	 */
	private static final int TIMEOUT_MS = 60000;

	public interface EventHandler {
		void onComplete(byte[] data, StatusLine status, Header[] headers, Exception exception, Object userData);
	}

	/**
	 * exception is set on any failure, including a non-200 status; data stays null when a response
	 * file was given or nothing was read.
	 */
	public static class Result {
		public Exception exception;
		public byte[] data;
		public boolean fileWritten;
		public StatusLine status;
		public Header[] headers;
	}

	private Handler mHandler;

	public WebGet() {
	}

	public WebGet(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Android 2.2's HTTP keep-alive reuses broken connections; it is turned off there.
	 */
	public static void initializeFroyoSupport(Context context) {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	public static Result executeSoap(String url, String soapMessage) {
		return executeSoap(url, soapMessage, null);
	}

	/**
	 * Posts the SOAP message; with a response file the reply is written there instead of kept.
	 */
	public static Result executeSoap(String url, String soapMessage, File responseFile) {
		Result result = new Result();
		// A new client each call; the finally below shuts its connection manager down whatever
		// happens.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "text/xml; charset=utf-8");
			post.setHeader("SOAPAction", "http://service.example/" + operation(soapMessage));
			// String.valueOf turns a null user agent into the text "null" instead of failing.
			post.setHeader("User-Agent", String.valueOf(Core.getUserAgent()));
			post.setEntity(new ByteArrayEntity(soapMessage.getBytes("UTF-8")));

			HttpResponse response = client.execute(post);
			result.status = response.getStatusLine();
			result.headers = response.getAllHeaders();
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			// The reply is copied either straight into the file or into memory, never both.
			OutputStream out = responseFile != null ? new FileOutputStream(responseFile) : new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
			if (responseFile != null) {
				result.fileWritten = true;
			} else {
				result.data = ((ByteArrayOutputStream) out).toByteArray();
			}
			// The body is kept even for a non-200 status, so a caller can read a SOAP fault
			// alongside the exception.
			if (result.status.getStatusCode() != 200) {
				result.exception = new Exception("HTTP " + result.status.getStatusCode());
			}
		} catch (Exception e) {
			// Any failure, such as a bad address or a timeout, ends here; status and headers stay
			// null if no response arrived.
			result.exception = e;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public void soap(final String url, final String message, final EventHandler handler) {
		new Thread(new Runnable() {
			public void run() {
				final Result result = executeSoap(url, message);
				Runnable complete = new Runnable() {
					public void run() {
						// userData is always null on this path.
						handler.onComplete(result.data, result.status, result.headers, result.exception, null);
					}
				};
				// Without a Context the handler runs on the worker thread, so it must not touch
				// views.
				if (mHandler != null) {
					mHandler.post(complete);
				} else {
					complete.run();
				}
			}
		}).start();
	}

	/**
	 * The name of the operation: the first element inside the SOAP body.
	 */
	private static String operation(String soapMessage) {
		int body = soapMessage.indexOf("Body>");
		// With no Body tag the search starts at the beginning, so the message's first element is
		// used; the name then runs over letters and digits only.
		int start = soapMessage.indexOf('<', body < 0 ? 0 : body) + 1;
		int end = start;
		while (end < soapMessage.length() && Character.isLetterOrDigit(soapMessage.charAt(end))) end++;
		return soapMessage.substring(start, end);
	}
}
