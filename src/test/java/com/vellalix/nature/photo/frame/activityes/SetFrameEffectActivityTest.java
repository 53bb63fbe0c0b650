/*
 * Robolectric tests for SetFrameEffectActivity, each started the way the filters screen starts it:
 * with an "img" extra pointing at a JPEG that start writes. The tests drive the screen through
 * real views and shadows: touches on the photo, taps in the frame list, the camera and gallery
 * buttons, the save button, the menu and the back dialog. Camera and gallery picks both go through
 * a real uCrop run (TestImages.crop) and must end with EffectActivityFromEffect started and this
 * screen finishing. Saving is asynchronous, so the save paths poll with TestImages.waitFor until
 * the next activity start appears, then check the JPEG written over the img path.
 */
package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SetFrameEffectActivityTest {

    /**
     * Path of the input JPEG from start; the save tests expect the screen to write its framed
     * result back over this same file.
     */
    private File image;

    /** Starts the screen as the filters screen does after saving. */
    private SetFrameEffectActivity start() throws Exception {
        // A 200 by 150 JPEG in the app cache, though its name ends in .png; the first test reads
        // the 200 back from the shown bitmap.
        image = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "image2.png"), 200, 150);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetFrameEffectActivity.class)
                .putExtra("img", image.getPath());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and clickable.
        return Robolectric.buildActivity(SetFrameEffectActivity.class, intent).setup().get();
    }

    /**
     * Reads which drawable resource the frame view's background was created from, through the
     * shadow drawable; this works only when the background was set from a resource id.
     */
    private static int frameOf(SetFrameEffectActivity activity) {
        View frame = activity.findViewById(R.id.frameImageView);
        return shadowOf(frame.getBackground()).getCreatedFromResId();
    }

    /**
     * Builds one MotionEvent from x,y pairs, one pointer per pair with ids 0, 1, …; for example
     * (0, 0, 100, 0) gives two pointers 100 pixels apart, and an odd trailing value is dropped by
     * the integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void showsPhotoUnderFirstFrameAndMovesAndZoomsItByTouch() throws Exception {
        SetFrameEffectActivity activity = start();
        ImageView photo = activity.findViewById(R.id.imageView);
        assertEquals(200, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.effect1, frameOf(activity));

        // A one-finger drag from (10, 10) to (40, 30) must leave a translation of exactly (30,
        // 20), so the matrix starts untranslated and follows the finger's movement.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 30));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 30));
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(20f, values[Matrix.MTRANS_Y], 0.01f);

        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The second finger goes down at pointer index 1, shifted into the action by
        // ACTION_POINTER_INDEX_SHIFT, 100 pixels from the first.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0));
        // Spreading the fingers to 200 pixels apart doubles their distance, so the scale must read
        // 200 / 100 = 2.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 200, 0));
        photo.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void frameListTapSetsFrameAndBackHidesList() throws Exception {
        SetFrameEffectActivity activity = start();
        activity.findViewById(R.id.filterButton).performClick();
        RecyclerView list = activity.findViewById(R.id.filter_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(EditorUtils.effectIds.length, list.getAdapter().getItemCount());
        // Lets the RecyclerView lay out its rows; without this,
        // findViewHolderForAdapterPosition(2) finds no holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(EditorUtils.effectIds[2], frameOf(activity));

        // With the list open, back only hides the list and shows no exit dialog, unlike
        // backDialogSaveSavesAndBackFinishes, where the list is closed.
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    /** After the crop, the filters screen is started with fromFrame true. */
    private void cropOpensFilters(SetFrameEffectActivity activity) throws Exception {
        // Consumes the crop request, so the next call below sees the start that follows the crop.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // Runs the real UCropActivity and feeds its result back into this activity.
        TestImages.crop(activity, crop);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EffectActivityFromEffect.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("fromFrame", false));
        // The img extra must name a file that decodes as a JPEG; size returns null otherwise.
        assertTrue(TestImages.size(new File(next.intent.getStringExtra("img"))) != null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraReplacesPhotoThroughCrop() throws Exception {
        // Registers a camera app and fixes external storage before the screen starts, so the
        // capture intent resolves and the photo lands under the shared storage root.
        TestImages.installCamera();
        SetFrameEffectActivity activity = start();
        activity.findViewById(R.id.cameraButton).performClick();
        // Writes a 320 by 240 JPEG through the content URI the screen passed as EXTRA_OUTPUT, then
        // answers RESULT_OK.
        TestImages.takePhoto(activity);
        cropOpensFilters(activity);
    }

    @Test
    public void galleryReplacesPhotoThroughCrop() throws Exception {
        SetFrameEffectActivity activity = start();
        File picked = TestImages.writeJpeg(new File(activity.getCacheDir(), "picked.jpg"), 300, 200);
        activity.findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 222 is the request code the screen uses for the gallery pick.
        assertEquals(222, request.requestCode);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The crop request appears only after asynchronous work, so poll for it while idling the
        // main looper.
        TestImages.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        cropOpensFilters(activity);
    }

    @Test
    public void cropWithoutFileOutputShowsItsMessage() throws Exception {
        SetFrameEffectActivity activity = start();
        // A bare intent is enough, because receiveResult matches it to the request code given with
        // it here.
        Intent request = new Intent();
        activity.startActivityForResult(request, UCrop.REQUEST_CROP);
        // RESULT_OK with no output URI must give the cannot-retrieve message.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.toast_cannot_retrieve_cropped_image), ShadowToast.getTextOfLatestToast());
        activity.startActivityForResult(request, UCrop.REQUEST_CROP);
        // A content URI rather than a file URI as output must give the unexpected-error message
        // instead.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.parse("content://x/y")));
        assertEquals(activity.getString(R.string.toast_unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    /** The framed view is written as a JPEG of its size over img and the editor is started. */
    private void assertSavedAndOpensEditor(SetFrameEffectActivity activity) throws Exception {
        View canvas = activity.findViewById(R.id.canvas_container);
        TestImages.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image.getPath(), next.getStringExtra("img"));
        // The file at img is overwritten with a JPEG exactly as wide and high as the canvas
        // container.
        assertArrayEquals(new int[]{canvas.getWidth(), canvas.getHeight()}, TestImages.size(image));
    }

    @Test
    public void saveButtonWritesFramedJpegAndOpensEditor() throws Exception {
        SetFrameEffectActivity activity = start();
        View button = activity.findViewById(R.id.saveButton);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        assertTrue(button.getWidth() > 0);
        // The save button must have a width and end inside the screen's right edge.
        assertTrue(at[0] + button.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
        button.performClick();
        assertSavedAndOpensEditor(activity);
    }

    @Test
    public void saveFromMenuWritesFramedJpeg() throws Exception {
        SetFrameEffectActivity activity = start();
        // The action bar must be showing for the save menu item to be reachable.
        assertTrue(activity.getSupportActionBar().isShowing());
        shadowOf(activity).clickMenuItem(R.id.img_save);
        assertSavedAndOpensEditor(activity);
    }

    @Test
    public void backDialogSaveSavesAndBackFinishes() throws Exception {
        SetFrameEffectActivity activity = start();
        // Back with the frame list closed opens a dialog whose positive button saves as the save
        // button does.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSavedAndOpensEditor(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the save, the negative button of the latest dialog must finish the activity.
        assertTrue(activity.isFinishing());
    }
}
