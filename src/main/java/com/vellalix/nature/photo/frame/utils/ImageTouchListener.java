/*
 * Pans an ImageView's picture with one finger and pinch-zooms it with two by rewriting its image
 * matrix on every event. Each gesture starts from savedMatrix and applies the whole offset or
 * scale since then, so rounding does not build up across move events.
 */
package com.vellalix.nature.photo.frame.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves an image view's picture with one finger and zooms it with two, through the view's image
 * matrix.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix matrix = new Matrix();
    /**
     * Snapshot of the transform that the current gesture is measured from.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private int mode = NONE;
    private float oldDistance = 1f;

    public ImageTouchListener(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starts from the view's current matrix, so a new gesture continues from where the
                // last one ended.
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = distance(event);
                // Fingers that land on almost the same spot give no usable scale.
                if (oldDistance > 10f) {
                    // Taking the snapshot again means a zoom that follows a drag keeps the drag's
                    // offset.
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // A finger that went down at (10, 10) and is now at (30, 50) shifts the
                    // picture by (20, 40) from the snapshot.
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    // Fingers that spread from 100 to 150 pixels give a scale of 1.5, applied
                    // around the midpoint fixed when the second finger landed.
                    float scale = distance(event) / oldDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, and the finger still down does nothing
                // until a new press.
                mode = NONE;
                break;
        }
        imageView.setImageMatrix(matrix);
        // Returning true claims every event, so the rest of the gesture comes to this listener.
        return true;
    }

    private float distance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
