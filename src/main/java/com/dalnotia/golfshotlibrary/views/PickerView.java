/*
 * Lays out a horizontally scrolling row of picker columns (PickerComponent) with addComponent.
 * Each column gets a black square behind it, drawn by Underlay, and a bordered frame plus an
 * optional title drawn over it by Overlay. The first addComponent call looks up the inner
 * LinearLayout and the RelativeLayout by id, so the view's child layout must already hold both ids
 * by then. Every item method takes a column index into mComponents and forwards the call to that
 * column. Columns report selections back through onItemSelected, which passes them to the
 * PickerViewListener as column and item indices. Both drawing layers walk mComponents in the same
 * order and with the same spacing as the LinearLayout, so they stay aligned with the columns.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnotia.golfshot.R;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends HorizontalScrollView implements PickerComponentListener {
	public static final float ROW_HEIGHT = 140f;
	private static final float SPLITTER_WIDTH = 18;
	/**
	 * Not final: assigning it changes the column width for every PickerView, both for columns
	 * added afterwards and for the frames drawn by Overlay and Underlay.
	 */
	public static float COMPONENT_WIDTH = 110; 
	
	private Context mContext = null;
	private ArrayList<PickerComponent> mComponents = new ArrayList<PickerComponent>();
	private LinearLayout mInnerLayout;
	private PickerViewListener mListener;
	private Overlay mOverlay = null;
	private GestureDetector mGestureDetector;
	private float mDensity;
	/**
	 * Stays at ROW_HEIGHT truncated to int and is handed to each new column without density
	 * scaling.
	 */
	private int mRowHeight;
	private Underlay mUnderlay = null;
	
	public PickerView(Context context) {
		super(context);
		initialize(context);
	}
	
	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.mGestureDetector = new GestureDetector( new ScrollDetector() );
		this.mContext = context;
		this.setBackgroundColor(this.getResources().getColor(R.color.pref_background));
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mRowHeight = (int)ROW_HEIGHT;
		mOverlay = null;
		mUnderlay = null;
	}
	
	public PickerComponent addComponent() {
		
		// Get reference to the inner view
		if (mInnerLayout == null)
			mInnerLayout = (LinearLayout)this.findViewById(R.id.ScorePickerInnerView);
		
		// The underlay is raised first and the inner layout after it, so the black squares stay
		// below the columns; the overlay, added and raised next, ends up above both.
		if (mUnderlay == null) {
			mUnderlay = new Underlay(mContext);
			RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.InputPickerRelativeLayout);
			layout.addView(mUnderlay);
			mUnderlay.bringToFront();
			mInnerLayout.bringToFront();
		}
		if (this.mOverlay == null) {
			this.mOverlay = new Overlay(mContext);
			RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.InputPickerRelativeLayout);
			layout.addView(this.mOverlay);
			mOverlay.bringToFront();
		}
		PickerComponent component = new PickerComponent(this.mContext);
		component.setRowHeight(mRowHeight);
		component.setListener(this);
		
		// Set the specific layout parameters
		int width = (int)((COMPONENT_WIDTH / 1.5f) * mDensity);
		// Dips are divided by 1.5 before scaling by density: at density 2 the width is 110 / 1.5 *
		// 2 = 146 px after truncation and the left margin is 18 / 1.5 * 2 = 24 px, the same
		// formula Overlay and Underlay use, kept there as floats.
		int margin = (int)(SPLITTER_WIDTH / 1.5f * mDensity);
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParameters.setMargins(margin, 0, 0, 0);
		this.mInnerLayout.addView(component, layoutParameters);
		this.mComponents.add(component);
		return component;
	}
	
	public PickerComponent addComponent(String title) {
		PickerComponent component = this.addComponent();
		component.setTitle(title);
		return component;
	}
	
	public PickerViewListener getListener() {
		return mListener;
	}
	
	public void setListener(PickerViewListener value) {
		this.mListener = value;
	}
	
	/**
	 * Only detaches the columns from the inner layout; the underlay and overlay stay in place but
	 * draw nothing while the list is empty. If no column was ever added the loop does not run, so
	 * the still-null mInnerLayout is never touched.
	 */
	public void removeAllComponents() {
		for (int i=0; i < this.mComponents.size(); i++) {
			PickerComponent component = this.mComponents.get(i);
			mInnerLayout.removeView(component);
		}
		this.mComponents = new ArrayList<PickerComponent>();
	}
	
	public void removeAllItemsFromComponent(int componentIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.removeAllItems();
	}
	
	@Override
	public void onItemSelected(PickerComponent component, int itemIndex) {
		if (mListener != null) {
			this.mListener.onItemSelected(this, this.mComponents.indexOf(component), itemIndex);
		}
	}
	
	public int getComponentCount() {
		return this.mComponents.size();
	}
	
	/**
	 * Like the other index-based methods here, an index outside 0 to getComponentCount() - 1
	 * throws from ArrayList.get.
	 */
	public int getItemCount(int componentIndex) {
		return this.mComponents.get(componentIndex).getItemCount();
	}
	
	public void addItem(int componentIndex, View item) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.addItem(item);
	}
	
	public void addItems(int componentIndex, List<View> items) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.addItems(items);		
	}
	
	public void removeItem(int componentIndex, int itemIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.removeItemAtIndex(itemIndex);
	}
	
	public void selectItem(int componentIndex, int itemIndex, boolean animated) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.selectItem(itemIndex, animated);
	}
	
	public void selectItem(int componentIndex, int itemIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.selectItem(itemIndex, false);
	}
	
	public int getSelectedItemIndex(int componentIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		return component.getSelectedItemIndex();
	}
	
	public View getSelectedItem(int componentIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		return component.getSelectedItem();
	}
	
	public void setComponentNA(int componentIndex, boolean value) {
		PickerComponent component = this.mComponents.get(componentIndex);
		component.setNA(value);		
	}	
	
	public List<View> getItems(int componentIndex) {
		PickerComponent component = this.mComponents.get(componentIndex);
		return component.getItems();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because of &&, the gesture detector only sees events the scroll view already wants to
		// intercept, and val is true only when the detector also reports a mostly horizontal
		// scroll; every column then snaps, animated, to its nearest item.
		boolean val = super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
		if (val)
			for (PickerComponent component : mComponents) {
				component.scrollToNearbyItem(true);
		    }	
		
		return val;
	}
	
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
    	super.onLayout(changed, l, t, r, b);
        // Both layers span the inner layout's full width rather than just the visible area, so the
        // frames scroll with the columns. Before the first addComponent both are still null and
        // are skipped.
        if (mUnderlay != null)
        	mUnderlay.layout(0, 0, mInnerLayout.getWidth(),  this.getHeight());
        if (mOverlay != null)
        	mOverlay.layout(0, 0, mInnerLayout.getWidth(),  this.getHeight());
    }
    
    
	class  ScrollDetector  extends GestureDetector.SimpleOnGestureListener 
	{
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	        // Counts as horizontal only when the x distance beats the y distance: distanceX 10
	        // with distanceY 4 gives true, while equal distances give false.
	        if (Math.abs(distanceX) > Math.abs(distanceY))
	            return true;
	        return false;
	    }

	}
	
	class Overlay extends View {

		Paint textPaint = new Paint();
		Paint paint = new Paint();
		
		public Overlay(Context context) {
			super(context);
		}

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);   
	        
	        // Each frame is a square componentWidth on a side, centred vertically: at density 2
	        // with a 300 px tall layer, componentWidth is 146.67 px, the square spans y 76.67 to
	        // 223.33, and columns start at x 24, 194.67 and so on.
	        float yy = getHeight();
	    	float componentSplitWidth = SPLITTER_WIDTH / 1.5f * PickerView.this.mDensity;
	    	float xx = componentSplitWidth;
	    	for (int i=0; i < PickerView.this.mComponents.size(); i++) {

	    		float componentWidth = (COMPONENT_WIDTH / 1.5f) * PickerView.this.mDensity;
	    		PickerComponent component = PickerView.this.mComponents.get(i);
	    		// Columns with an empty title draw only the border.
	    		if (component.getTitle().length() > 0) {
	    			textPaint.setAntiAlias(true);
	    			textPaint.setColor(0xFF45A5D6);
	    			float fontSize = 16f * PickerView.this.mDensity;
	    			textPaint.setTextSize(fontSize);
	    			textPaint.setTypeface(Typeface.DEFAULT);
	    			textPaint.setTextAlign(Paint.Align.CENTER);
	    			float offset = xx + (componentWidth / 2);
	    			// The title's baseline sits 8 dp above the top of the square, and the title is
	    			// centred over the column.
	    			float top = ((yy / 2) - (componentWidth / 2)) - (8f * PickerView.this.mDensity);
	    			canvas.drawText(component.getTitle(), offset, top , textPaint);
	    		}
	    		
	    		// Draw the border
	    		paint.setStyle(Paint.Style.STROKE);
	    		paint.setColor(0xFF007DBA);
	    		paint.setStrokeWidth(2.0f * PickerView.this.mDensity);
	    		canvas.drawRect(xx, ((yy / 2) - (componentWidth / 2)), xx + componentWidth, (componentWidth / 2) + (yy / 2), paint);	
	    		xx += componentWidth + componentSplitWidth;
	    	}
	    }
	}
	
	class Underlay extends View {
		
		Paint paint = new Paint();
				
		public Underlay(Context context) {
			super(context);
		}

	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);   
	        
	        float yy = getHeight();
	    	float componentSplitWidth = SPLITTER_WIDTH / 1.5f * PickerView.this.mDensity;
	    	// Uses the same start offset and step as Overlay, so each black square lies exactly
	    	// under its frame.
	    	float xx = componentSplitWidth;
	    	for (int i=0; i < PickerView.this.mComponents.size(); i++) {

	    		float componentWidth = (COMPONENT_WIDTH / 1.5f) * PickerView.this.mDensity;

	    		// Draw the component backgrounds
	    		paint.setStyle(Paint.Style.FILL);
	    		paint.setColor(0xFF000000);
	    		canvas.drawRect(xx, ((yy / 2) - (componentWidth / 2)), xx + componentWidth, (componentWidth / 2) + (yy / 2), paint);	
	    		xx += componentWidth + componentSplitWidth;
	    	}
	    }
	}	
}
