/*
 * Formats the current hole's number, par, handicap and distance for display. bindHoleStatsInfo
 * looks up the row's views, reads Hole.findCurrent and the given player's HoleStats, then sets the
 * text and a par-based background. bindHoleNumber splits the hole number across one or two
 * TextViews. The two string builders read player 0's stats and return one-line summaries, the
 * abbreviated one cutting the unit to its first letter.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.L;

public class HoleStatHelper {

	public static void bindHoleStatsInfo(View layout, int playerIndex) {
		
		FrameLayout frameLayout0 = (FrameLayout)layout.findViewById(R.id.HoleFrameLayout);
		
				
		TextView textView0 = (TextView)layout.findViewById(R.id.HoleNumberTextView0);
		TextView textView1 = (TextView)layout.findViewById(R.id.HoleNumberTextView1);
		TextView textView2 = (TextView)layout.findViewById(R.id.HoleNumberTextView2);
		TextView textView3 = (TextView)layout.findViewById(R.id.ParAndHandicapTextView);
		TextView textView4 = (TextView)layout.findViewById(R.id.DistanceTextView);
		
		Hole thisHole = Hole.findCurrent();
		HoleStats holeStats = HoleStats.find(playerIndex);
		HoleStatHelper.bindHoleNumber(thisHole.getHoleNumber(), textView0, textView1, textView2);
		
		int hcp = holeStats.getHandicap();		
		// With more than one course in use, the handicap is remapped: holes below 10 get 2*hcp-1
		// and later holes 2*hcp, so hcp 3 becomes 5 on hole 4 and 6 on hole 13.
		if (Round.getCoursesInUse() > 1)
		{
			// Multiple courses regrouped
			L.i("HoleStatHelper: regroup ?: Yes");
			if (thisHole.getHoleNumber() < 10)
			{
				hcp = hcp * 2 - 1;
			}
			else 
			{
				hcp = hcp * 2;
			}
		}
		else
		{
			// Normal
			L.i("HoleStatHelper: regroup ?: No");
		}
		
		textView3.setText(Core.string(R.string.Par) + " " + Integer.toString(holeStats.getPar()) + "  " + Core.string(R.string.Hcp) + " " + Integer.toString(hcp)); 
		
		String distanceUnit = holeStats.getDistanceUnit();
		// Known units, compared case-insensitively, become localized strings; any other unit is
		// shown as stored.
		if (distanceUnit.toLowerCase().equals("yards")) 
		{
			distanceUnit = Core.string(R.string.Yards);
		}
		else if (distanceUnit.toLowerCase().equals("meters"))
		{
			distanceUnit = Core.string(R.string.Meters);
		}
		
		textView4.setText(Integer.toString((int) holeStats.getDistance()) + " " + distanceUnit);
		
		// Par 3, 4 and 5 each get their own background; any other par uses par_other.
		switch (holeStats.getPar()) {
			case 3:
				frameLayout0.setBackgroundResource(R.drawable.par_3);
				break;
			case 4:
				frameLayout0.setBackgroundResource(R.drawable.par_4);
				break;
			case 5:
				frameLayout0.setBackgroundResource(R.drawable.par_5);
				break;
			default:
				frameLayout0.setBackgroundResource(R.drawable.par_other);
				break;
		}
	}
	
	public static void bindHoleNumber(int holeNumber, TextView textView0, TextView textView1, TextView textView2) {
		
		// Holes below 10 use the single view; from 10 on, holeNumber/10 and holeNumber-10 go into
		// two views, so 14 shows "1" and "4".
		if(holeNumber < 10){
			textView0.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.GONE);
			textView0.setText(Integer.toString(holeNumber));
		}else{
			textView0.setVisibility(View.GONE);
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			textView1.setText(Integer.toString(holeNumber/10));
			textView2.setText(Integer.toString(holeNumber - 10));
		}
		
	}
	
	/**
	 * Returns an empty string; no tee data is read.
	 */
	public static String getTeeInfo() {
		String result = "";
		return result;
	}
	
	public static String getFacilityInfo() {
		String result = "";
		return result;
	}
	
	public static String getholeStatsInfo() {
		String result = "";
		
		// Reads player 0's stats regardless of who is playing.
		HoleStats holeStats = HoleStats.find(0);
		
		String distanceUnit = holeStats.getDistanceUnit();
		if (distanceUnit.toLowerCase().equals("yards")) 
		{
			distanceUnit = Core.string(R.string.Yards);
		}
		else if (distanceUnit.toLowerCase().equals("meters"))
		{
			distanceUnit = Core.string(R.string.Meters);
		}
		
		
		result = result
				+ Core.string(R.string.Par) + " " + Integer.toString(holeStats.getPar()) + "   " 
				+ Core.string(R.string.Hcp) + " " + Integer.toString(holeStats.getHandicap()) 
				+ "   " 
				+ Integer.toString((int) holeStats.getDistance()) + " " + distanceUnit;
		
		return result;
	}
		
	public static String getholeStatsInfoAbbreviated() {
		String result = "";
		
		HoleStats holeStats = HoleStats.find(0);
		
		String distanceUnit = holeStats.getDistanceUnit();
		if (distanceUnit.toLowerCase().equals("yards")) 
		{
			distanceUnit = Core.string(R.string.Yards);
		}
		else if (distanceUnit.toLowerCase().equals("meters"))
		{
			distanceUnit = Core.string(R.string.Meters);
		}
		
		// Keeps only the first character, lowercased, and appends it right after the distance with
		// no space, so 350 with a unit beginning "Y" gives "350y".
		distanceUnit = distanceUnit.substring(0,1).toLowerCase();
		
		result = result
				+ Core.string(R.string.Par) + " " + Integer.toString(holeStats.getPar()) + "   " 
				+ Core.string(R.string.Hcp) + " " + Integer.toString(holeStats.getHandicap()) 
				+ "   " 
				+ Integer.toString((int) holeStats.getDistance()) + distanceUnit;
		
		return result;
	}
}
