/*
 * An ImageView that forces its height to equal its measured width, so it stays square whatever
 * height its parent offers.
 */
package com.vellalix.nature.photo.frame.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass runs first so the width is resolved from the spec and the drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        // Width is read twice on purpose: a view measured as 300x500 ends up as 300x300.
        int height = this.getMeasuredWidth();
        this.setMeasuredDimension(width, height);
    }
}
