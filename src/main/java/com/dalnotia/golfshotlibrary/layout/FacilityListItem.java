/*
 * Caches the name, city and distance TextViews of a facility row and fills them from a Facility,
 * keeping that facility for getFacility; parse must run on the row before bind.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Facility;

import java.text.NumberFormat;

public class FacilityListItem {

	private TextView mNameTextView;
	private TextView mCityTextView;
	private TextView mDistanceTextView;
	private Facility mFacility;
	
	public void parse(View layout) {
		mNameTextView = (TextView) layout.findViewById(R.id.NameTextView);
		mCityTextView = (TextView) layout.findViewById(R.id.CityTextView);
		mDistanceTextView = (TextView) layout.findViewById(R.id.DistanceTextView);
	}
	
	public void bind(Facility facility) {
		mNameTextView.setText(facility.getName());
		
		// Rows flagged fake show only the name, with city and distance hidden.
		if (facility.getFake() == true) {
			mDistanceTextView.setVisibility(View.GONE);
			mCityTextView.setVisibility(View.GONE);
		} else {
			mDistanceTextView.setVisibility(View.VISIBLE);
			mCityTextView.setVisibility(View.VISIBLE);
			
			// A negative distance blanks the text but leaves the view visible.
			if (facility.getDistance() < 0) {
				mDistanceTextView.setText("");
			} else {
				// Exactly one fraction digit in the default locale, so 2.345 shows as "2.3"
				// followed by a space and the unit.
				NumberFormat formater = NumberFormat.getInstance();
				formater.setMinimumFractionDigits(1);
				formater.setMaximumFractionDigits(1);
				mDistanceTextView.setText(formater.format(facility.getDistance()) + " " + facility.getDistanceUnit());
			}
			
			mCityTextView.setText(facility.getCity());
		}
		
		mFacility = facility;
	}

	public Facility getFacility() {
		return mFacility;
	}
}
