package com.dalnotia.golfshotlibrary.views;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Date picker dialog that refuses dates after a given day.
 */
public class BoundDatePickerDialog extends DatePickerDialog {

	public BoundDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

	/**
	 * Makes the given day the latest one the picker offers. The month is zero-based, as in
	 * Calendar.
	 */
	public void setMaxDate(int year, int monthOfYear, int dayOfMonth) {
		// The end of that day, so the day itself stays selectable whatever the time of day.
		Calendar maxDate = Calendar.getInstance();
		maxDate.clear();
		maxDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
		maxDate.set(Calendar.MILLISECOND, 999);
		getDatePicker().setMaxDate(maxDate.getTimeInMillis());
	}

}
