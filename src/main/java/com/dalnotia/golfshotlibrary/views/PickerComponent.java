/*
 * A vertical picker built on ScrollView: item views are stacked in equal rows inside an inner
 * FrameLayout, with half a viewport of padding above and below so any row can sit at the centre.
 * Each scroll change fades the two rows straddling the centre and restarts a 100 ms timer that,
 * once no finger is down, snaps the nearest row to the centre. Snaps, taps and clicks go through
 * scrollToItem, which records the current item and, 300 ms later, dims the other rows and reports
 * the index to the listener.
 */
package com.dalnotia.golfshotlibrary.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PickerComponent extends ScrollView implements GestureDetector.OnGestureListener {

	private String mTitle;
	private int mRowHeight;
	int mTouchDifferenceY;
	private float mDensity;
	private boolean mLastActionWasScroll = false;

	/**
	 * Blue overlay placed over a tapped or clicked row by highlightItem; it starts invisible, and
	 * fill-after alpha animations set whether it shows.
	 */
	private View mHighlightView = null;

	// This is the frame for the picker, inside the ScrollView
	private FrameLayout mContentView;
	private FrameLayout mItemsView;

	private View mCurrentItem = null;
	private View mHighlightedItem = null;
	private PickerComponentListener mListener = null;

	/**
	 * Rows in display order, so entry i occupies row i; alpha changes cast every entry to
	 * PickerItem.
	 */
	private ArrayList<View> mItems = new ArrayList<View>();
	private Handler mHandler = new Handler();
	private boolean mIsNA = false;

	private Runnable autoScrollToItem = new Runnable() {
		@Override
		public void run() {
			scrollToNearbyItem();
			mLastActionWasScroll = false;
		}
	};

	public PickerComponent(Context context) {
		super(context);

		mDensity = context.getResources().getDisplayMetrics().density;
		// At density 2 this gives 186, and layout turns it into a row spacing of (int)(186 / 1.5 *
		// 2) = 248.
		mRowHeight = (int)(70.0f / 0.75f * mDensity);

		if (GolfshotGPSApplication.getSharedApplication().isXLarge()) { mRowHeight *= 2; }

		setBackgroundColor(0);
		setFadingEdgeLength(0);
		setVerticalScrollBarEnabled(false);

		mContentView = new FrameLayout(context);
		addView(mContentView);

		mHighlightView = new View(context);
		mHighlightView.setBackgroundColor(0xFF0051CB);
		mContentView.addView(mHighlightView);

		// This is here so that the View knows whether it's supposed to be
		// hidden or visible when the component is created.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 0.0f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(0);
		anim.setFillAfter(true);
		mHighlightView.startAnimation(anim);

		mItemsView = new FrameLayout(context);
		mContentView.addView(mItemsView);

		mLastTouch = new Point();
		isDragging = false;
	}

	// Set the listener
	public PickerComponentListener getListener() { return mListener; }
	public void setListener(PickerComponentListener value) { mListener = value; }

	// Get the row height (each item's height)
	public int getRowHeight() { return mRowHeight; }
	public void setRowHeight(int value) { mRowHeight = value; }

	private boolean isDragging;

	// Set the title
	public void setTitle(String title) { mTitle = title; }
	public String getTitle() { return mTitle; }

	// For picker items that represent not applicable selection
	public void setNA(boolean value) { mIsNA = value; }
	public boolean isNA() { return mIsNA; }

	public void removeAllItems() {
		mItemsView.removeAllViewsInLayout();
		mItems.clear();
		layout();
		mCurrentItem = null;
	}

	public void scrollToNearbyItem() {
		scrollToNearbyItem(false);
	}
	/**
	 * Picks the row under the middle of the viewport in content coordinates; nothing happens when
	 * that point lies in the padding or the list is empty.
	 */
	public void scrollToNearbyItem(boolean animated) {
		int y = getScrollY() + getHeight() / 2;
		View v = getItemAtY(y);
		if (v != null) {
			scrollToItem(v, animated);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// ACTION_DOWN blocks the snap in finishedScrolling; lifting or cancelling restarts the 100
		// ms timer, and because onScrollChanged restarts it too, a fling keeps postponing the snap
		// until scrolling stops.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			isDragging = true;
			mLastTouch.y = (int) me.getY();
		}
		else if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL) {
			isDragging = false;
			mHandler.removeCallbacks(finishedScrolling);
			mHandler.postDelayed(finishedScrolling, 100); 
		}
		return super.onTouchEvent(me);
	}

	private Runnable finishedScrolling = new Runnable() {
		@Override
		public void run() {
			// A new touch inside the 100 ms skips this snap, and the next lift schedules another.
			if (!isDragging) {
				scrollToNearbyItem(true);
			}			
		}
	};

	/* For scrolling */
	private Point mLastTouch;

	/* GestureDetector interface for tap */
	@Override public boolean onDown(MotionEvent e) { return true; }
	@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
	@Override public void onLongPress(MotionEvent e) { }
	@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	@Override public void onShowPress(MotionEvent e) { }
	@Override public boolean onSingleTapUp(MotionEvent e) {

		if (mLastActionWasScroll) {
			removeCallbacks(autoScrollToItem);
		}

		// The tap is turned into content coordinates; the row flashes solid, then fades, is
		// scrolled to the centre and left as the only fully opaque row, and returning false leaves
		// the tap unconsumed.
		int y = (int)e.getY() + getScrollY();
		View v = getItemAtY(y);
		if (v != null) {
			highlightItem(v, true);
			mHighlightedItem = v;
			v.bringToFront();
			v.setBackgroundColor(0);

			scrollToItem(v);

			highlightItem(v, false);
			mHighlightedItem = null;

			for (View item : mItems) {
				((PickerItem)item).setAlpha(0.6f);
			}
			((PickerItem)v).setAlpha(1.0f);
		}
		mLastActionWasScroll = false;

		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int scrolly = t + this.getHeight() / 2;
		float _rowHeight = (int) ((mRowHeight/1.5f)*mDensity);
		int pad = (int) (getHeight()/2-_rowHeight/2.0f);

		// Fractional row position of the viewport centre; with row i centred it is about i + 0.5,
		// so row i is the floor and row i + 1 the ceiling.
		float index = (scrolly - pad) / (float) _rowHeight;

		for(View v : mItems)
			((PickerItem)v).setAlpha(0.6f);

		PickerItem upperView = (PickerItem)getItemAtIndex((int)Math.floor(index));
		PickerItem lowerView = (PickerItem)getItemAtIndex((int)Math.ceil(index));
		// With f the fractional part, rows get max(1.6 − f, 0.6) and max(0.6, f): at 2.5 row 2
		// gets 1.1, clamped to 1.0 by PickerItem, and row 3 gets 0.6; at 2.9 they become 0.7 and
		// 0.9.
		if(upperView != null && !mIsNA) upperView.setAlpha( Math.max((float)(1.6-(10*index)%10/10.0f), 0.6f) );
		if(lowerView != null && !mIsNA) lowerView.setAlpha( (float) (Math.max(0.6, (10*index)%10/10.0f)) );

		mHandler.removeCallbacks(finishedScrolling);
		mHandler.postDelayed(finishedScrolling, 100);
	}
	
	/**
	 * The overlay moves only for a row other than mHighlightedItem; it is centred on the row's
	 * vertical middle with half-height equal to the row's horizontal centre, so a row spanning x 0
	 * to 480 gets a box 480 tall. solid holds full opacity; otherwise it fades from 1 to 0 over
	 * 300 ms and stays hidden.
	 */
	private void highlightItem(View v, boolean solid) {
		if (mHighlightedItem != v) {
			mHighlightView.bringToFront();
			int top = (v.getTop() + v.getBottom()) / 2 - (v.getLeft() + v.getRight()) / 2;
			int bottom = (v.getTop() + v.getBottom()) / 2 + (v.getLeft() + v.getRight()) / 2;
			mHighlightView.layout(v.getLeft(), top, v.getRight(), bottom);
		}

		if (!solid) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(300);
			anim.setFillAfter(true);
			mHighlightView.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(0);
			anim.setFillAfter(true);
			mHighlightView.startAnimation(anim);
		}
	}
	
	/**
	 * With height 600 and row 100, pad is 250 and y 420 maps to index 1; y at or below 250, or at
	 * or past 250 + 100 × count, gives null.
	 */
	private View getItemAtY(int y) {
		int itemsSize = getItemCount();
		if (itemsSize > 0) {
			int height = getHeight();
			int _rowHeight = (int) ((mRowHeight/1.5f)*mDensity);
			int pad = height/2-_rowHeight/2;
			if (y > pad && y < (_rowHeight * itemsSize) + pad) {
				int idx = (y-pad) / _rowHeight;
				return getItemAtIndex(idx);
			}
		}
		return null;
	}

	public void scrollToItem(int index) {
		scrollToItem(getItemAtIndex(index));
	}

	/**
	 * Row i's top is row × i + pad, so scrolling to top − pad puts the row's middle on the
	 * viewport centre. The listener hears only of a target other than mCurrentItem, 300 ms later,
	 * and it gets whatever is current at that time.
	 */
	public void scrollToItem(View view, boolean animated) {
		int height = getHeight();
		int _rowHeight = (int) ((mRowHeight/1.5f)*mDensity);
		int pad = height/2-_rowHeight/2;
		if (animated) {
			this.smoothScrollTo(0, view.getTop() - pad);
		} else {
			this.scrollTo(0, view.getTop() - pad);
		}
		if (mCurrentItem != view) {
			mCurrentItem = view;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					__onItemChange();
				}
			}, 300);
		}
	}

	public void scrollToItem(View view) { 
		scrollToItem(view, true);
	}
	
	/**
	 * Ignored in the not-applicable state; otherwise lights the row at once and scrolls to it.
	 */
	public void selectItem(int index, boolean animated) {
		View item = getItemAtIndex(index);
		if (item != null && !mIsNA)  {
			((PickerItem)item).setAlpha(1.0f);
			scrollToItem(item, animated);
		}
	}

	public void selectItem(int index) {
		View item = getItemAtIndex(index);
		if (item != null && !mIsNA) {
			((PickerItem)item).setAlpha(1.0f);
			scrollToItem(item, false);
		}
	}
	
	/**
	 * Runs from the delayed post in scrollToItem; the index is -1 if mCurrentItem is null or has
	 * since been removed.
	 */
	private void __onItemChange() {
		int itemIndex = indexOfItem(mCurrentItem);

		for (View item : mItems) {
			((PickerItem)item).setAlpha(0.6f);
		}

		if (!mIsNA && mCurrentItem != null) ((PickerItem)mCurrentItem).setAlpha(1.0f);

		if (mListener != null) mListener.onItemSelected(this, itemIndex);
	}

	/**
	 * Only the upper bound is checked: an index at or past the end gives null, while a negative
	 * index makes ArrayList.get throw.
	 */
	public View getItemAtIndex(int index) {
		return index < mItems.size() ? mItems.get(index) : null;
	}

	public int indexOfItem(View item) {
		return mItems.indexOf(item);
	}

	public int getItemCount() { return mItems.size(); }

	/**
	 * The shared click listener lets a click snap the item to the centre; the first item added
	 * becomes current without a listener call.
	 */
	public void addItem(View item) {
		mItemsView.addView(item);
		mItems.add(item);
		item.setOnClickListener(onItemClicked);
		layout();
		if (mCurrentItem == null) mCurrentItem = item;
	}

	public void addItems(List<View> items) {

		for (View item : items) {
			mItemsView.addView(item);
			mItems.add(item);
			item.setOnClickListener(onItemClicked);
		}
		if (mCurrentItem == null && !items.isEmpty()) mCurrentItem = items.get(0);
		layout();
	}

	public void removeItem(View item) {
		removeItemAtIndex(indexOfItem(item));
	}	

	public void removeItemAtIndex(int index) {
		// removeItem passes -1 for a view not in the picker, which makes getItemAtIndex throw.
		View item = getItemAtIndex(index);
		mItemsView.removeViewInLayout(item);
		mItems.remove(index);

		layout();

		// A removed current row hands selection to the row that slid into its place, or to the new
		// last row, and scrollToItem then notifies the listener.
		if (mCurrentItem == item) {
			if (getItemCount() == 0)
				mCurrentItem = null;
			else if (getItemCount() == index) {
				scrollToItem(mItems.get(getItemCount() - 1));
			} else {
				scrollToItem(mItems.get(index));
			}
		}
	}

	public int getSelectedItemIndex() { return mCurrentItem == null ? -1 : indexOfItem(mCurrentItem); }
	public View getSelectedItem() { return mCurrentItem; }
	public List<View> getItems() { return mItems; }

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		layout();
	}
	
	/**
	 * Content height count × row + 2 × pad gives just the scroll range for the first and last rows
	 * to reach the centre: 5 rows of 248 in a 600-pixel view give pad 176 and height 1592. The
	 * final jump to mCurrentItem keeps the selection centred after size changes.
	 */
	private void layout() {
		// Re-layout every item

		int height = getHeight();
		int width = getWidth();

		int _rowHeight = (int) ((mRowHeight/1.5f)*mDensity);
		int pad = height/2-_rowHeight/2;
		int contentWidth = width;
		int contentHeight = getItemCount() * _rowHeight+2*pad;

		// Set view sizes
		mContentView.layout(
				0, 
				0, 
				contentWidth, 
				contentHeight);

		mItemsView.layout(0, 0, contentWidth, contentHeight);

		// Lay out individual items
		int s = getItemCount();
		for (int i = 0; i < s; i++) {
			View item = getItemAtIndex(i);
			item.layout(
					0, 
					_rowHeight * i+pad, 
					width, 
					(_rowHeight * i) + _rowHeight+pad);
		}

		if (mCurrentItem != null) {
			scrollToItem(mCurrentItem, false);
		}
	}

	private OnClickListener onItemClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			highlightItem(v, false);
			scrollToItem(v, true);
		}
	};
}
