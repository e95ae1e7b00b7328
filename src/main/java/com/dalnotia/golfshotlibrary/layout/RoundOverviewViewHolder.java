package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.RoundOverview;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * View holder for list/grid rows showing a RoundOverview.  All it does is parse and bind
 * the view.
 */
public class RoundOverviewViewHolder {
	
	/**
	 * Name text view.
	 */
	private TextView mFacilityNameTextView;
	
	/**
	 * Date text view.
	 */
	private TextView mDateTextView;
	
	/**
	 * Score text view.
	 */
	private TextView mScoreTextView;
	
	/**
	 * Course name text view.
	 */
	private TextView mCourseNameTextView;
	
	/**
	 * The current round overview.
	 */
	private RoundOverview mRoundOverview;
	
	/**
	 * Facility name margins as laid out before the placeholder row zeroed them.
	 */
	private int[] mFacilityNameMargins;
	
	/**
	 * Called to parse the specified {@link View} and configure the view holder.
	 * @param view The view to parse.
	 */
	public void parse(View view) {
		// Get references to subviews.
		mFacilityNameTextView = (TextView) view.findViewById(R.id.NameTextView);
		mDateTextView = (TextView) view.findViewById(R.id.DateTextView);
		mScoreTextView = (TextView) view.findViewById(R.id.ScoreTextView);
		mCourseNameTextView = (TextView) view.findViewById(R.id.CourseNameTextView);
	}
	
	/**
	 * Called to bind the specified data to the view holder.
	 * @param data The data.
	 */
	public void bind(RoundOverview data) {
		// A fake overview is the placeholder row for "no scorecards". Date and score become GONE,
		// so they take no space.
		if(data.getFakeOverview()) {
			ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) mFacilityNameTextView.getLayoutParams();
			if (mFacilityNameMargins == null) {
				mFacilityNameMargins = new int[] { layout.leftMargin, layout.topMargin, layout.rightMargin, layout.bottomMargin };
			}
			layout.setMargins(0, 0, 0, 0);
			mFacilityNameTextView.setLayoutParams(layout);
			
			mFacilityNameTextView.setText(R.string.NoScorecards);
			mDateTextView.setText("");
			mDateTextView.setVisibility(View.GONE);
			mScoreTextView.setText("");
			mScoreTextView.setVisibility(View.GONE);
			mRoundOverview = data;
			
			mCourseNameTextView.setText("");
		} else {
			if (mFacilityNameMargins != null) {
				ViewGroup.MarginLayoutParams layout = (ViewGroup.MarginLayoutParams) mFacilityNameTextView.getLayoutParams();
				layout.setMargins(mFacilityNameMargins[0], mFacilityNameMargins[1], mFacilityNameMargins[2], mFacilityNameMargins[3]);
				mFacilityNameTextView.setLayoutParams(layout);
			}
			mDateTextView.setVisibility(View.VISIBLE);
			mScoreTextView.setVisibility(View.VISIBLE);
			
			// Case-insensitive check: the course name is blanked when the facility name already
			// starts with it. An empty course name always matches, so it is always blanked.
			if (data.getFacilityName().toLowerCase().startsWith(data.getCourseName().toLowerCase())) {
				mCourseNameTextView.setText("");
			} else {
				mCourseNameTextView.setText((data.getCourseName()));
			}
		
			Date date = data.getDate();
			SimpleDateFormat dateFormat;
		    // Rounds from another year show the abbreviated month, day and year. Rounds from the
		    // current year show the full month name and day. Both use the default locale.
		    if (date.getYear() != new Date().getYear()) {
		      dateFormat = new SimpleDateFormat("MMM d, yyyy");
		    } else {
		      dateFormat = new SimpleDateFormat("MMMM d");
		    }

		    mFacilityNameTextView.setText(data.getFacilityName());
			mDateTextView.setText(dateFormat.format(date));
			mScoreTextView.setText(Integer.toString(data.getScore()));
			mRoundOverview = data;
		}
	}
	
	/**
	 * Returns the last bound overview, including the placeholder row.
	 */
	public RoundOverview getData() {
		return mRoundOverview;
	}
	
}
