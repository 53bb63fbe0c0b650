/*
 * Draws one filled, anti-aliased circle centered in the view's padded area, sized to the shorter
 * side. The colour starts as red and can be changed at runtime, which triggers a redraw.
 */
package com.vellalix.nature.photo.frame.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private int circleColor = Color.RED;

    public CircleView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public CircleView(Context context, AttributeSet attr) {
        super(context, attr);
        initPaint(context, attr);
    }

    private void initPaint(Context context, AttributeSet attr) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public int getCircleColor() {
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        // This is the content box left after padding. For a 200x100 view with 10px padding on
        // every side, the box is 180x80.
        int width = w - (paddingLeft + paddingRight);
        int height = h - (paddingTop + paddingBottom);
        // Integer division: with the 180x80 box, the radius is 40, so the circle touches the top
        // and bottom and is centered horizontally.
        int radius = Math.min(width, height) / 2;
        int cx = paddingLeft + width / 2;
        int cy = paddingTop + height / 2;

        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * invalidate() schedules onDraw, so the new colour appears on the next frame without a layout
     * pass.
     */
    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }
}
