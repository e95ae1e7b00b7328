// Stand-in for the old Facebook Android SDK class com.facebook.android.DialogError: the error a
// Facebook dialog reports when it cannot complete. Only a message is kept.
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
