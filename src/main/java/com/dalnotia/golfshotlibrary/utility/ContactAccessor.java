package com.dalnotia.golfshotlibrary.utility;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Picks a contact from the device's address book and reads its name and email address.
 */
public class ContactAccessor {

	private static ContactAccessor sInstance = null;

	public static ContactAccessor getInstance() {
		if (sInstance == null) {
			sInstance = new ContactAccessor();
		}
		return sInstance;
	}

	/**
	 * The intent that lets the user pick one contact. Its result's data is the contact's URI, to
	 * pass to loadContact.
	 */
	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}

	/**
	 * Reads the contact's display name and its first email address. Queries the content resolver,
	 * so it belongs on a background thread. Never null: a contact that is not found gives a
	 * helper with both values null.
	 */
	public ContactHelper loadContact(ContentResolver contentResolver, Uri contactUri) {
		ContactHelper contactInfo = new ContactHelper();
		long contactId = -1;

		Cursor cursor = contentResolver.query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					contactId = cursor.getLong(0);
					contactInfo.setDisplayName(cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}

		if (contactId != -1) {
			cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS },
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
					new String[] { Long.toString(contactId) },
					null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						contactInfo.setEmailAddress(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
			}
		}

		return contactInfo;
	}

}
