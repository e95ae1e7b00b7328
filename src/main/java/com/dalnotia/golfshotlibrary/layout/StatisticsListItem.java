package com.dalnotia.golfshotlibrary.layout;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotia.golfshotlibrary.views.ClubCellGraphView;

/**
 * Create a {@link StatisticsListItem} that compartmentalizes all the various
 * views used to render a statistics item.
 */
public class StatisticsListItem {
	
	// Object properties.
	private TextView mDate;
	/**
	 * Pure holder of view references. Every field starts null and stays null until its setter
	 * runs, because nothing here looks views up. The code that builds the row must assign each
	 * view it later reads, or the getter returns null.
	 */
	private TextView mCourseName;
	/**
	 * Hit, left and right each have a text view here and an image view further down; missed has
	 * only the text view.
	 */
	private TextView mHitPercentage;
	private TextView mLeftPercentage;
	private TextView mRightPercentage;
	private TextView mMissedPercentage;
	/**
	 * Each of these views holds one displayed statistic. This class never sets their text, so
	 * formatting and units are up to the caller.
	 */
	private TextView mScramblingPercentage;
	private TextView mSandSavesPercentage;
	private TextView mPuttsPerHole;
	private TextView mPuttsPerGIR;
	/**
	 * Eagles through double bogies get one view apiece, and there is no view for any score beyond
	 * double bogey.
	 */
	private TextView mEagles;
	private TextView mBirdies;
	private TextView mPars;
	private TextView mBogies;
	private TextView mDoubleBogies;
	/**
	 * The par 3, 4 and 5 views differ from the fields above only in naming style; they are plain
	 * TextView references like the rest.
	 */
	private TextView mPar3TextView;
	private TextView mPar4TextView;
	private TextView mPar5TextView;
	private TextView mClubName;
	private TextView mClubType;
	/**
	 * The distance and its unit sit in two separate views, so changing units means updating both.
	 */
	private TextView mDistance;
	private TextView mUnitOfDistanceTextView;
	/**
	 * Typed as ClubCellGraphView so callers get it back without a cast.
	 */
	private ClubCellGraphView mClubGraphView;
	/**
	 * Kept alongside mNoDataTextView; this class never switches visibility between the two.
	 */
	private LinearLayout mCellContentLayout;
	private TextView mNoDataTextView;
	private ImageView mHitImageView;
	private ImageView mLeftImageView;
	private ImageView mRightImageView;

	/**
	 * Returns the date
	 */
	public TextView getDate() {
		// Getters return the stored reference itself, so changes made through it show on the bound
		// row.
		return mDate;
	}

	/**
	 * Assigns the date
	 */
	public void setDate(TextView value) {
		// Setters accept null and replace any earlier view without checks.
		this.mDate = value;
	}

	/**
	 * Returns the course name
	 */
	public TextView getCourseName() {
		return mCourseName;
	}

	/**
	 * Assigns the course name
	 */
	public void setCourseName(TextView value) {
		this.mCourseName = value;
	}

	/**
	 * Returns the hit percentage
	 */
	public TextView getHitPercentage() {
		return mHitPercentage;
	}

	/**
	 * Assigns the hit percentage
	 */
	public void setHitPercentage(TextView value) {
		this.mHitPercentage = value;
	}

	/**
	 * Returns the left percentage
	 */
	public TextView getLeftPercentage() {
		return mLeftPercentage;
	}

	/**
	 * Assigns the left percentage
	 */
	public void setLeftPercentage(TextView value) {
		this.mLeftPercentage = value;
	}

	/**
	 * Returns the right percentage
	 */
	public TextView getRightPercentage() {
		return mRightPercentage;
	}

	/**
	 * Assigns the right percentage
	 */
	public void setRightPercentage(TextView value) {
		this.mRightPercentage = value;
	}

	/**
	 * Returns the missed percentage
	 */
	public TextView getMissedPercentage() {
		return mMissedPercentage;
	}

	/**
	 * Assigns the missed percentage
	 */
	public void setMissedPercentage(TextView value) {
		this.mMissedPercentage = value;
	}

	/**
	 * Returns the scrambling percentage
	 */
	public TextView getScramblingPercentage() {
		return mScramblingPercentage;
	}

	/**
	 * Assigns the scrambling percentage
	 */
	public void setScramblingPercentage(TextView value) {
		this.mScramblingPercentage = value;
	}

	/**
	 * Returns the sand saves percentage
	 */
	public TextView getSandSavesPercentage() {
		return mSandSavesPercentage;
	}

	/**
	 * Assigns the sand saves percentage
	 */
	public void setSandSavesPercentage(TextView value) {
		this.mSandSavesPercentage = value;
	}

	/**
	 * Returns the putts per hole
	 */
	public TextView getPuttsPerHole() {
		return mPuttsPerHole;
	}

	/**
	 * Assigns the putts per hole
	 */
	public void setPuttsPerHole(TextView value) {
		this.mPuttsPerHole = value;
	}

	/**
	 * Returns the putts per GIR
	 */
	public TextView getPuttsPerGIR() {
		return mPuttsPerGIR;
	}

	/**
	 * Assigns the putts per GIR
	 */
	public void setPuttsPerGIR(TextView value) {
		this.mPuttsPerGIR = value;
	}

	/**
	 * Returns the eagles
	 */
	public TextView getEagles() {
		return mEagles;
	}

	/**
	 * Assigns the eagles
	 */
	public void setEagles(TextView value) {
		this.mEagles = value;
	}

	/**
	 * Returns the birdies
	 */
	public TextView getBirdies() {
		return mBirdies;
	}

	/**
	 * Assigns the birdies
	 */
	public void setBirdies(TextView value) {
		this.mBirdies = value;
	}

	/**
	 * Returns the pars
	 */
	public TextView getPars() {
		return mPars;
	}

	/**
	 * Assigns the pars
	 */
	public void setPars(TextView value) {
		this.mPars = value;
	}

	/**
	 * Returns the bogies
	 */
	public TextView getBogies() {
		return mBogies;
	}

	/**
	 * Assigns the bogies
	 */
	public void setBogies(TextView value) {
		this.mBogies = value;
	}

	/**
	 * Returns the double bogies
	 */
	public TextView getDoubleBogies() {
		return mDoubleBogies;
	}

	/**
	 * Assigns the double bogies
	 */
	public void setDoubleBogies(TextView value) {
		this.mDoubleBogies = value;
	}
	
	/**
	 * Returns the club name
	 */
	public TextView getClubName() {
		return mClubName;
	}

	/**
	 * Assigns the club name
	 */
	public void setClubName(TextView value) {
		this.mClubName = value;
	}

	/**
	 * Returns the club type
	 */
	public TextView getClubType() {
		return mClubType;
	}

	/**
	 * Assigns the club type
	 */
	public void setClubType(TextView value) {
		this.mClubType = value;
	}

	/**
	 * Returns the distance
	 */
	public TextView getDistance() {
		return mDistance;
	}

	/**
	 * Assigns the distance
	 */
	public void setDistance(TextView value) {
		this.mDistance = value;
	}

	/**
	 * Returns the club graph view
	 */
	public ClubCellGraphView getClubGraphView() {
		return mClubGraphView;
	}
	
	/**
	 * Assigns the club graph view
	 */
	public void setClubGraphView(ClubCellGraphView value) {
		this.mClubGraphView = value;
	}
	
	/**
	 * Returns the hit image view
	 */
	public ImageView getHitImageView() {
		return mHitImageView;
	}
	
	/**
	 * Assigns the hit image view
	 */
	public void setHitImageView(ImageView value) {
		this.mHitImageView = value;
	}	
	
	/**
	 * Returns the left image view
	 */
	public ImageView getLeftImageView() {
		return mLeftImageView;
	}
	
	/**
	 * Assigns the left image view
	 */
	public void setLeftImageView(ImageView value) {
		this.mLeftImageView = value;
	}	
	
	/**
	 * Returns the right image view
	 */
	public ImageView getRightImageView() {
		return mRightImageView;
	}
	
	/**
	 * Assigns the right image view
	 */
	public void setRightImageView(ImageView value) {
		this.mRightImageView = value;
	}		
	
	/**
	 * Returns the cell content layout
	 */
	public LinearLayout getCellContentLayout() {
		return mCellContentLayout;
	}
	
	/**
	 * Assigns the cell content layout
	 */
	public void setCellContentLayout(LinearLayout value) {
		this.mCellContentLayout = value;
	}

	/**
	 * Returns the no data text view
	 */
	public TextView getNoDataTextView() {
		return mNoDataTextView;
	}

	/**
	 * Assigns the no data text view
	 */
	public void setNoDataTextView(TextView value) {
		this.mNoDataTextView = value;
	}

	/**
	 * Returns the par 3 text view
	 */
	public TextView getPar3TextView() {
		return mPar3TextView;
	}

	/**
	 * Assigns the par 3 text view
	 */
	public void setPar3TextView(TextView value) {
		this.mPar3TextView = value;
	}

	/**
	 * Returns the par 4 text view
	 */
	public TextView getPar4TextView() {
		return mPar4TextView;
	}

	/**
	 * Assigns the par 4 text view
	 */
	public void setPar4TextView(TextView value) {
		this.mPar4TextView = value;
	}

	/**
	 * Returns the par 5 text view
	 */
	public TextView getPar5TextView() {
		return mPar5TextView;
	}

	/**
	 * Assigns the par 5 text view
	 */
	public void setPar5TextView(TextView value) {
		this.mPar5TextView = value;
	}
	
	/**
	 * Returns the unit of measure text view
	 */
	public TextView getUnitOfDistanceTextView() {
		return mUnitOfDistanceTextView;
	}

	/**
	 * Assigns the unit of measure text view
	 */
	public void setUnitOfDistanceTextView(TextView value) {
		this.mUnitOfDistanceTextView = value;
	}
}
