/*
 * Caches the name, hole-count and selected-marker TextViews of a course list row and fills them
 * from a CourseOverview. parse must run on the inflated row before bind, because bind writes to
 * the fields parse sets. bind also keeps the overview so getCourseOverview can return this row's
 * course.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.CourseOverview;

public class CourseItemListItemViewHolder {

	private TextView mNameTextView;
	private TextView mHoleCountTextView;
	private TextView mSelectedTextView;
	private CourseOverview mCourseOverview;
	
	public void parse(View layout) {
		mNameTextView = (TextView) layout.findViewById(R.id.NameTextView);
		mHoleCountTextView = (TextView) layout.findViewById(R.id.HoleCountTextView);
		mSelectedTextView = (TextView) layout.findViewById(R.id.SelectedTextView);
	}
	
	public void bind(CourseOverview courseOverview, boolean isSelected) {
		mNameTextView.setText(courseOverview.getName());
		mHoleCountTextView.setText(courseOverview.getHoleCount() + " " + Core.string(R.string.Holes));
		
		// A selected row shows the selected marker in place of the hole count, so the two are
		// never visible together.
		mHoleCountTextView.setVisibility(isSelected? View.GONE : View.VISIBLE);
		mSelectedTextView.setVisibility(isSelected? View.VISIBLE : View.GONE);
		
		mCourseOverview = courseOverview;
	}

	public CourseOverview getCourseOverview() {
		return mCourseOverview;
	}
}
