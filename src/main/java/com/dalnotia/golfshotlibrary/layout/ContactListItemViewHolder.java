/*
 * Holds two TextView references, for a contact's display name and email, that a caller sets and
 * reads back; nothing here looks up or fills views, so both stay null until their setters run.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.TextView;

public class ContactListItemViewHolder {

	private TextView mDisplayNameTextView;
	private TextView mEmailTextView;
	
	public TextView getDisplayNameTextView() {
		return mDisplayNameTextView;
	}
	public void setDisplayNameTextView(TextView displayNameTextView) {
		this.mDisplayNameTextView = displayNameTextView;
	}
	
	public TextView getEmailTextView() {
		return mEmailTextView;
	}
	public void setEmailTextView(TextView emailTextView) {
		this.mEmailTextView = emailTextView;
	}

}
