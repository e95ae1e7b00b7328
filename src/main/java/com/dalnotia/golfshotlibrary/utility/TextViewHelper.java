/*
 * Applies bundled fonts to TextViews and shrinks text so its widest line fits the view's layout
 * width. ChaletText switches to the Chalet typeface only when every character's code is below the
 * length of the character table, enlarges the text by a factor, and then always runs AutoSizeText,
 * which can scale it back down. The Chalet typeface is loaded from the shared application's assets
 * when the class initializes, while Helvetica is loaded on first request and then reused.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewHelper {

	private static Typeface typeFace = Typeface.createFromAsset(GolfshotGPSApplication.getSharedApplication().getAssets(), "fonts/ChaletComprimeMilanSixty.ttf");
	private static Typeface mHelvetivaTypeFace = null;
	
	// Only its length is used: characters at or beyond it cannot be drawn with the Chalet font.
	private static final String VALID_CHALET_CHARS = 
		    "***************         *******************************************************************************               *               *  ***** ******************************************************************************** "
		+ "********                                                 *               **               **            **                      *    **                   *     ";	

	/**
	 * Returns true for empty text, and false as soon as any character's code is at or past the
	 * table length.
	 */
	private static boolean isChaletReady(TextView input)
	{
		CharSequence chars = input.getText();

		for (int n=0; n<chars.length(); n++)
		{
			char c = chars.charAt(n);

			if (c >= VALID_CHALET_CHARS.length())
			{
				return false;
			}
		}

		return true;
	}

	public static void AutoSizeText(TextView input)
	{
 	   Paint textPaint = new Paint();

       // Determine our actual size the text wants to be.
       textPaint.setTypeface(input.getTypeface());
       textPaint.setTextSize(input.getTextSize());
       textPaint.setTextScaleX(input.getTextScaleX());

       // Get the longest line.
       float maxLineSize = 0;
		
       // CRLF is changed to LF so that each line is measured on its own, using a Paint that copies
       // the view's typeface, size and scale.
       String[] lines = input.getText().toString().replace("\r\n", "\n").split("\n");
		
       for (int n=0; n<lines.length; n++)
       {
    	   float lineSize = textPaint.measureText(lines[n]);
    	   
    	   if (lineSize > maxLineSize) 
    		   maxLineSize = lineSize;
       }

       // Empty text measures 0, so the size is left alone and the division below never sees zero.
       if (maxLineSize <= 0) 
    	   return;

       float padWidth = input.getPaddingLeft() + input.getPaddingRight();
       // The explicit layout width in pixels is used; MATCH_PARENT and WRAP_CONTENT are negative,
       // so with them textWidth is at most 0 and nothing is resized.
       float maxWidth = input.getLayoutParams().width;
       float textWidth = maxWidth - padWidth;

       if (textWidth <= 0) 
    	   return;

       if (maxLineSize > textWidth) 
    	   input.setTextSize(TypedValue.COMPLEX_UNIT_PX, input.getTextSize() * (textWidth / maxLineSize));
	}

	public static void ChaletText(TextView input)
	{
	   ChaletText(input, 1.1f);
	}

	public static void ChaletText(TextView input, float factor)
	{
	   if (isChaletReady(input))
	   {
	      input.setTypeface(typeFace);
	      // The factor scales the current pixel size, so the default 1.1 turns 20px into 22px
	      // before AutoSizeText fits it.
	      input.setTextSize(TypedValue.COMPLEX_UNIT_PX, input.getTextSize() * factor);
	   }

	   TextViewHelper.AutoSizeText(input);
	}
	
	public static void HelveticaText(TextView input) {
		// Created on the first call and cached for later calls.
		if (mHelvetivaTypeFace == null) {
			mHelvetivaTypeFace = Typeface.createFromAsset(GolfshotGPSApplication.getSharedApplication().getAssets(), "fonts/Helvetica.ttf");
		}
		input.setTypeface(mHelvetivaTypeFace);
	}

}
