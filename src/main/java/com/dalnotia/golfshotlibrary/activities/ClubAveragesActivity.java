/*
 * Shows each club's average distance and its hit, left and right direction percentages as a list,
 * with a bar graph per row. onCreate builds a StatisticsData, prepares its club stats and scans
 * every set for the largest "yardage", so that each row's graph can be scaled against that
 * maximum. If there are no sets, it shows an empty-state panel, then binds the list. This activity
 * is passed to ObjectListAdapter as its connector, and bindHolder fills one row from one
 * StatisticsDataSet. It resolves the club's short name, converts direction fractions to
 * percentages and picks a distance unit letter from Settings.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.StatisticsListItem;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.StatisticsData;
import com.dalnotia.golfshotlibrary.models.StatisticsDataSet;
import com.dalnotia.golfshotlibrary.views.ClubCellGraphView;

public class ClubAveragesActivity extends BaseActivity implements IObjectListAdapterConnector<StatisticsDataSet, StatisticsListItem> {
	private ListView mListView;
	private StatisticsData statsData;
	/**
	 * Largest yardage over all club sets, computed once in onCreate and given to every row's graph
	 * as its maximum. It stays 0 when there are no sets.
	 */
	private float mMaxClubDistance;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ClubAveragesActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club_averages);
		setTitle(R.string.ClubAverages);
		findViewById(R.id.Subtitle).setVisibility(View.GONE);
		
		// Loop over each item to determine the biggest average yardage
		// This will be used as the basis to the percentage based profile for each club
		statsData = new StatisticsData();
		// Runs before the loop below reads getClubListStats.
		statsData.prepareClubStats();
		mMaxClubDistance = 0;
		// This becomes true on the first set, so it stays false only for an empty list.
		Boolean haveData = false;
		for (StatisticsDataSet data: statsData.getClubListStats()) {
			haveData = true;
			// The cast expects "yardage" to hold a Float; for example, yardages 150, 230 and 180
			// leave the maximum at 230.
			float dist = (Float)data.get("yardage");
			if (dist > mMaxClubDistance) {
				mMaxClubDistance = dist;
			}
		}
		
		if (!haveData) {
			((RelativeLayout)findViewById(R.id.NoClubAverages)).setVisibility(View.VISIBLE);
		}
		
		mListView = (ListView)findViewById(R.id.ClubAveragesListView);
		bindScreen();
	}
	
	private void bindScreen() {
		// The adapter is reused if the list already has one; otherwise a new one is created with
		// this activity as its connector.
		ObjectListAdapter<StatisticsDataSet, StatisticsListItem> adapter = (ObjectListAdapter<StatisticsDataSet, StatisticsListItem>)mListView.getAdapter();
		if (adapter == null) {
			adapter = new ObjectListAdapter<StatisticsDataSet, StatisticsListItem>(this, statsData.getClubListStats(), R.layout.club_averages_list_item, this);
			mListView.setAdapter(adapter);
		} else {
			adapter.setData(statsData.getClubListStats());
		}
	}

	@Override
	public StatisticsListItem bindHolder(View view, StatisticsDataSet data, StatisticsListItem viewHolder, int position) {
		if (viewHolder == null) {
			viewHolder = new StatisticsListItem();
			viewHolder.setClubName((TextView)view.findViewById(R.id.ClubNumberTextView));
			viewHolder.setClubType((TextView)view.findViewById(R.id.ClubTypeTextView));
			viewHolder.setDistance((TextView)view.findViewById(R.id.ClubDistanceTextView));
			viewHolder.setHitPercentage((TextView)view.findViewById(R.id.ClubHitPercentageTextView));
			viewHolder.setLeftPercentage((TextView)view.findViewById(R.id.ClubLeftPercentageTextView));
			viewHolder.setRightPercentage((TextView)view.findViewById(R.id.ClubRightPercentageTextView));
			viewHolder.setClubGraphView((ClubCellGraphView)view.findViewById(R.id.ClubCellGraphView));
			viewHolder.setHitImageView((ImageView)view.findViewById(R.id.ClubHitImageView));
			viewHolder.setLeftImageView((ImageView)view.findViewById(R.id.ClubLeftImageView));
			viewHolder.setRightImageView((ImageView)view.findViewById(R.id.ClubRightImageView));
			viewHolder.setUnitOfDistanceTextView((TextView)view.findViewById(R.id.UnitOfDistanceTextView));
		}
		
		// The club index is stored as a Float; a negative index keeps the NA label instead of
		// looking up a club.
		float clubindex = (Float)data.get("club");
		float yardage = (Float)data.get("yardage");
		// Direction values are fractions, so 0.42 becomes 42 before rounding and display.
		float hit = ((Float)data.get("directionhit")) * 100;
		float left = ((Float)data.get("directionleft")) * 100;
		float right = ((Float)data.get("directionright")) * 100;
		
		String clubname = Core.string(R.string.NA);
		if (clubindex >= 0) {
			Club club = (Club)Club.findById((int)clubindex);
			clubname = club.getShortName();
		}
		
		viewHolder.getClubGraphView().setClubCategory("Other");
		viewHolder.getClubGraphView().setMaxValue(mMaxClubDistance);
		viewHolder.getClubGraphView().setYardage(yardage);
		viewHolder.getClubGraphView().setHitPercentage(hit);
		viewHolder.getClubGraphView().setLeftPercentage(left);
		viewHolder.getClubGraphView().setRightPercentage(right);
		
		// Pull out the wood/club type
		String[] clubinfo = clubname.split(" ");
		if (clubinfo.length > 1) {
			viewHolder.getClubName().setText(clubinfo[0]);
			viewHolder.getClubType().setText(clubinfo[1]);
		} else {
			viewHolder.getClubName().setText(clubname);
			viewHolder.getClubType().setText("");
		}
		
		// Unit of distance
		boolean metricSystem = false;
		// Only distance type 1 counts as metric; any other value shows the yards letter.
		if (Settings.find().getDistanceType() == 1) {
			metricSystem = true;
		}
		// In metric mode, the unit is the first character of the Meters string in upper case.
		String s = metricSystem ? Core.string(R.string.Meters).substring(0, 1).toUpperCase()
				: Core.string(R.string.YardsFirstLetter);
		
		// Update UI
		viewHolder.getDistance().setText("" + Math.round(yardage));
		viewHolder.getUnitOfDistanceTextView().setText(s);
		viewHolder.getHitPercentage().setText("" + Math.round(hit) + "%");
		viewHolder.getLeftPercentage().setText("" + Math.round(left) + "%");
		viewHolder.getRightPercentage().setText("" + Math.round(right) + "%");
		
		// The value 76 is on the 0–255 alpha scale, which is about 30% opacity.
		viewHolder.getHitImageView().setAlpha(76);
		viewHolder.getLeftImageView().setAlpha(76);
		viewHolder.getRightImageView().setAlpha(76);
		
		// Draw a divider at the end
		if (position == statsData.getClubListStats().size() - 1) {
			view.findViewById(R.id.ClubCellBottomDivider).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.ClubCellBottomDivider).setVisibility(View.GONE);
		}
		
		return viewHolder;
	}

	@Override
	public boolean matchesFilter(StatisticsDataSet item, CharSequence constraint) {
		// No filtering is supported; every item is reported as not matching.
		return false;
	}
}
