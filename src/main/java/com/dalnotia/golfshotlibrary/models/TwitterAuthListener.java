/*
 * Receives the result of the Twitter authorization dialog opened by TwitterShareClickListener.
 * Only completion has an effect: it marks the share dialog's Twitter button active through its
 * image and drawable-id tag, then refreshes the share button. Error and cancel leave the button
 * inactive.
 */
package com.dalnotia.golfshotlibrary.models;

import android.net.Uri;
import android.widget.ImageView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.TwitterAuthDialog;
import com.dalnotia.golfshotlibrary.utility.TwitterDialogError;

import twitter4j.TwitterException;

class TwitterAuthListener implements TwitterAuthDialog.TwitterDialogListener 
{
	final TwitterShareClickListener outer;
	
	TwitterAuthListener(TwitterShareClickListener o)
	{
		outer = o;
	}
	
	public void onComplete(Uri values) 
	{
        ImageView twitterButton = (ImageView) Round.shareDialog.findViewById(R.id.ShareTwitterButton);
        twitterButton.setImageResource(R.drawable.share_twitter_active);
        twitterButton.setTag(R.drawable.share_twitter_active);
        
        Round.syncShareButton();
	}

	@Override
	public void onError(TwitterDialogError e) 
	{
		
	}

	@Override
	public void onCancel() 
	{
		
	}

	@Override
	public void onTwitterkError(TwitterException e) 
	{
		
	}
}
