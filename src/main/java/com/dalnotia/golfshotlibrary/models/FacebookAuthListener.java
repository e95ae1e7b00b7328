package com.dalnotia.golfshotlibrary.models;

import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.FacebookSessionStore;
import com.dalnotia.golfshotlibrary.utility.FacebookWrapper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

/**
 * Handles the Facebook authorize flow started from the share dialog. Only success changes state;
 * error and cancel leave the toggle off.
 */
class FacebookAuthListener implements Facebook.DialogListener 
{
	final FacebookShareClickListener outer;
	
	FacebookAuthListener(FacebookShareClickListener o)
	{
		outer = o;
	}
	
    /**
     * Called when an error prevents the Facebook Dialog from
     * successfully completing.
     */
    public void onFacebookError(FacebookError e)
    {
    }

    /**
     * Called when a Facebook call fails with an error.
     */
    public void onError(DialogError e) 
    {
    }

    /**
     * Called when the dialog has completed successfully.
     * Store the credentials and mark Facebook sharing as active.
     */
    public void onComplete(Bundle values) 
    {
    	Facebook facebook = FacebookWrapper.getFacebook();
        // The session is persisted before the toggle is turned on, so the share dialog and
        // saveShareInfo see a valid session.
        FacebookSessionStore.save(facebook, GolfshotGPSApplication.getSharedApplication().getApplicationContext());
        
        // Depends on Round.shareDialog still being the dialog that started authorization.
        ImageView facebookButton = (ImageView) Round.shareDialog.findViewById(R.id.ShareFacebookButton);
        facebookButton.setImageResource(R.drawable.share_facebook_active);
        facebookButton.setTag(R.drawable.share_facebook_active);
        
        Round.syncShareButton();
        
    }

    /**
     * Called when the Facebook dialog is cancelled.
     */
    public void onCancel()
    {
    }
}
