/*
 * Shows the first-run welcome screen with register and login buttons and the app's full version
 * text, and skips to the main menu once settings exist. onWindowFocusChanged checks Settings every
 * time the window gains focus. So when the user comes back from the register or login screens
 * after settings were saved, this activity forwards to the main menu and finishes. License-check
 * callbacks show error dialogs whose OK button also finishes the activity, and onDestroy stops a
 * license checker if one is held.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotLicenseChecker;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

/**
 * Implementing the license checker's handler interface lets invalid-license results come back here
 * as error dialogs.
 */
public class WelcomeActivity extends BaseActivity implements GolfshotLicenseChecker.GolfshotLicenseCheckerHandler {
  private Button mRegisterButton;
  private Button mLoginButton;
  private TextView mVersionName;
  private TextView mWelcomeTextView;

  private GolfshotLicenseChecker mChecker;

  /**
   * Builds an explicit intent for this screen; the caller decides when to start it.
   */
  public static Intent createIntent(Context context) {
    final Intent intent = new Intent(context, WelcomeActivity.class);
    return intent;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.welcome);

    mRegisterButton = (Button) findViewById(R.id.RegisterButton);
    mLoginButton = (Button) findViewById(R.id.LoginButton);
    mVersionName = (TextView) findViewById(R.id.VersionName);
    mWelcomeTextView = (TextView) findViewById(R.id.WelcomeTextView);

    // Each view gets TextViewHelper.ChaletText styling at factor 1.5 and is kept on a single line,
    // so the welcome text and both button labels never wrap.
    TextViewHelper.ChaletText(mWelcomeTextView, 1.5f);
    mWelcomeTextView.setSingleLine(true);
    TextViewHelper.ChaletText(mRegisterButton, 1.5f);
    mRegisterButton.setSingleLine(true);
    TextViewHelper.ChaletText(mLoginButton, 1.5f);
    mLoginButton.setSingleLine(true);

    mRegisterButton.setOnClickListener(onRegisterClicked);
    mLoginButton.setOnClickListener(onLoginClicked);

    mVersionName.setText(Core.getFullVersionDescription());

    Core.isLiteApp();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Log a page view for this Activity
    EventLog.logPageView(this.getClass());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The null check is needed because the field may never have been set during this activity's
    // life.
    if (mChecker != null) mChecker.stopChecking();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // This fires on the first focus gain after onCreate and again on each return from another
    // screen. Calling finish() after starting the main menu takes this screen off the back stack,
    // so pressing Back from the menu does not land here again.
    if (hasFocus && Settings.settingsExist() == true) {
      Intent intent = MainMenuActivity.createIntent(this.getApplicationContext());

      startActivity(intent);
      finish();
    }
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // MARK: GolfshotLicenseChecker Events
  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void handleInvalidLicense(int errorCode) {
    // Passes the checker's error code through so the dialog can show it.
    showLicenseAlert(errorCode);
  }

  @Override
  public void handleInvalidLicenseNetworkUnavailable(int errorCode) {
    showNetworkAlert(errorCode);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  // MARK: Local Events
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private View.OnClickListener onRegisterClicked = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Track register state and display appropriate screen to user
      Core.setRegisterState(true);
      // The second argument, true, goes with the register state set just above; the login path
      // passes no such flag.
      Intent intent = PlayerSettingsActivity.createIntent(WelcomeActivity.this.getApplicationContext(), true);
      startActivity(intent);
    };
  };

  private View.OnClickListener onLoginClicked = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Intent intent = LoginActivity.createIntent(WelcomeActivity.this.getApplicationContext());
      startActivity(intent);
    };
  };

  /**
   * All three alerts share this listener, so OK closes the whole activity and not just the dialog.
   */
  private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      finish();
    }
  };

  private void showNoGoogleAccountAlert() {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.Error);
    alert.setMessage(Core.string(R.string.NoGoogleAccount));
    alert.setPositiveButton(R.string.OK, onOkClicked);
    alert.show();
  }

  private void showLicenseAlert(int errorCode) {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.Error);
    // The numeric code follows the localized text in parentheses; for example, code 291 ends the
    // message with " (291)".
    alert.setMessage(Core.string(R.string.NotLicensed) + " (" + errorCode + ")");
    alert.setPositiveButton(R.string.OK, onOkClicked);
    alert.show();
  }

  private void showNetworkAlert(int errorCode) {
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(R.string.NetworkNotAvailable);
    // Same format as the license alert, but under the network-unavailable title.
    alert.setMessage(Core.string(R.string.NetworkConnectionRequired) + " (" + errorCode + ")");
    alert.setPositiveButton(R.string.OK, onOkClicked);
    alert.show();
  }
}
