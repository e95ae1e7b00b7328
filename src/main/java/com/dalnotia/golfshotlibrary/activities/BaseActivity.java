package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.ThemeHelper;

import java.util.Hashtable;

/**
 * Shared base for screens with an optional Title and Subtitle view and a footer bar of one or two
 * buttons, all looked up by id in the current layout.
 */
public class BaseActivity extends Activity {
	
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
		// A layout without the target view is left alone, so these setters do nothing on screens
		// that have no header.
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
				// Each layout id is inflated once per instance, without a parent, and the result is
				// reused while that instance asks for the cached form.
				cachedViews.put(layoutResID, getLayoutInflater().inflate(layoutResID, null));
			}
			View view = cachedViews.get(layoutResID);
			// A view can have only one parent, so a cached view still attached elsewhere is
			// detached before it is reused.
			ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			super.setContentView(view);
		} else {
			super.setContentView(layoutResID);
		}
		// This runs after the new layout is in place, so the header views found are the new ones,
		// and both stay hidden until set.
		setTitle(null);
		setSubtitle(null);
	}

	private int mButtonCount = 2;
	
	protected Button getButton(int index) {
		Button button = null;
		// Count 1 uses FooterBarButton0 alone, and count 2 uses FooterBarButton1 and
		// FooterBarButton2. Any other index, or a count of 0, yields null.
		if ((mButtonCount == 1) && (index == 0)) {
			button = (Button)findViewById(R.id.FooterBarButton0);
		} else if (mButtonCount == 2) {
			if (index == 0) {
				button = (Button)findViewById(R.id.FooterBarButton1);
			} else if (index == 1) {
				button = (Button)findViewById(R.id.FooterBarButton2);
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
			// Any nonzero count other than 1 is treated as 2.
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
		// The count is set first because getButton picks the view id from it.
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
