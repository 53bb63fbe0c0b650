/*
 * A TextView that replaces its typeface with a bold font loaded from the app's assets, whichever
 * constructor the framework or code uses. The view draws exactly like a plain TextView.
 */
package com.vellalix.nature.photo.frame.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
        // Each instance loads the asset again. A missing asset file makes createFromAsset throw a
        // RuntimeException, so the view cannot be created.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_bold.ttf");
        setTypeface(face);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_bold.ttf");
        setTypeface(face);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "helvetica_neue_bold.ttf");
        setTypeface(face);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This only delegates; drawing is unchanged from TextView.
        super.onDraw(canvas);
    }
}
