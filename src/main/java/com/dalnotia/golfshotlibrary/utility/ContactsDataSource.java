package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dalnotia.golfshotlibrary.models.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads players from the device's address book (ContactsContract). A contact's id becomes the
 * player's device id; its structured name gives the first and last name, and its first email
 * address the email. The players are not saved.
 */
public class ContactsDataSource {

	private static final String[] PROJECTION = new String[] {
		ContactsContract.Data.CONTACT_ID,
		ContactsContract.Data.MIMETYPE,
		ContactsContract.Data.DATA1,
		ContactsContract.Data.DATA2,
		ContactsContract.Data.DATA3
	};

	private static final String MIMETYPE_SELECTION = ContactsContract.Data.MIMETYPE + " IN (?, ?)";

	/**
	 * The player for the contact with this id, or null when there is no such contact.
	 */
	public Player findSystemPlayerForDeviceContact(Context ctx, String deviceId) {
		List<Player> players = query(ctx,
				MIMETYPE_SELECTION + " AND " + ContactsContract.Data.CONTACT_ID + "=?",
				new String[] {
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
					deviceId
				});
		return players.isEmpty() ? null : players.get(0);
	}

	/**
	 * One player per contact, in contact id order.
	 */
	public List<Player> findContacts(Context ctx) {
		return query(ctx, MIMETYPE_SELECTION, new String[] {
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
			});
	}

	private List<Player> query(Context ctx, String selection, String[] selectionArgs) {
		LinkedHashMap<String, Player> players = new LinkedHashMap<String, Player>();

		Cursor cursor = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				PROJECTION, selection, selectionArgs, ContactsContract.Data.CONTACT_ID);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String contactId = cursor.getString(0);
					String mimeType = cursor.getString(1);

					Player player = players.get(contactId);
					if (player == null) {
						player = new Player(contactId);
						players.put(contactId, player);
					}

					if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
						// DATA1 is the display name, DATA2 the given name and DATA3 the family name.
						String givenName = nonNull(cursor.getString(3));
						String familyName = nonNull(cursor.getString(4));
						if (givenName.length() == 0 && familyName.length() == 0) {
							// A contact with only a display name gets it as the first name.
							givenName = nonNull(cursor.getString(2));
						}
						player.setFirstName(givenName);
						player.setLastName(familyName);
					} else if (player.getEmail().length() == 0) {
						// DATA1 is the address; the first one found is kept.
						player.setEmail(nonNull(cursor.getString(2)));
					}
				}
			} finally {
				cursor.close();
			}
		}

		return new ArrayList<Player>(players.values());
	}

	private static String nonNull(String value) {
		return (value == null) ? "" : value;
	}

}
