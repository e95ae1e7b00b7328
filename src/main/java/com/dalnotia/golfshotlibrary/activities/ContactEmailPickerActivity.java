/*
 * Lets the user pick an email address from the device contacts and returns it to the calling
 * activity. onCreate queries the email data rows sorted by display name and copies each row into a
 * map keyed by the two constants below. It then hands the list to an ObjectListAdapter, with this
 * activity as the connector that fills each row. A tap on a row puts that row's address into the
 * result intent under "EmailAddress", sets RESULT_OK and finishes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.ContactListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactEmailPickerActivity extends BaseActivity implements
		IObjectListAdapterConnector<HashMap<Integer, String>, ContactListItemViewHolder> {
	
	/**
	 * These are the keys of each contact's HashMap: 1 holds the display name and 2 holds the email
	 * address.
	 */
	public static final int CONTACT_DISPLAY_NAME = 1;
	public static final int CONTACT_EMAIL = 2;
	
	private ObjectListAdapter<HashMap<Integer, String>, ContactListItemViewHolder> mAdapter;
	private ListView mListView;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ContactEmailPickerActivity.class);
		return intent;
	}
	
	/**
	 * The lint suppression covers the HashMap with Integer keys built below.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_email_picker);
		
		mListView = (ListView)findViewById(R.id.ContactsListView);
		
		String orderClause = ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME + " ASC";
		
		ArrayList<HashMap<Integer, String>> contacts = new ArrayList<HashMap<Integer,String>>();
		String[] projection = { ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME, ContactsContract.CommonDataKinds.Contactables.DATA };
		// Querying the Email content URI yields one row per address, so a contact with two
		// addresses appears twice, once per address.
		Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, orderClause);
		// This hands the cursor to the activity's lifecycle, so it is not closed explicitly here.
		startManagingCursor(cursor);
		
		// The column indexes are looked up once, outside the loop, and reused for every row.
		int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME);
		int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA);

		// Every row is copied into memory before the adapter is built; an empty result gives an
		// empty list.
		while(cursor.moveToNext()) {
			HashMap<Integer, String> contact = new HashMap<Integer, String>();
			contact.put(CONTACT_DISPLAY_NAME, cursor.getString(displayNameIndex));
			contact.put(CONTACT_EMAIL, cursor.getString(emailIndex));
			contacts.add(contact);
		}
		
		mAdapter = new ObjectListAdapter<HashMap<Integer, String>, ContactListItemViewHolder>(
				this,
				contacts,
				R.layout.contacts_list_item,
				this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClicked);
	}
	
	private AdapterView.OnItemClickListener onItemClicked = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItem returns the map for the tapped position, which needs a cast back to the row
			// type.
			HashMap<Integer, String> selectedContact = (HashMap<Integer, String>)mAdapter.getItem(position);
			
			// Put the email address into the intent
			Intent resultIntent = new Intent();
			// The caller reads the chosen address from the "EmailAddress" extra.
			resultIntent.putExtra("EmailAddress", selectedContact.get(CONTACT_EMAIL));
			
			// finish activity and return the email address
			ContactEmailPickerActivity.this.setResult(RESULT_OK, resultIntent);
	        ContactEmailPickerActivity.this.finish();
		}
	};

	@Override
	public ContactListItemViewHolder bindHolder(View view, HashMap<Integer, String> data,
			ContactListItemViewHolder viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new ContactListItemViewHolder();
			viewHolder.setDisplayNameTextView((TextView)view.findViewById(R.id.DisplayNameTextView));
			viewHolder.setEmailTextView((TextView)view.findViewById(R.id.EmailTextView));
		}
		
		viewHolder.getDisplayNameTextView().setText(data.get(CONTACT_DISPLAY_NAME));
		viewHolder.getEmailTextView().setText(data.get(CONTACT_EMAIL));
		
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(HashMap<Integer, String> item, CharSequence constraint) {
		// Filtering is not supported; every item is reported as not matching.
		return false;
	}

}
