/*
 * Toggles the Twitter share choice on the round's share dialog, keeping the state in the button's
 * drawable-id tag. Clicking an active button deactivates it. An inactive one becomes active at
 * once when a stored session restores, and otherwise an authorization dialog opens whose listener
 * activates it on completion.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.TwitterAuthDialog;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import twitter4j.Twitter;

class TwitterShareClickListener implements View.OnClickListener {
	
	public void onClick(final View v) {
		ImageView twitterButton = (ImageView) Round.shareDialog.findViewById(R.id.ShareTwitterButton);
        if ((Integer) twitterButton.getTag() == R.drawable.share_twitter_active) {
        	twitterButton.setImageResource(R.drawable.share_twitter_deactive);
        	twitterButton.setTag(R.drawable.share_twitter_deactive);
        } else {
        	Twitter twitter = TwitterSessionStore.restore(v.getContext());
        	if(twitter != null) {
        		twitterButton.setImageResource(R.drawable.share_twitter_active);
                twitterButton.setTag(R.drawable.share_twitter_active);
        	} else {
        		String publicKey = ServerSettings.getSharedInstance(v.getContext()).getTwitterPublicKey();
                String secretKey = ServerSettings.getSharedInstance(v.getContext()).getTwitterSecretKey();
                
                
                // The authorization dialog is hosted by the current activity when one is known,
                // and by the application context otherwise.
                Context theContext = MenuHelper.getCurrentActivity();
                
                if (theContext == null) { theContext = GolfshotGPSApplication.getSharedApplication().getApplicationContext(); }
                TwitterAuthDialog twitterDialog = new TwitterAuthDialog(theContext, publicKey, secretKey, new TwitterAuthListener(this));

                twitterDialog.show();
        	}
        }
        
        // In the authorization case this sync runs before the dialog finishes, so the label shows
        // the inactive state until TwitterAuthListener syncs again.
        Round.syncShareButton();
	}
}
