/*
 * Static helpers for selecting an AdapterView item, building and showing alert and progress
 * dialogs, and calling overridePendingTransition through reflection. The dialog helpers call
 * beginBackgroundWork when a dialog is shown and endBackgroundWork when it is cancelled, an item
 * is chosen or it is dismissed. isBackgroundWorking reports whether the _backgroundWork counter is
 * above zero.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;

import java.lang.reflect.Method;

/**
 * A set of commonly used functions
 * 
 */
public abstract class UIHelpers {

	private static int _backgroundWork = 0;

	// Not implemented; does nothing.
	public static void beginBackgroundWork() {
	}
	
	// Not implemented; does nothing.
	public static void endBackgroundWork() {
	}	
	
	public static boolean isBackgroundWorking() {
		return _backgroundWork > 0;
	}
	
	
	//
	// Assign spinner selection
	//
	public static void setAdapterViewSelectionToValue(AdapterView<?> spinner, int position){
		// A null view or a position of -1 is ignored. Otherwise the selection is changed only when
		// it differs, so no redundant setSelection call is made.
		if ((spinner != null) && (position != -1)) {
			if (spinner.getSelectedItemPosition() != position) {
				spinner.setSelection(position);
			}
		}
	}
	
	//
	// Alert Dialog
	//
	public static void showAlert(AlertDialog.Builder alert) {
		beginBackgroundWork();
		alert.show();
	}
	
	public static AlertDialog.Builder buildAlert(Context context) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		// Cancelling the alert, for example with the back key, ends the work that showAlert began.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				endBackgroundWork();
			}
		});
		
		alert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				endBackgroundWork();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				endBackgroundWork();
			}
		});
		
		return alert;
	}

	//
	// Progress Dialog
	//
	public static ProgressDialog showWorkingDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be cancelled by the user. The caller must dismiss it, and that
		// dismissal runs endBackgroundWork.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(Core.string(R.string.Working));
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				endBackgroundWork();
			} 
		});
		progressDialog.show();
		beginBackgroundWork();
		return progressDialog;
	}
	
	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		// A horizontal bar, unlike the spinner in showWorkingDialog. The caller is expected to
		// advance the progress and dismiss the dialog.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				endBackgroundWork();
			}
		});
		progressDialog.show();
		beginBackgroundWork();
		return progressDialog;
	}
	
	/**
	 * Calls the activity's overridePendingTransition through reflection, ignoring any failure.
	 * 
	 */
	public static void safeOverridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		try {
			Class<? extends Activity> cls = activity.getClass();
			// Looks up a public method by name at run time. Any exception, such as a missing
			// method, is swallowed, so the call then does nothing.
			Method method = cls.getMethod("overridePendingTransition", int.class, int.class);
			method.invoke(activity, enterAnim, exitAnim);
		}
		catch (Exception e) {}
	}
}
