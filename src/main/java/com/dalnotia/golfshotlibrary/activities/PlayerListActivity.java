/*
 * Lets the user choose a golfer to add in one of three ways: from a filterable list of recent
 * players, from the system contact picker, or as a blank entry. Every path ends in
 * PlayerSelectActivity. A tapped recent player is passed as a Player, a picked contact's name and
 * email are loaded off the UI thread and passed as extras, and Add Player passes null. The
 * activity also acts as the list adapter's connector, binding rows and matching filter text, and
 * as the TextWatcher that feeds the search box into the adapter's filter. mShowRecent decides
 * whether bindScreen rebuilds the list.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.PlayerViewHolder;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.utility.ContactAccessor;
import com.dalnotia.golfshotlibrary.utility.ContactHelper;

import java.util.List;
import java.util.Locale;

public class PlayerListActivity extends BaseActivity implements
		TextWatcher,
		IObjectListAdapterConnector<Player, PlayerViewHolder> {

	/**
	 * Only this request code is handled in onActivityResult.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;

	/**
	 * Cleared by the Contacts button, so the onResume that follows the contact picker does not
	 * rebuild the list; set again by the Recent button.
	 */
	private boolean mShowRecent = true;
	private final ContactAccessor mContactAccessor = ContactAccessor.getInstance();

	private EditText mFilterEditText;
	private ListView mContactsListView;
	private Button mRecentButton;
	private Button mContactsButton;
	private Button mAddPlayerButton;
	private ObjectListAdapter<Player, PlayerViewHolder> mAdapter;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, PlayerListActivity.class);
		return intent;
	}

    int sdk;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_list);

		setTitle(R.string.AddGolfer);
		setSubtitle(null);

		mContactsListView = (ListView)findViewById(R.id.ContactsListView);
		mFilterEditText = (EditText)findViewById(R.id.SearchBarText);

		mRecentButton = (Button)findViewById(R.id.RecentButton);
		mContactsButton = (Button)findViewById(R.id.ContactsButton);
		mAddPlayerButton = (Button)findViewById(R.id.AddPlayerButton);

		mRecentButton.setOnClickListener(onRecentClicked);
		mContactsButton.setOnClickListener(onContactsClicked);
		mAddPlayerButton.setOnClickListener(onAddPlayerClicked);
		mFilterEditText.addTextChangedListener(this);


        sdk = Integer.valueOf(Build.VERSION.SDK);

        // onResume runs right after onCreate, so the list is bound again there as well.
        bindScreen();

        DisplayMetrics dm =  getResources().getDisplayMetrics();
        // Holds in either orientation; for example, 800x1280 or 1280x800 qualifies, while 720x1280
        // fails both tests and keeps the default size.
        if((dm.heightPixels > 760 && dm.widthPixels > 1160) || (dm.heightPixels  > 1160 && dm.widthPixels > 760)) {
            mRecentButton.setTextSize(25);
            mContactsButton.setTextSize(25);
            mAddPlayerButton.setTextSize(25);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
        EventLog.logPageView(this.getClass());
		bindScreen();
	}

	/**
	 * A new adapter is built each time, and the current search text is reapplied so a typed filter
	 * survives a rebind.
	 */
	private void bindScreen() {
		if (mShowRecent) {
			List<Player> data = Player.findRecent();
			mRecentButton.setBackgroundResource(R.drawable.scorecard_button_active);
			mContactsButton.setBackgroundResource(R.drawable.scorecard_button);
			mAdapter = new ObjectListAdapter<Player, PlayerViewHolder>(this, data, R.layout.simple_list_item, this);
			mContactsListView.setAdapter(mAdapter);
			mAdapter.getFilter().filter(mFilterEditText.getText());
		}
	}

	private View.OnClickListener onItemClicked = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// The tag is the holder stored by bindHolder.
			PlayerViewHolder viewHolder = (PlayerViewHolder)view.getTag();
			Player player = viewHolder.getPlayer();
			Intent intent = PlayerSelectActivity.createIntent(getApplicationContext(), player);
			// onActivityResult ignores request code 0, so nothing happens with the result of this
			// selection.
			startActivityForResult(intent, 0);
		}
	};

	/**
	 * Recent button handler.
	 */
	private View.OnClickListener onRecentClicked = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			mShowRecent = true;
			bindScreen();
		}
	};

	/**
	 * Contacts button handler.
	 */
	private View.OnClickListener onContactsClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			mShowRecent = false;
			// The picked contact comes back through onActivityResult under PICK_CONTACT_REQUEST.
			startActivityForResult(mContactAccessor.getPickContactIntent(), PICK_CONTACT_REQUEST);
		}
	};

	private View.OnClickListener onAddPlayerClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View arg0) {
			Intent intent = PlayerSelectActivity.createIntent(getApplicationContext(), null);
			startActivity(intent);
		}
	};

	@Override
	public PlayerViewHolder bindHolder(final View view, final Player data, PlayerViewHolder viewHolder, final int position) {
		if (viewHolder == null) {
			viewHolder = new PlayerViewHolder();
			viewHolder.parse(view);
			view.setOnClickListener(onItemClicked);
		}
		viewHolder.bind(data);
		view.setTag(viewHolder);
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(Player item, CharSequence constraint) {
		// Case-insensitive substring match in the default locale, so "smi" matches "John Smith"
		// and an empty constraint matches every player.
		return item.getDisplayName().toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()));
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Do nothing
	}


	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		// Do nothing
	}


	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Guards against text events that arrive before bindScreen has created an adapter.
		if (mAdapter != null) {
			mAdapter.getFilter().filter(s);
		}
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Other request codes, including the 0 used for recent players, fall through without
		// action.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				loadContactInfo(data.getData());
			}
		}
	}

	private void loadContactInfo(final Uri contactUri) {
		AsyncTask<Uri, Void, ContactHelper> task = new AsyncTask<Uri, Void, ContactHelper>() {

			@Override
			protected ContactHelper doInBackground(final Uri... uris) {
				return mContactAccessor.loadContact(getContentResolver(), uris[0]);
			}

			@Override
			protected void onPostExecute(final ContactHelper result) {
				bindView(result);
			}
		};

		task.execute(new Uri[] {
				contactUri
				});
	}

	protected void bindView(final ContactHelper contactInfo) {
		Intent intent = PlayerSelectActivity.createIntent(getApplicationContext(), null);
		// Passes the contact's name and email under fully qualified extra keys, with no Player
		// object, just as the blank Add Player path does.
		intent.putExtra("com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.Name", contactInfo.getDisplayName());
		intent.putExtra("com.dalnotia.golfshotlibrary.activities.PlayerSelectActivity.Email", contactInfo.getEmailAddress());
		startActivity(intent);
	}

}
