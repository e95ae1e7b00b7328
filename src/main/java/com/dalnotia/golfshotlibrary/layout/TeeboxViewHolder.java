/*
 * Holds the views of one tee box row and fills them from a Teebox. parse caches the row's child
 * views, then bind writes the localized tee name, the yardage in yards or meters, and a color
 * swatch. The swatch color comes from a shared, case-insensitive table of named colors that the
 * static block builds once, while getLocalizedName maps the same names to string resources. parse
 * must run before bind, because bind writes into the cached views, and bind may run again on the
 * same holder for another Teebox.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.Teebox;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;

import java.text.NumberFormat;
import java.util.TreeMap;

/**
 * Create a {@link TeeboxViewHolder} that compartmentalizes all the various
 * views used to render a row for a {@link Teebox}.
 */
public class TeeboxViewHolder {

	/**
	 * Shared by every holder and filled once in the static block. Keys are looked up ignoring case.
	 */
	private static TreeMap<String, Integer> mColors = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
	private TextView mTextView;
	private View mColorImageView;
	private View mColorImageViewContainer;
	private TextView mYardageView;
	/**
	 * Set only at the end of bind, so getTeebox returns null until the first bind.
	 */
	private Teebox mTeebox;
	
	static {
		// Fully opaque alpha channel.
		int opaque = 0xff000000;
		// Each entry ORs the opaque alpha into a 24-bit RGB value, giving the ARGB int that
		// setBackgroundColor expects.
		mColors.put("Black", opaque | (0x111111));
		mColors.put("Blue", opaque | (0x0000ff));
        mColors.put("White", opaque | (0xffffff));
        mColors.put("Red", opaque | (0xff0000));
        mColors.put("Gold", opaque | (0xcd7f32));
        mColors.put("Silver", opaque | (0xe6e8fa));
        mColors.put("Bronze", opaque | (0x8c7853));
        mColors.put("Brass", opaque | (0xb5a642));
        mColors.put("Brown", opaque | (0xa52a2a));
        mColors.put("Burgundy", opaque | (0x800020));
        mColors.put("Copper", opaque | (0xB87333));
        mColors.put("Gray", opaque | (0x888888));
        mColors.put("Green", opaque | (0x00ff00));
        mColors.put("Jade", opaque | (0x167035));
        mColors.put("Orange", opaque | (0xff7f00));
        mColors.put("Pink", opaque | (0xbc8f8f));
        mColors.put("Platinum", opaque | (0x999999));
        mColors.put("Purple", opaque | (0x800080));
        mColors.put("Teal", opaque | (0x008080));
        mColors.put("Turquoise", opaque | (0x13b1a1));
        mColors.put("Magenta", opaque | (0x8b008b));
        mColors.put("Yellow", opaque | (0xffff00));
        mColors.put("Zinc", opaque | (0x8c9eb0));
	}
	
	/**
	 * Get a localized string for given color name.
	 * 
	 * @param colorName The color name. 
	 * @return A string.
	 */
	public static String getLocalizedName(String colorName)
	{
		// Matching ignores case, so "blue" yields the Blue resource. A name outside the list,
		// including an empty string, is returned unchanged, and a null name throws
		// NullPointerException at the first equalsIgnoreCase call.
		String result = "";
		if(colorName.equalsIgnoreCase("Black")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Black); }
		else if(colorName.equalsIgnoreCase("Blue")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Blue); }
		else if(colorName.equalsIgnoreCase("White")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.White); }
		else if(colorName.equalsIgnoreCase("Red")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Red); }
		else if(colorName.equalsIgnoreCase("Gold")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Gold); }
		else if(colorName.equalsIgnoreCase("Silver")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Silver); }
		else if(colorName.equalsIgnoreCase("Bronze")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Bronze); }
		else if(colorName.equalsIgnoreCase("Brass")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Brass); }
		else if(colorName.equalsIgnoreCase("Brown")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Brown); }
		else if(colorName.equalsIgnoreCase("Burgundy")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Burgundy); }
		else if(colorName.equalsIgnoreCase("Copper")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Copper); }
		else if(colorName.equalsIgnoreCase("Gray")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Gray); }
		else if(colorName.equalsIgnoreCase("Green")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Green); }
		else if(colorName.equalsIgnoreCase("Jade")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Jade); }
		else if(colorName.equalsIgnoreCase("Magenta")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Magenta); }
		else if(colorName.equalsIgnoreCase("Orange")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Orange); }
		else if(colorName.equalsIgnoreCase("Pink")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Pink); }
		else if(colorName.equalsIgnoreCase("Platinum")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Platinum); }
		else if(colorName.equalsIgnoreCase("Purple")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Purple); }
		else if(colorName.equalsIgnoreCase("Teal")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Teal); }
		else if(colorName.equalsIgnoreCase("Turquoise")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Turquoise); }
		else if(colorName.equalsIgnoreCase("Yellow")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Yellow); }
		else if(colorName.equalsIgnoreCase("Zinc")) { result = GolfshotGPSApplication.getSharedApplication().getResources().getString(R.string.Zinc); }
		else { result = colorName; }
		return result;
	}
	
	/**
	 * Parse a {@link View}'s objects.
	 * 
	 * @param parent The {@link View} whose objects to parse.
	 */
	public void parse(View parent) {
		// Setup the view references.
		mTextView = (TextView) parent.findViewById(R.id.Text);
		// Kept as a plain View, because only its background color is ever set.
		mColorImageView = parent.findViewById(R.id.ColorImageView);
		mColorImageViewContainer = parent.findViewById(R.id.ColorImageViewContainer);
		mYardageView = (TextView) parent.findViewById(R.id.Yardage);
	}
	
	/**
	 * Bind a {@link View}'s objects.
	 * 
	 * @param view The row view.
	 * @param data The {@link Teebox}'s data to be bound.  
	 * @param metricSystem Whether to use the metric system or not.
	 */
	public void bind(View view, Teebox data, boolean metricSystem) {
		// The tee name is shown through getLocalizedName, so a known color name appears translated
		// and any other name appears as stored.
		mTextView.setText(getLocalizedName(data.getName()));
		if (data.getYardage() > 0) {
			if (metricSystem) {
				// Yards are converted at 0.9144 meters each and truncated, not rounded: 150 yards
				// gives 137.16, shown as "137 m". NumberFormat uses the default locale's grouping.
				mYardageView.setText(NumberFormat.getInstance().format((int) (data.getYardage() * 0.9144)) + " m");
			} else {
				mYardageView.setText(NumberFormat.getInstance().format(data.getYardage()) + " y");
			}
		} else {
			// A yardage of zero or less clears the text, so a holder reused from an earlier bind
			// keeps no stale distance.
			mYardageView.setText("");
		}
		
		// Starts as opaque white, which is used whenever neither the color field nor the name is
		// found in the table.
		int color = 0xffffffff;
		boolean isBlack = false;
		try {
			// A non-empty color field takes priority over the name for both the black check and
			// the table lookup.
			if (data.getColor() != null && !data.getColor().equals("")) {
				isBlack = (data.getColor().equalsIgnoreCase("Black"));
				if (mColors.containsKey(data.getColor())) {
					color = mColors.get(data.getColor()).intValue();
				}
			} else {
				// With no color set, the tee name itself is treated as the color, so a tee named
				// "Red" gets the red swatch.
				isBlack = (data.getName().equalsIgnoreCase("Black"));
				if (mColors.containsKey(data.getName())) {
					color = mColors.get(data.getName()).intValue();
				}
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException during the lookup is only logged, and color keeps its
			// white default.
			L.i("Unknown teebox color.", e);
		}
		
		// Black tees get a faint light backdrop so they stay visible.
		if(!isBlack) {
			// Both branches set the backdrop, so a holder that showed a black tee does not keep
			// the light backdrop when it is bound to another tee. Here the backdrop is fully
			// transparent.
			mColorImageViewContainer.setBackgroundColor(0x00ffffff);
		} else {
			// Alpha 0x22 gives a faint, mostly transparent white behind the dark swatch.
			mColorImageViewContainer.setBackgroundColor(0x22ffffff);
		}
		
		// Assign the value to our color image view color.
		mColorImageView.setBackgroundColor(color);		
		
		// Stored last, after all views are updated, so getTeebox returns the Teebox most recently
		// bound.
		mTeebox = data;
	}
	
	/**
	 * Returns the {@link Teebox}.
	 */
	public Teebox getTeebox() {
		return mTeebox;
	}
}
