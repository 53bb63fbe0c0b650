/*
 * Robolectric tests of the start screen main. They cover its banner, buttons and permission
 * request; camera and gallery pictures passing through the UCrop step into the filters screen;
 * crop failures; the share, rate and more-apps intents; and the exit dialog. A good pick must end
 * with a copied crop under EditorUtils.outputDir, the bitmap kept in Global, and
 * EffectActivityFromEffect started with fromFrame false. PickedImages lets the tests resolve a
 * content: pick.
 */
package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.vellalix.nature.photo.ads.BannerAdFragment;
import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.vellalix.nature.photo.frame.utils.Global;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Serves one picked image's path in the data column, as the gallery's provider does. */
    public static class PickedImages extends ContentProvider {
        /**
         * A test sets this after the provider is registered, and every query reads it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly one column, so only single-column projections, such as the
            // image data column, work here.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The reported type marks the picked item as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts main as the launcher does; the permission request it sends is taken off the list. */
    private main start() {
        // setup runs create through resume, which queues a permission request; removing it here
        // means later checks see only the starts under test.
        main activity = Robolectric.buildActivity(main.class).setup().get();
        shadowOf(activity).getNextStartedActivityForResult();
        return activity;
    }

    /** The filters screen was started with the copied crop in img and fromFrame false. */
    private void assertOpensFilters(main activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectActivityFromEffect.class.getName(), next.getComponent().getClassName());
        String img = next.getStringExtra("img");
        // The copy must be named image...png under the output folder and must hold a decodable
        // picture.
        assertTrue(img.startsWith(EditorUtils.outputDir + "image") && img.endsWith(".png"));
        assertNotNull(TestImages.size(new File(img)));
        assertFalse(next.getBooleanExtra("fromFrame", true));
        // Global must still hold the bitmap after the crop.
        assertNotNull(((Global) activity.getApplication()).getBitmap());
    }

    @Test
    public void startShowsButtonsBannerAndAsksPermissions() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        assertTrue(activity.getApplication() instanceof Global);
        // The banner fragment must sit in ad_container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ad_container) instanceof BannerAdFragment);
        assertTrue(activity.findViewById(R.id.cameraView).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.moreAppsButton).hasOnClickListeners());
        // Permissions must be requested with code 124.
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void cameraPhotoIsCroppedAndOpensFilters() throws Exception {
        TestImages.installCamera();
        main activity = start();

        // The camera click, a taken photo and a crop are driven through TestImages; the crop
        // request must use UCrop.REQUEST_CROP.
        activity.findViewById(R.id.cameraView).performClick();
        TestImages.takePhoto(activity);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        TestImages.crop(activity, crop);
        assertOpensFilters(activity);
    }

    private void pickFromGallery(main activity, Uri picked) throws Exception {
        activity.findViewById(R.id.galleryView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick must be requested with code 222.
        assertEquals(222, request.requestCode);
        // The pick comes back as a data Uri, either file: or content:.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop request appears later, so the test polls for it.
        TestImages.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        TestImages.crop(activity, crop);
        assertOpensFilters(activity);
    }

    @Test
    public void galleryFileIsCroppedAndOpensFilters() throws Exception {
        main activity = start();
        // A 300 by 200 picture in the cache folder, picked through a file: Uri.
        File picked = TestImages.writeJpeg(new File(activity.getCacheDir(), "picked.jpg"), 300, 200);
        pickFromGallery(activity, Uri.fromFile(picked));
    }

    @Test
    public void galleryContentUriIsResolvedToItsFile() throws Exception {
        main activity = start();
        // A 200 by 300 picture, taller than it is wide, used for the content pick.
        File picked = TestImages.writeJpeg(new File(activity.getCacheDir(), "content.jpg"), 200, 300);
        // The provider answers under the authority "picked", and its path is set before the pick
        // so the query returns the written file.
        Robolectric.setupContentProvider(PickedImages.class, "picked");
        PickedImages.path = picked.getPath();
        pickFromGallery(activity, Uri.parse("content://picked/images/1"));
    }

    @Test
    public void cropFailuresShowTheirMessages() {
        main activity = start();
        // Each failure reuses one request intent, and only the result differs.
        Intent error = new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("bad crop"));
        Intent cropRequest = new Intent();
        activity.startActivityForResult(cropRequest, UCrop.REQUEST_CROP);
        // RESULT_ERROR with an exception in UCrop.EXTRA_ERROR must show that exception's message
        // as a toast.
        shadowOf(activity).receiveResult(cropRequest, UCrop.RESULT_ERROR, error);
        assertEquals("bad crop", ShadowToast.getTextOfLatestToast());

        activity.startActivityForResult(cropRequest, UCrop.REQUEST_CROP);
        // RESULT_OK with no output Uri must show the cannot-retrieve message.
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());

        activity.startActivityForResult(cropRequest, UCrop.REQUEST_CROP);
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse("content://x/y")));
        assertEquals(activity.getString(R.string.toast_unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRateAndMoreAppsStartTheirIntents() {
        main activity = start();
        activity.findViewById(R.id.shareView).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share must send a chooser whose text holds the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.vellalix.nature.photo.frame"));

        activity.findViewById(R.id.rateView).performClick();
        // Rate must open the app's market page.
        assertEquals("market://details?id=com.vellalix.nature.photo.frame",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, an intent that nothing resolves fails to start, and only the
        // web address has a handler here.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web.browser";
        browser.activityInfo.name = "web.browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.lovephotoeditor.love.photo.frame")), browser);
        activity.findViewById(R.id.moreAppsButton).performClick();
        // More apps must therefore start the web page, the one address that resolves.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/"));
    }

    @Test
    public void exitDialogNoClosesAndExitGoesHome() {
        main activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button only closes the dialog and leaves main running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The negative button must start the home screen and finish main.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
