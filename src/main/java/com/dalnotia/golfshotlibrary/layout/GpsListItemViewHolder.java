/*
 * Holds the views of a GPS list row (name and distance text, an image, a background layout and an
 * extra-space layout) as references the caller sets and reads; nothing here looks up or fills
 * views, so each getter returns null until its setter runs.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GpsListItemViewHolder {

	private TextView mName;
	private TextView mDistance;
	private ImageView mImageView;
	private RelativeLayout mBackgroundLayout;
	private RelativeLayout mExtraSpace;
	
	public TextView getName() {
		return mName;
	}
	public void setName(TextView name) {
		this.mName = name;
	}
	
	public TextView getDistance() {
		return mDistance;
	}
	public void setDistance(TextView distance) {
		this.mDistance = distance;
	}
	
	public ImageView getImageView() {
		return mImageView;
	}
	public void setImageView(ImageView imageView) {
		this.mImageView = imageView;
	}
	
	public void setBackgroundLayout(RelativeLayout layout) {
		this.mBackgroundLayout = layout;
	}
	public RelativeLayout getBackgroundLayout() {
		return this.mBackgroundLayout;
	}
	
	public void setExtraSpace(RelativeLayout extraSpace) {
		this.mExtraSpace = extraSpace;
	}
	
	public RelativeLayout getExtraSpace() {
		return this.mExtraSpace;
	}
}
