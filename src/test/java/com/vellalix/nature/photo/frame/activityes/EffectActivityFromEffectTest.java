/*
 * Robolectric tests of EffectActivityFromEffect as main opens it after a crop. They cover the
 * image and its two-cell filter grid, applying a filter on tap, ignoring another filter of the
 * class already applied, saving from the menu or the exit dialog, and a failed copy. A save must
 * put the picture back at the "img" path and open SetFrameEffectActivity with that path.
 */
package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.b.EarlyBirdFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class EffectActivityFromEffectTest {

    private File image;

    /** Starts the screen as main does after a crop. */
    private EffectActivityFromEffect start() throws Exception {
        // A 240 by 160 picture in the cache folder, opened with fromFrame false.
        image = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "image1.png"), 240, 160);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectActivityFromEffect.class)
                .putExtra("img", image.getPath()).putExtra("fromFrame", false);
        return Robolectric.buildActivity(EffectActivityFromEffect.class, intent).setup().get();
    }

    /** The saved picture is back at img and the frame screen is started with it. */
    private void assertSavedAndOpensFrames(EffectActivityFromEffect activity) throws Exception {
        // Saving finishes later, so the test polls until the next screen is queued.
        TestImages.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetFrameEffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(image.getPath(), next.getStringExtra("img"));
        // The overwritten picture keeps its 240-pixel width.
        assertEquals(240, TestImages.size(image)[0]);
    }

    @Test
    public void showsImageAndGridWhoseTapAppliesTheFilter() throws Exception {
        EffectActivityFromEffect activity = start();
        GPUImageView view = activity.findViewById(R.id.img_container);
        // The picture must be decoded into the view, and the action bar must read Filters.
        assertNotNull(view.getDrawable());
        assertEquals("Filters", activity.getSupportActionBar().getTitle());

        GridView grid = activity.findViewById(R.id.grid_filters);
        // Two cells, Normal and EarlyBird, in FilterUtils' order.
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.filter_name);
        assertEquals("EarlyBird", name.getText().toString());

        // Position 1 must put an EarlyBirdFilter on the view, and position 0 a plain
        // GPUImageFilter.
        grid.performItemClick(null, 1, 1);
        GPUImageFilter earlyBird = view.getFilter();
        assertTrue(earlyBird instanceof EarlyBirdFilter);
        grid.performItemClick(null, 0, 0);
        assertEquals(GPUImageFilter.class, view.getFilter().getClass());
    }

    @Test
    public void anotherFilterOfTheAppliedClassIsIgnored() throws Exception {
        EffectActivityFromEffect activity = start();
        GPUImageView view = activity.findViewById(R.id.img_container);
        GridView grid = activity.findViewById(R.id.grid_filters);
        grid.performItemClick(null, 1, 1);
        GPUImageFilter first = view.getFilter();
        // A new grid holds new filter instances.
        activity.initViews();
        // Tapping EarlyBird again hands over a new instance of the class already shown.
        grid.performItemClick(null, 1, 1);
        // The view must keep the first instance, so a filter of the same class as the applied one
        // is not swapped in.
        assertTrue(view.getFilter() == first);
    }

    @Test
    public void saveFromMenuWritesImageAndOpensFrames() throws Exception {
        EffectActivityFromEffect activity = start();
        shadowOf(activity).clickMenuItem(R.id.img_save);
        assertSavedAndOpensFrames(activity);
    }

    @Test
    public void failedCopyKeepsTheSavedPictureAndShowsAnError() throws Exception {
        EffectActivityFromEffect activity = start();
        File saved = TestImages.writeJpeg(new File(activity.getCacheDir(), "saved.jpg"), 240, 160);
        // img now names a folder, so the copy cannot write it.
        image.delete();
        // Adding a child turns img into a non-empty folder, which cannot be opened for writing.
        new File(image, "inside").mkdirs();
        // The separately saved picture is handed back as if a save had just finished, and the copy
        // over img then fails.
        activity.onPictureSaved(Uri.fromFile(saved));
        // A failed copy must leave the saved file in place, start nothing and show the generic
        // error toast.
        assertTrue(saved.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_unexpected_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitDialogSaveSavesAndBackReturnsToMain() throws Exception {
        EffectActivityFromEffect activity = start();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertSavedAndOpensFrames(activity);

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
