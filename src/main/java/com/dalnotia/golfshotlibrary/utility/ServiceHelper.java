package com.dalnotia.golfshotlibrary.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;

/**
 * Reads a SOAP response body and exposes whether it succeeded, whether the login was rejected, and
 * a message to show the user.
 */
public class ServiceHelper {

	private String mSoapMessage;

	private boolean success = false;
	private String errorMessage = null;
	private boolean invalidLogin = false;

	/**
	 * Initializes a {@link ServiceHelper} with the SOAP message, and exception reference
	 * @param message The SOAP message
	 * @param exception The exception thrown during the request
	 */
	public ServiceHelper(String message, Exception exception) {
		init(message, exception);
	}

	/**
	 * Initializes a {@link ServiceHelper} with the SOAP message data, and exception reference
	 * @param data The SOAP message bytes
	 * @param exception The exception thrown during the request
	 */
	public ServiceHelper(byte[] data, Exception exception) {
		String message = null;
		if(data != null) {
			try {
				// If the bytes cannot be decoded, the message stays null and is handled like a
				// missing response.
				message = new String(data, "UTF8");
			} catch(Exception e) {}
		}
		init(message, exception);
	}

	/**
	 * Gets whether this request was processed as an invalid login
	 * @return If the login was invalid
	 */
	public boolean isInvalidLogin() {
		return invalidLogin;
	}

	/**
	 * Gets the error message
	 * @return The error message
	 */
	public String getErrorMessage() {
		// An explicit error message wins, and an empty one counts as absent. A response with
		// neither Success tag falls through to the generic server-problem text.
		if(errorMessage != null && !errorMessage.equals(""))
			return errorMessage;
		if(success) return Core.string(R.string.NoError);
		return Core.string(R.string.GolfshotServerEncounteredProblem);
	}

	/**
	 * Get the SOAP message
	 * @return The SOAP message
	 */
	public String getSoapMessage() {
		return mSoapMessage;
	}

	/**
	 * Get whether the delegate call was successful
	 * @return Whether successful
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Used by both constructors to set the status of the instance
	 * @param message The SOAP message
	 * @param exception The exception thrown during the request
	 */
	private void init(String message, Exception exception) {
		mSoapMessage = message;
		// A null message without an exception sets no error text. success stays false, so
		// getErrorMessage still returns the generic problem text.
		if(message == null) {

			// If we got an exception and got a null response, write an error message saying
			// that the golfshot server encountered problems.
			if(exception != null)
				errorMessage = Core.string(R.string.GolfshotServerEncounteredProblem);

			return; // without a message there is nothing else to process
		}

		// Process the message in cases of success and failure
		if(message.contains("<Success>true</Success>")) {
			success = true;
		} else if(message.contains("<Success>false</Success>")) {

			// Try to read an explanation message from the failure
			String reason = XmlUtility.pullTextFromNode(message, "string");
			// A failure with no readable reason leaves the error message null, so the generic text
			// is used.
			if(reason != null && reason.length() > 0) {
				reason = reason.trim();
				// Both rejection texts are compared after trimming and case-sensitively. Both map
				// to one login-failed message.
				if(reason.equals("Login failed.") || reason.equals("The provided device token is invalid.")) {
					invalidLogin = true;
					errorMessage = "Login failed.";
				} else {
					errorMessage = reason;
				}
			}
		}
	}

	/**
	 * Displays a dialog using the error message from the {@link #getErrorMessage()} method
	 * as the message.
	 * 
	 * @param context Context
	 */
	public void displayDialog(Context context) {
		displayDialog(context, null, null);
	}

	/**
	 * Displays a dialog using the error message from the {@link #getErrorMessage()} method
	 * as the message.
	 * 
	 * @param context Context.
	 * @param listener Button click listener.
	 */
	public void displayDialog(Context context, DialogInterface.OnClickListener listener) {
		displayDialog(context, null, listener);
	}

	/**
	 * Displays a dialog using the provided error message if it is not null, otherwise
	 * uses the error message from the {@link #getErrorMessage()} method.
	 * 
	 * @param context Context
	 * @param errorMessage Message to display.
	 * @param listener Button click listener.
	 */
	public void displayDialog(Context context, String errorMessage, DialogInterface.OnClickListener listener) {
		AlertDialog d = new AlertDialog.Builder(context).create();
		d.setTitle(context.getString(R.string.Error));
		// This parameter shadows the field. Null means use getErrorMessage().
		if(errorMessage == null) {
			d.setMessage(getErrorMessage());
		} else {
			d.setMessage(errorMessage);
		}
		// When no listener is given, the button only closes the dialog.
		d.setButton("OK", listener == null ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		} : listener);
		d.show();
	}

}
