/*
 * Toggles the Facebook share choice on the round's share dialog. The choice is stored as the
 * button's drawable-id tag, which Round.syncShareButton and Round's share saving read. Clicking an
 * active button turns it off. An inactive one becomes active at once when the Facebook session is
 * valid, and otherwise starts authorization, whose listener marks it active on completion.
 */
package com.dalnotia.golfshotlibrary.models;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.utility.FacebookWrapper;

class FacebookShareClickListener implements View.OnClickListener 
{
	
	public void onClick(View v) 
	{
		ImageView facebookButton = (ImageView) Round.shareDialog.findViewById(R.id.ShareFacebookButton);
        if ((Integer) facebookButton.getTag() == R.drawable.share_facebook_active) {
        	facebookButton.setImageResource(R.drawable.share_facebook_deactive);
        	facebookButton.setTag(R.drawable.share_facebook_deactive);
        } else {
        	Facebook facebook = FacebookWrapper.getFacebook();
            if(facebook.isSessionValid()){
            	facebookButton.setImageResource(R.drawable.share_facebook_active);
                facebookButton.setTag(R.drawable.share_facebook_active);
            }
            else {
            	MenuHelper.getCurrentActivity();
            	
            	 Activity theActivity = Round.shareDialog.getOwnerActivity();
            	 // The owner activity set in Round.showShareDialog hosts the authorization. The
            	 // button stays inactive until FacebookAuthListener.onComplete runs, so the sync
            	 // below still sees it off.
            	 facebook.authorize(theActivity, new String[] {"email", "publish_stream", "publish_actions"}, new FacebookAuthListener(this));
            }
        }
        
        Round.syncShareButton();
    }
}
