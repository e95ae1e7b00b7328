/*
 * Draws one horizontal bar whose length scales mYardage against mMaxValue across the view's width,
 * then layers a hit-plus-left band and a hit band inside it, with the hit band colored by club
 * category. The setters only store values, with percentages divided by 100, and onDraw reads them
 * all, so every value must be set before the view is drawn.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClubCellGraphView extends View {

    private float mMaxValue;

    private float mHitPercentage;
    private float mLeftPercentage;
    private float mYardage;

    private String mClubCategory;
    private int mColor;

    public ClubCellGraphView(Context context) {
        super(context);
        initialize(context);
    }

    public ClubCellGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {

    }

    public void setMaxValue(float value) { mMaxValue = value; }

    /**
     * Takes a percentage and stores a fraction, so 45 becomes 0.45; onDraw multiplies it by the
     * bar width.
     */
    public void setHitPercentage(float percentage) {
        mHitPercentage = percentage / 100f;
    }

    public void setLeftPercentage(float percentage) {
        mLeftPercentage = percentage / 100f;
    }

    public void setRightPercentage(float percentage) {

    }

    public void setYardage(float yardage) {
        mYardage = yardage;
    }

    /**
     * clubCategory must be non-null, since equalsIgnoreCase is called on it. Matching ignores
     * case, and any text other than the three named categories falls through to the last color.
     */
    public void setClubCategory(String clubCategory) {
        mClubCategory = clubCategory;

        if (mClubCategory.equalsIgnoreCase("Wood")) {
            mColor = 0xFF036489;
        } else if (mClubCategory.equalsIgnoreCase("Long Iron")) {
            mColor = 0xFFDDD21E;
        } else if (mClubCategory.equalsIgnoreCase("Short Iron")) {
            mColor = 0xFFDE3513;
        } else {
            mColor = 0xFFB6291B;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Get the ratio for yardage and width.
        float width = mYardage / mMaxValue * getWidth();

        // Example: yardage 150, max 300 and a 400-pixel view give a width of 200. With hit 0.5 and
        // left 0.2, the three layers below end at 200, 140 and 100. Each is drawn over the last,
        // so the shorter layer stays visible on top.
        Paint paint = new Paint();

        // Background first.
        paint.setColor(0xFF808080);
        canvas.drawRect(0f, 0f, width, getBottom(), paint);

        // Now the ball flight background.
        paint.setColor(0xFFAAAAAA);
        canvas.drawRect(0f, 0f, width * (mHitPercentage + mLeftPercentage), getBottom(), paint);

        // Now the ball flight.
        paint.setColor(mColor);
        canvas.drawRect(0f, 0f, width * mHitPercentage, getBottom(), paint);
    }

}
