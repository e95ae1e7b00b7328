package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Player;

/**
 * View holder for list/grid rows showing a Player for the round setup.  All it does is parse
 * and bind the view.
 */
public class PlayerViewHolder {
	
	/**
	 * The name text view.
	 */
	private TextView mNameTextView;
	
	/**
	 * The current player.
	 */
	private Player mPlayer;
	
	/**
	 * Called to parse the specified {@link View} and configure the view holder.
	 * @param view The view to parse.
	 */
	public void parse(View view) {
		// Get references to subviews.
		mNameTextView = (TextView) view.findViewById(R.id.Text);
	}
	
	/**
	 * Called to bind the specified data to the view holder.
	 * @param player The player to bind.
	 */
	public void bind(Player player) {
		// parse must have run on this holder first, or mNameTextView is still null.
		mNameTextView.setText(player.getDisplayName());
		mPlayer = player;
	}
	
	/**
	 * Returns the bound {@link Player}.
	 * @return The bound {@link Player}.
	 */
	public Player getPlayer() {
		// Null until bind has been called.
		return mPlayer;
	}

}
