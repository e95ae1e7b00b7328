package com.dalnotia.golfshotlibrary.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.ThemeHelper;

import java.util.Hashtable;

/**
 * FragmentActivity version of the same base, with the same theme, analytics, header and footer
 * handling, and its own separate cache of inflated layouts.
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	// Inflated layouts of this instance, keyed by layout resource id
	private Hashtable<Integer, View> cachedViews = new Hashtable<Integer,View>();
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup theme
		ThemeHelper.setTheme(this, false);
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		// Setup Google Analytics Tracker
        EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stop Google Analytics Tracker
        EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Sets the title to the parameter named title.
	 *
	 * @param title text to change the title to be named.
	 */
	@Override
	public void setTitle(CharSequence title) {
		setTextAndAutoHide((TextView)findViewById(R.id.Title), title);
		super.setTitle(title == null ? null : " " + title);
	}
	
	/**
	 * Sets the title to the parameter named title via string resource identifier.
	 */
	@Override
	public void setTitle(int titleId) {
		setTitle(getResources().getString(titleId));
	}
	
	public void setSubtitle(CharSequence title) {
		setTextAndAutoHide((TextView)findViewById(R.id.Subtitle), title);
	}
	
	public void setSubtitle(int titleId) {
		setSubtitle(getResources().getString(titleId));
	}
	
	/**
	 * Shows the text in the target view, or hides the view when there is no text.
	 */
	void setTextAndAutoHide(TextView target, CharSequence text) {
		// Screens whose layout lacks the Title or Subtitle view are skipped without error.
		if (target != null) {
			if ((text == null) || (text.length() == 0)) {
				target.setVisibility(View.GONE);
			} else {
				target.setVisibility(View.VISIBLE);
				target.setText(text);
			}
		}
	}
	
	public View getContentView() {
		return this.getWindow().getDecorView();
	}
	
	/**
	 * Sets the content view, optionally reusing a cached inflated view for the layout.
	 */
	public void setContentView(int layoutResID, boolean cached) {
		if (cached) {
			if (!cachedViews.containsKey(layoutResID)) {
				// Inflated with no parent the first time a layout id is requested, then reused by
				// this instance.
				cachedViews.put(layoutResID, getLayoutInflater().inflate(layoutResID, null));
			}
			View view = cachedViews.get(layoutResID);
			// A cached view may still sit in a previous parent, and a view cannot have two parents,
			// so it is removed from the old parent first.
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			super.setContentView(view);
		} else {
			super.setContentView(layoutResID);
		}
		// This must follow the content change, since the lookups use the new layout, and it leaves
		// both header views hidden until a caller sets them.
		setTitle(null);
		setSubtitle(null);
	}
	
	private int mButtonCount = 2;
	
	protected Button getButton(int index) {
		Button button = null;
		// Index 0 maps to FooterBarButton0 with count 1 but to FooterBarButton1 with count 2.
		// Out-of-range indexes and count 0 return null.
		if ((mButtonCount == 1) && (index == 0)) {
			button = (Button) findViewById(R.id.FooterBarButton0);
		} else if (mButtonCount == 2) {
			if (index == 0) {
				button = (Button) findViewById(R.id.FooterBarButton1);
			} else if (index == 1) {
				button = (Button) findViewById(R.id.FooterBarButton2);
			}
		}
		return button;
	}
	
	protected int getButtonCount() {
		return mButtonCount;
	}
	
	protected void setButtonCount(int buttonCount) {
		if (buttonCount == 0) {
			findViewById(R.id.FooterBar).setVisibility(View.GONE);
			mButtonCount = 0;
		} else {
			findViewById(R.id.FooterBar).setVisibility(View.VISIBLE);
			// Counts such as 3 or -1 fall through to the two-button layout.
			if (buttonCount == 1) {
				mButtonCount = 1;
				findViewById(R.id.FooterBarButtonSplitter).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton0).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton1).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton2).setVisibility(View.GONE);
			} else {
				mButtonCount = 2;
				findViewById(R.id.FooterBarButtonSplitter).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton0).setVisibility(View.GONE);
				findViewById(R.id.FooterBarButton1).setVisibility(View.VISIBLE);
				findViewById(R.id.FooterBarButton2).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Add a footer button with this activity.
	 */
	protected Button addSingleButton(int titleId, View.OnClickListener listener) {
		return this.addSingleButton(getResources().getString(titleId), listener);
	}
	
	/**
	 * Add a footer button with this activity.
	 */
	protected Button addSingleButton(String title, View.OnClickListener listener) {
		// getButton depends on the current count, so the count is set before the button is
		// fetched.
		setButtonCount(1);
		Button button = getButton(0);
		button.setText(title);
		button.setOnClickListener(listener);
		return button;
	}
	
	/**
	 * Add two footer buttons with this activity.
	 */
	protected void addDoubleButton(int title1, View.OnClickListener listener1, int title2, View.OnClickListener listener2) {
		this.addDoubleButton(getResources().getString(title1), listener1, getResources().getString(title2), listener2);
	}
	
	/**
	 * Add two footer buttons with this activity.
	 */
	protected void addDoubleButton(String title1, View.OnClickListener listener1, String title2, View.OnClickListener listener2) {
		setButtonCount(2);
		Button button1 = getButton(0);
		button1.setText(title1);
		button1.setOnClickListener(listener1);
		Button button2 = getButton(1);
		button2.setText(title2);
		button2.setOnClickListener(listener2);
	}
	
}
