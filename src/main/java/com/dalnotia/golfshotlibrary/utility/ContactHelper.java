package com.dalnotia.golfshotlibrary.utility;

/**
 * Name and email address of a contact picked from the device's address book. Either may be null
 * when the contact has none.
 */
public class ContactHelper {

	private String mDisplayName;
	private String mEmailAddress;

	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getEmailAddress() {
		return mEmailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.mEmailAddress = emailAddress;
	}

}
