package com.dalnotia.golfshotlibrary.layout;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for handicap entry. Besides digits it accepts what Handicap.parseHandicapString
 * reads: the decimal mark ('.' or ','), a leading '+' for a plus handicap and '-'.
 */
public class DigitsKeyListener extends NumberKeyListener {

	private static final char[] ACCEPTED_CHARS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '+', '-'
	};

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED_CHARS;
	}

	/**
	 * The phone class, because number keyboards usually offer no '+' key.
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_PHONE;
	}

}
