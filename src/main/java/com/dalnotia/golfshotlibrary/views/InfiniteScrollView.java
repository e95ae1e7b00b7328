package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Horizontal strip whose single child may be wider than the strip. Unlike a HorizontalScrollView,
 * scrollTo is not limited to the child's width, so any item of the child, even the first and the
 * last, can be brought to the middle of the screen. It scrolls only through scrollTo.
 */
public class InfiniteScrollView extends FrameLayout {

	public InfiniteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child gets its full width, as in a HorizontalScrollView, instead of the strip's width.
	 */
	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

}
