/*
 * Collects a caption for a photo. The factory puts the starting caption and picture uid into the
 * intent. onCreate reads them back, fills the caption box and adds a Save button. Save returns the
 * trimmed caption and the same uid as the activity result, then closes the screen.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;

public class PhotoCaptionActivity extends BaseActivity {

	private Button mSaveButton;
	private EditText mEditTextCaption;
	
	private String mStartCaption;
	private String mPictureUid;
	
	/**
	 * Missing notes become an empty string, so the edit box starts blank instead of receiving
	 * null.
	 */
	public static Intent createIntent(Context context, RoundPicInfo photoInfo) {
		
		Intent intent = new Intent(context, PhotoCaptionActivity.class);
		
		String caption = photoInfo.getNotes();
		if(caption == null) caption="";
		
		intent.putExtra("caption", caption);
		intent.putExtra("pictureUid", photoInfo.getPictureUid());
		
		return intent;
	}	
	
	/**
	 * Variant with no photo: both the caption and the uid extras are empty strings.
	 */
	public static Intent createIntent(Context context) {
		
		Intent intent = new Intent(context, PhotoCaptionActivity.class);
		
		intent.putExtra("caption", "");
		intent.putExtra("pictureUid", "");
		
		return intent;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_caption);

        // Set the title and hide the Subtitle bar.
        setTitle(R.string.AddACaption);
        this.findViewById(R.id.Subtitle).setVisibility(View.GONE);
        
        // add button to the bottom of the activity
        this.addSingleButton(R.string.Save, this.onSave);
        
        // These keys must match the ones written by both createIntent methods.
        mStartCaption = this.getIntent().getStringExtra("caption");
        mPictureUid = this.getIntent().getStringExtra("pictureUid");
        
        bindScreen();	
	}
	
	private void bindScreen()
	{
		mEditTextCaption = (EditText)findViewById(R.id.CaptionEditText);
		
		mEditTextCaption.setFocusable(true);
		// Focus goes to the caption box, so the user can start typing at once.
		mEditTextCaption.requestFocus();
		
		mEditTextCaption.setText(mStartCaption);
	}
	
	private View.OnClickListener onSave = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			// Leading and trailing whitespace is removed, so a caption of only spaces comes back
			// as an empty string.
			String caption = mEditTextCaption.getText().toString().trim();
			
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("caption", caption);
			// The uid from the launch intent is echoed back unchanged; it is empty when the screen
			// was started through the no-argument factory.
			resultIntent.putExtra("pictureUid", mPictureUid);
			
			if(caption == null)
			{	
				setResult(Activity.RESULT_CANCELED, resultIntent);	
			}
			else
			{
				setResult(Activity.RESULT_OK, resultIntent);
			}
			
			finish();			
		}
	};
}
