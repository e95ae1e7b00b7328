package com.dalnotia.golfshotlibrary.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.dalnotia.golfshotlibrary.interop.Core;

public class GolfshotLicenseChecker {

	public static interface GolfshotLicenseCheckerHandler {
		public void handleInvalidLicense(int code);

		public void handleInvalidLicenseNetworkUnavailable(int code);
	}

	private String mPackageName;
	private Context mContext;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mCheckerCallback;

	/***
	 * Determines if we will be able to check the license now.
	 * 
	 * @param context
	 *            The context
	 * @return true if we can check the license now, or false if we aren't able
	 *         to check the license now (could be because we are not on a google
	 *         account)
	 */
	public static boolean canCheckLicense(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		if (accounts.length > 0) {
			return true;
		} else {
			return false;
		}
	}

	public GolfshotLicenseChecker(Context context, String packageName) {
		this.mContext = context;
		this.mPackageName = packageName;
	}

	public void checkLicense(GolfshotLicenseCheckerHandler handler) {
		String deviceId = Core.getDeviceID();

		// Construct the LicenseCheckerCallback. The library calls this when
		// done.
		mCheckerCallback = new MyLicenseCheckerCallback(handler);
		
		// Construct the LicenseChecker with a Policy.
		Obfuscator obfuscator = new AESObfuscator(Constants.LICENSE_OBFUSCATOR_SALT, this.mPackageName, deviceId);
		Policy policy = new ServerManagedPolicy(this.mContext, obfuscator);

		mChecker = new LicenseChecker(this.mContext,
				policy, "YOUR_BASE64_PUBLIC_KEY");

		mChecker.checkAccess(mCheckerCallback);
	}

	/***
	 * As with any component of your application, you should be sure to tear
	 * down any outstanding processes when your application exits. If only an
	 * LVL check is running at the time, then this method will clean up resources
	 * and cancel the check. To do this, call onDestroy() in the onDestroy()
	 * method of your Activity.
	 */
	public void stopChecking() {
		mChecker.onDestroy();
	}

	/***
	 * Do a quick check to see if there is a connection available. It is used
	 * to decide whether a license retry is caused by missing connectivity.
	 * 
	 * @return true if an active network connection exists
	 */
	private boolean networkAvailable() {
		ConnectivityManager netManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = netManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/***
	 * Need to specify how to handle the callback here. This is how the library
	 * notifies you of results so you can take appropriate action.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		int code = -1;
		GolfshotLicenseCheckerHandler mHandler;

		public MyLicenseCheckerCallback(GolfshotLicenseCheckerHandler handler) {
			mHandler = handler;
		}

		@Override
		public void allow(int reason) {

			// Should allow user access.
			L.i("License Checker - License is valid: " + reason);

		}

		@Override
		public void dontAllow(int reason) {

			switch (reason) {
				// Our error handling code goes here.
				case Policy.LICENSED:
					L.i("License Checker - License is valid");
					break;
				case Policy.NOT_LICENSED:
					L.i("License Checker - License is invalid");
					//
					//	License is definitely invalid. Handle error.
					//
					mHandler.handleInvalidLicense(code);
					break;
				case Policy.RETRY:
					L.i("License Checker - License needs retry");
					//
					// If the reason received from the policy is
					// RETRY, it was probably due to a loss of
					// connection with the service.
					//
					if (!networkAvailable()) {
						//
						// There is no network available
						//
						mHandler.handleInvalidLicenseNetworkUnavailable(code);
					}
					break;
				default:
					L.i("License Checker - Unknown why licensing is saying dont allow");
			}
		}

        @Override
        public void applicationError(int errorCode) {
            int translatedCode = 0;
            switch (errorCode) {
                case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
                    translatedCode = 1;
                    break;
                case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
                    translatedCode = 2;
                    break;
                case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
                    translatedCode = 3;
                    break;
                case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
                    translatedCode = 5;
                    break;
                case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
                    translatedCode = 4;
                    break;
            }
            code = translatedCode;
            if (translatedCode != 0) {
                // Possibly bounce the user to Market at this point.
                L.i("License Checker - Application error: " + translatedCode);
                dontAllow(0);
            }
        }
	}
}
