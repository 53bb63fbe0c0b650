package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Test helpers: real JPEG files, waiting on async work, and running a real uCrop crop. */
final class TestImages {

    static File writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Width and height of a file that decodes as an image, or null. */
    static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 ? new int[]{options.outWidth, options.outHeight} : null;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the real UCropActivity on the crop intent and hands its result back to the caller. */
    static void crop(Activity caller, ShadowActivity.IntentForResult request) throws Exception {
        ActivityController<com.yalantis.ucrop.UCropActivity> controller =
                Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, request.intent).setup();
        final com.yalantis.ucrop.UCropActivity ucrop = controller.get();
        final ImageView image = ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        waitFor(() -> image.getDrawable() != null);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        waitFor(ucrop::isFinishing);
        ShadowActivity shadow = shadowOf(ucrop);
        Intent result = shadow.getResultIntent();
        shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), result);
    }
}
