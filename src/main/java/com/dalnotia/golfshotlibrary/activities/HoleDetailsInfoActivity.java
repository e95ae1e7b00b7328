/*
 * Shows read-only details of the current hole as a list of simple preferences. The hole number
 * comes from Hole.findCurrent and the rest from a private SharedPreferences file: facility and
 * course as title and subtitle, plus hole statistics, tee name and whether handicap is used.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.models.Hole;

public	class	HoleDetailsInfoActivity	extends	BasePreferenceActivity	{

	/**
	 * Creates an intent that starts this activity
	 *
	 * @param context the running context
	 * @return Intent -  the intent to run
	 */	
	public static Intent createIntent(Context context)	{
		Intent	intent	=	new	Intent(context,	HoleDetailsInfoActivity.class);
		return	intent;
	}
	
	public	void	onCreate(Bundle	savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		// Mode 0 is Context.MODE_PRIVATE; keys missing from the file show as empty text or false.
		SharedPreferences	holeDetailsInfoPrefs	=	getSharedPreferences("Dalnotia_HoleDetailsInfo",	0);
		Hole	hole	=	Hole.findCurrent();
		
		setTitle(holeDetailsInfoPrefs.getString("FacilityName",	""));
		setSubtitle(holeDetailsInfoPrefs.getString("CourseName",	""));
	
		addSimplePreference(R.string.ThisHole).setSummary(Integer.toString(hole.getHoleNumber()));
		addSimplePreference(R.string.HoleDetails).setSummary(HoleStatHelper.getholeStatsInfo());
		addSimplePreference(R.string.Teebox).setSummary(holeDetailsInfoPrefs.getString("TeeName",	""));
		
		boolean	useHandicap	=	holeDetailsInfoPrefs.getBoolean("UseHandicap",	false);
		// The flag is shown as the literal words Yes or No, not as localised strings.
		addSimplePreference(R.string.UseHandicap).setSummary(useHandicap	?	"Yes"	:	"No");
	}
}
