/*
 * Edits a player's handicap settings (style, gender, handicap value and auto-generate flag) and
 * returns them to the caller as a result Intent. The incoming extras are copied into mBundle, each
 * preference writes its change back into that bundle, and updateForm then recomputes the handicap
 * value and the summary text shown under the handicap field. The style and gender lists come from
 * Handicap.findAll and Gender.findAll, with names as labels and ids as values. Save returns the
 * whole bundle with RESULT_OK and finishes.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Handicap;

import java.util.List;

public class HandicapActivity	extends	BasePreferenceActivity
{
	/**
	 * These keys name both the incoming extras and the same entries in the returned bundle.
	 */
	public	static	final	String	PLAYER_ID	=	"playerID";
	public	static	final	String	HANDICAP_TYPE	=	"handicapStyle";	
	public	static	final	String	HANDICAP	=	"handicap";
	public	static	final	String	AUTOGENERATE	=	"autogenerate";
	public	static	final	String	GENDER	=	"gender";
	
	public	static	final	int	REQUEST_CODE	=	9057;
	List<Handicap>	mHandicapList;
	CheckBoxPreference	mAutoHandicapPref;
	ListPreference	mHandicapStylePref;
	EditTextPreference	mHandicapPref;
	ListPreference	mGenderPref;
	
	/**
	 * Working copy of the extras: every listener writes into it and Save returns it, so entries
	 * the screen never touches go back unchanged.
	 */
	Bundle	mBundle;
	
	private double mOriginalUserHandicap;
	private	String	mUserSetHandicap;

	@Override
	protected	void	onCreate(Bundle	savedInstanceState)	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.Handicap);
		mBundle	=	new	Bundle();
		mBundle.putAll(getIntent().getExtras());
		
		mHandicapList	=	Handicap.findAll();
		String[]	handicapStyleArray	=	new	String[mHandicapList.size()];
		String[]	handicapStyleValuesArray	=	new	String[mHandicapList.size()];
			
		// Labels are the names and values are the ids as strings, so the int stored under
		// HANDICAP_TYPE can be selected through its string form.
		for	(int	i	=	0;	i	<	mHandicapList.size();	i++)	{
			handicapStyleArray[i]	=	mHandicapList.get(i).getName();
			handicapStyleValuesArray[i]	=	Integer.toString(mHandicapList.get(i).getId());
		}
	
		mHandicapStylePref	=	addListPreference(R.string.HandicapStyle);
		mHandicapStylePref.setEntries(handicapStyleArray);
		mHandicapStylePref.setEntryValues(handicapStyleValuesArray);
		setValue(mHandicapStylePref,	Integer.toString(mBundle.getInt(HANDICAP_TYPE)));
		// The existing listener is captured before it is replaced, and the new listener calls it
		// first so its behaviour is kept.
		final	Preference.OnPreferenceChangeListener	superHandicapStyleChange	=	mHandicapStylePref.getOnPreferenceChangeListener();
		mHandicapStylePref.setOnPreferenceChangeListener(new	Preference.OnPreferenceChangeListener()	{
			@Override
			public	boolean	onPreferenceChange(Preference	preference,	Object	newValue)	{
				superHandicapStyleChange.onPreferenceChange(preference,	newValue);
				mBundle.putInt(HANDICAP_TYPE,	Integer.parseInt((String)newValue));
				
				updateForm();
				// Returning false tells the framework not to store newValue itself; the bundle and
				// updateForm carry the change.
				return	false;
			}
		});
	
		mGenderPref	=	addListPreference(R.string.Gender);
		List<Gender>	genderList	=	Gender.findAll();
		String[]	genderArray	=	new	String[genderList.size()];
		String[]	genderValuesArray	=	new	String[genderList.size()];
		for	(int	i	=	0;	i	<	genderList.size();	i++)	{
			genderArray[i]	=	genderList.get(i).getName();
			genderValuesArray[i]	=	Integer.toString(genderList.get(i).getId());
		}
	
		mGenderPref.setEntries(genderArray);
		mGenderPref.setEntryValues(genderValuesArray);
		setValue(mGenderPref,	Integer.toString(mBundle.getInt(GENDER)));
		final	Preference.OnPreferenceChangeListener	superGenderChange	=	mGenderPref.getOnPreferenceChangeListener();
		mGenderPref.setOnPreferenceChangeListener(new	Preference.OnPreferenceChangeListener()	{
			@Override
			public	boolean	onPreferenceChange(Preference	preference,	Object	newValue)	{
		
				superGenderChange.onPreferenceChange(preference,	newValue);
				mBundle.putInt(GENDER,	Integer.parseInt((String)newValue));
				
				updateForm();
				return	false;
			}
		});
	
		// The incoming handicap is kept apart so that auto-generate can restore it in updateForm
		// and on Save.
		mOriginalUserHandicap	=	mBundle.getDouble(HANDICAP);
		String	handicapText	=	Handicap.getHandicapString(mOriginalUserHandicap);

		
		mHandicapPref	=	addEditTextPreference(R.string.Handicap);
		mHandicapPref.setDialogMessage(R.string.BetterThanScratch);
		setValue(mHandicapPref,	handicapText);
		mHandicapPref.setOnPreferenceChangeListener(onHandicapChange);
	
		mAutoHandicapPref	=	addCheckboxPreference(R.string.AutoHandicap);
		mAutoHandicapPref.setSummary(R.string.AutoGenerate);
		mAutoHandicapPref.setChecked(mBundle.getBoolean(AUTOGENERATE));
		mAutoHandicapPref.setOnPreferenceClickListener(new	Preference.OnPreferenceClickListener()	{
			@Override
			public	boolean	onPreferenceClick(Preference	preference)	{
		
				mBundle.putBoolean(AUTOGENERATE,	mAutoHandicapPref.isChecked());
				updateForm();
				return	false;
			}
		});
	
		updateForm();
	
		addSingleButton(R.string.Save,	onSaveClicked);
	}

	/**
	 * Handles text typed into the handicap field. An empty entry clears the field; otherwise the
	 * text is normalised and stored in mUserSetHandicap. Both paths untick auto-generate. Text
	 * that fixHandicapString rejects only brings up an alert, and nothing is changed.
	 */
	Preference.OnPreferenceChangeListener	onHandicapChange	=	new	Preference.OnPreferenceChangeListener() {
		@Override
		public	boolean	onPreferenceChange(Preference	preference,	Object	newValue)	{
			String	s	=	(String)	newValue;
			// Text equal to the current value is ignored, so reopening the dialog without edits
			// changes nothing.
			if	(s.equals(mHandicapPref.getText()))	{
				return	false;
			}
			s	=	s.trim();
			if	(s.equals(""))	{
				mHandicapPref.setText("");
				mHandicapPref.setSummary("");
				mAutoHandicapPref.setChecked(false);
				
				mUserSetHandicap	=	"";
				updateForm();
			}
			else	{
				try	{
					s	=	Handicap.fixHandicapString(s);
					mHandicapPref.setSummary(s);
					mHandicapPref.getEditText().setText(s);
					mHandicapPref.setText(s);
					mAutoHandicapPref.setChecked(false);
					
					mUserSetHandicap	=	s;
					updateForm();
				}	catch	(Exception	ex)	{
					AlertDialog.Builder	alert	=	UIHelpers.buildAlert(HandicapActivity.this);
					alert.setPositiveButton(R.string.OK,	null);
					alert.setMessage(R.string.InvalidHandicapMessage);
					alert.setTitle(R.string.InvalidHandicapTitle);
					UIHelpers.showAlert(alert);
				}
			}
			return	false;
		}
	};
	
	View.OnClickListener	onSaveClicked	=	new	View.OnClickListener(){
		@Override
		public	void	onClick(View	arg0)	{
			// With auto-generate on, the incoming handicap is returned unchanged, whatever was
			// typed. Typing a handicap unticks the box, so the box gives the returned flag.
			mBundle.putBoolean(AUTOGENERATE,	mAutoHandicapPref.isChecked());
			if	(mAutoHandicapPref.isChecked())	{
				mBundle.putDouble(HANDICAP,	mOriginalUserHandicap);
			}
			Intent	data	=	new	Intent();
			data.putExtras(mBundle);

			setResult(android.app.Activity.RESULT_OK,	data);	
			finish();
		}
	};

	void	updateForm()	{
		// This value is kept only if parsing the user's text throws, i.e. for a cleared field.
		double	handicap	=	0;
		try	{
			if	(mUserSetHandicap	==	null)	{
				handicap	=	mOriginalUserHandicap;	
			}	else	{
				handicap	=	Handicap.parseHandicapString(mUserSetHandicap);				
			}
		}	catch	(Exception	e)	{
			
		}

		// A style id not found in the list falls back to its last entry, so get() below stays in
		// range.
		int	handicapIndex	=	Handicap.indexOfValue(mHandicapList,	Integer.parseInt(mHandicapStylePref.getValue()));
		if	(handicapIndex	<	0	||	handicapIndex	>=	mHandicapList.size())
			handicapIndex	=	mHandicapList.size()	-	1;

		// The summary uses the current auto flag, the player id, the chosen style's logic, the
		// gender id and the handicap worked out above.
		String	handicapSummary	=	Handicap.getHandicapSummary(mAutoHandicapPref.isChecked(),	
											mBundle.getString(PLAYER_ID),
											mHandicapList.get(handicapIndex).getLogic(),
											                        Integer.parseInt(mGenderPref.getValue()),  handicap,	true);
		// With auto-generate on, the field is left as it is and the bundle keeps the original
		// handicap; otherwise the shown text and the bundle both take the worked-out value.
		if	(mAutoHandicapPref.isChecked())	{
			mBundle.putDouble(HANDICAP,	mOriginalUserHandicap);
		}	else	{
			setValue(mHandicapPref,	Handicap.getHandicapString(handicap));
			mBundle.putDouble(HANDICAP,	handicap);
		}
		
		mHandicapPref.setSummary(handicapSummary);		
	}
}
