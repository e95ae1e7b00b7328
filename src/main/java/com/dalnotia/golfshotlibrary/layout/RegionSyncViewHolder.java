package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Region;

/**
 * View holder for list/grid rows showing a Region.  All it does is parse and bind
 * the view.
 */
public class RegionSyncViewHolder {
	
	/**
	 * The name text view.
	 */
	private TextView mNameTextView;
	
	/**
	 * The arrow text view.
	 */
	private TextView mArrowTextView;
	
	/**
	 * The check box.
	 */
	private CheckBox mCheckBox;
	
	/**
	 * The current region.
	 */
	private Region mRegion;
	
	/**
	 * Called to parse the specified {@link View} and configure the view holder.
	 * @param view The view to parse.
	 */
	public void parse(View view) {
		// Get references to subviews.
		mNameTextView = (TextView) view.findViewById(R.id.NameTextView);
		mArrowTextView = (TextView) view.findViewById(R.id.ArrowTextView);
		mCheckBox = (CheckBox) view.findViewById(R.id.CheckBox);
	}
	
	/**
	 * Called to bind the specified data to the view holder.
	 * @param data The data.
	 */
	public void bind(Region data) {
		mNameTextView.setText(data.getName());
		// Regions with sub-regions show the arrow and hide the check box. Leaf regions do the
		// reverse, so exactly one of the two is visible.
		mArrowTextView.setVisibility(data.getHasSubRegions() ? View.VISIBLE : View.INVISIBLE);
		mCheckBox.setVisibility(data.getHasSubRegions() ? View.INVISIBLE : View.VISIBLE);
		// Tagging the check box with the region lets code that holds only the check box recover
		// its region.
		mCheckBox.setTag(data);
		// Only leaf regions update the checked state. A parent's hidden box keeps whatever state
		// it had before.
		if(!data.getHasSubRegions())
			mCheckBox.setChecked(data.getIsSynced());
		mRegion = data;
	}
	
	/**
	 * Returns the {@link CheckBox}.
	 * @return The {@link CheckBox}.
	 */
	public CheckBox getCheckBox() {
		return mCheckBox;
	}
	
	/**
	 * Returns the bound {@link Region}.
	 * @return The bound {@link Region}.
	 */
	public Region getData() {
		return mRegion;
	}

}
