package com.dalnotia.golfshotlibrary.layout;

import android.widget.TextView;

/**
 * Plain holder for a row made of a single text view; it does no lookup itself.
 */
public class SimpleListItemViewHolder {

	private TextView mTextView;

	public TextView getTextView() {
		return mTextView;
	}
	public void setTextView(TextView textView) {
		this.mTextView = textView;
	}

}
