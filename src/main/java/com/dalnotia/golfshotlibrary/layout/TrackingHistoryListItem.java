package com.dalnotia.golfshotlibrary.layout;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Create a {@link TrackingHistoryListItem} that compartmentalizes all the various
 * views used to render a hole's information.
 */
public class TrackingHistoryListItem {
	
	// Object properties.
	private TextView mHole;
	/**
	 * All five references start null. Nothing here finds or inflates views, so the row builder
	 * must set each one before its getter is used.
	 */
	private TextView mNoteText;
	private LinearLayout mShotsLayout;
	private LinearLayout mPhotosLayout;
	private LinearLayout mTakeNewPhotoLayout;	

	/**
	 * Returns the hole
	 */
	public TextView getHole() {
		return mHole;
	}

	/**
	 * Assigns the hole
	 */
	public void setHole(TextView value) {
		this.mHole = value;
	}

	/**
	 * Returns the note text
	 */
	public TextView getNoteText() {
		return mNoteText;
	}

	/**
	 * Assigns the note text
	 */
	public void setNoteText(TextView value) {
		this.mNoteText = value;
	}
	
	/**
	 * Returns the shots linear layout
	 */
	public LinearLayout getShotsLayout() {
		return mShotsLayout;
	}
	
	/**
	 * Assigns the shots linear layout
	 */
	public void setShotsLayout(LinearLayout value) {
		// Setters keep only the reference; this class never adds or removes children of these
		// layouts.
		this.mShotsLayout = value;
	}
	
	/**
	 * Returns the photos linear layout
	 */
	public LinearLayout getPhotosLayout() {
		return mPhotosLayout;
	}
	
	/**
	 * Assigns the photos linear layout
	 */
	public void setPhotosLayout(LinearLayout value) {
		this.mPhotosLayout = value;
	}
	
	/**
	 * Returns the take new photo linear layout
	 */
	public LinearLayout getTakeNewPhotoLayout() {
		return mTakeNewPhotoLayout;
	}
	
	/**
	 * Assigns the take new photo linear layout
	 */
	public void setTakeNewPhotoLayout(LinearLayout value) {
		this.mTakeNewPhotoLayout = value;
	}	
	
}
