/*
 * Application subclass that holds one Bitmap reference any screen can set or read; the bitmap
 * stays reachable until it is replaced.
 */
package com.vellalix.nature.photo.frame.utils;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application. It keeps the last picked or captured bitmap while the crop runs.
 */
public class Global extends Application {

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
