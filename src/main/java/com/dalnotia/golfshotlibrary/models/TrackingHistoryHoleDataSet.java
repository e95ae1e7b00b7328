/*
 * Groups the shots, photos and single note recorded for one hole, ordered by hole number.
 */
package com.dalnotia.golfshotlibrary.models;

import java.util.ArrayList;
import java.util.List;

public class TrackingHistoryHoleDataSet implements Comparable<TrackingHistoryHoleDataSet> {
	private int mHoleNumber;
	private ArrayList<Shot> mShots;
	private ArrayList<RoundPicInfo> mPhotos;
	private RoundPicInfo mNote;

	/**
	 * Returns the live list, or null until a photo is added or removeAllPhotos runs.
	 */
	public List<RoundPicInfo> getPhotos() {
		return mPhotos;
	}

	public void addPhoto(RoundPicInfo photo) {
		if (mPhotos == null) {
			mPhotos = new ArrayList<RoundPicInfo>();
		}
		mPhotos.add(photo);
	}

	public void removeAllPhotos() {
		// Creating the list first means that after this call getPhotos returns an empty list
		// instead of null; removeAllShots does the same for shots.
		if (mPhotos == null) {
			mPhotos = new ArrayList<RoundPicInfo>();
		}
		mPhotos.clear();
	}
	
	public void removeAllShots() {
		if (mShots == null) {
			mShots = new ArrayList<Shot>();
		}
		mShots.clear();
	}

	public RoundPicInfo getNote() {
		return mNote;
	}

	public void setNote(RoundPicInfo note) {
		mNote = note;
	}

	public List<Shot> getShots() {
		return mShots;
	}

	public void addShot(Shot shot) {
		if (mShots == null) {
			mShots = new ArrayList<Shot>();
		}
		mShots.add(shot);
	}

	public int getHoleNumber() {
		return mHoleNumber;
	}

	public void setHoleNumber(int holeNum) {
		mHoleNumber = holeNum;
	}

	@Override
	public int compareTo(TrackingHistoryHoleDataSet another) {
		// Ascending by hole number: hole 3 compared with hole 7 gives -1.
		return (another.getHoleNumber() < mHoleNumber ? 1 : another.getHoleNumber() > mHoleNumber ? -1 : 0);
	}
}
