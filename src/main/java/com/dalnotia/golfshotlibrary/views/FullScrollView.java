package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll view that tells its delegate when its layout changes, so the content can be rebuilt for
 * the new size.
 */
public class FullScrollView extends ScrollView {

	/**
	 * Told after a layout pass that changed the view's size or position.
	 */
	public interface IFullScrollViewDelegate {
		public void layoutChanged(FullScrollView source);
	}

	/**
	 * May be null, in which case layout changes are not reported.
	 */
	public IFullScrollViewDelegate delegate;

	public FullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && delegate != null) {
			delegate.layoutChanged(this);
		}
	}

}
