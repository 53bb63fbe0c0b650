/*
 * Helpers shared by the activity tests: they write solid-colour JPEGs, read back a JPEG's size,
 * poll for asynchronous work while pumping the main looper, act as a camera app, and drive a real
 * uCrop crop. installCamera and fixedStorage must run before the screen under test touches
 * external storage, because every test shares one storage folder. takePhoto and crop each consume
 * the caller's next started-for-result intent and answer it with receiveResult, so they must be
 * called in the order in which the screen starts those activities.
 */
package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Test helpers: real JPEG files, waiting on async work, and running a real uCrop crop. */
final class TestImages {

    /**
     * One fixed folder under the JVM temp directory, reused by every test so the file provider's
     * first resolved roots stay valid.
     */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "nature-frame-storage");

    /**
     * Creates missing parent folders and overwrites any existing file with a solid-green JPEG at
     * quality 90.
     */
    static File writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 140, 60));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Width and height of a file that decodes as a JPEG, or null when it does not decode. */
    static int[] size(File file) {
        // Bounds-only decoding reads just the header; a file that does not decode leaves outWidth
        // at -1, which gives null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0) {
            return null;
        }
        // A file that decodes in another format fails the test rather than returning a size.
        assertEquals("image/jpeg", options.outMimeType);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Polls for up to 20 seconds, running posted main-looper work between checks and sleeping 10
     * ms so background threads can advance.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A camera app that answers the capture intent, and no DCIM/Camera folder yet, as on a new device. */
    static void installCamera() {
        // Registers a resolvable activity for ACTION_IMAGE_CAPTURE, so a check for a camera app
        // finds one.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        fixedStorage();
        // Empties and removes DCIM/Camera, so the code under test must create the folder itself;
        // the files go first because a folder deletes only when empty.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            file.delete();
        }
        folder.delete();
    }

    /**
     * External storage, which the file provider serves, in one folder for every test (the provider
     * keeps the roots it first resolved); as on a device, the public folders lie in it.
     */
    static File fixedStorage() {
        // Both calls take the same path, so public folders such as DCIM and Pictures lie inside
        // STORAGE.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        return STORAGE;
    }

    /** Answers the capture request (111) as a camera app: writes a JPEG through the given URI. */
    static void takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 111 is the capture request code; the output must be a content URI, as a file provider
        // gives.
        assertEquals(111, request.requestCode);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        File photo = writeJpeg(new File(activity.getCacheDir(), "shot.jpg"), 320, 240);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        // Null result data, as a camera app that wrote to EXTRA_OUTPUT returns.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Runs the real UCropActivity on the crop intent and hands its result back to the caller. */
    static void crop(Activity caller, ShadowActivity.IntentForResult request) throws Exception {
        ActivityController<com.yalantis.ucrop.UCropActivity> controller =
                Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, request.intent).setup();
        final com.yalantis.ucrop.UCropActivity ucrop = controller.get();
        final ImageView image = ucrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // uCrop loads the image asynchronously; cropping before the drawable appears would have
        // nothing to crop.
        waitFor(() -> image.getDrawable() != null);
        shadowOf(ucrop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // The crop is written off the main thread, and the activity finishes once its result is
        // set.
        waitFor(ucrop::isFinishing);
        ShadowActivity shadow = shadowOf(ucrop);
        Intent result = shadow.getResultIntent();
        // Delivers uCrop's own result code and intent against the original request, so the
        // caller's onActivityResult sees the crop request code.
        shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), result);
    }
}
