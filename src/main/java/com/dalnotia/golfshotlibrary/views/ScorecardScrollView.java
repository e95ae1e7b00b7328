package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view of the scorecard grid that reports every scroll to its delegate, so other
 * views can follow it.
 */
public class ScorecardScrollView extends HorizontalScrollView {

	/**
	 * Told the new scroll position after every scroll change.
	 */
	public interface ScorecardScrollViewDelegate {
		public void onScroll(int x, int y);
	}

	/**
	 * May be null, in which case scrolls are not reported.
	 */
	public ScorecardScrollViewDelegate delegate;

	public ScorecardScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (delegate != null) {
			delegate.onScroll(l, t);
		}
	}

}
