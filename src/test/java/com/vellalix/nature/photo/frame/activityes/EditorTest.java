/*
 * Robolectric tests of the editing path: PhotoEditActivity's request chain through AddTextActivity
 * and TextActivity, the overlay it shows, saving over the image, the discard prompt on back, and
 * ShareActivity's preview, share, store and home buttons. The system does not launch the screens:
 * each test reads the intent the previous screen queued, builds the next activity from it and
 * feeds results back with receiveResult.
 */
package com.vellalix.nature.photo.frame.activityes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalix.nature.photo.frame.R;
import com.vellalix.nature.photo.frame.utils.EditorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private File image;

    /** Starts the editor as the frame screen does after saving. */
    private PhotoEditActivity startEditor() throws Exception {
        // A 240 by 180 picture is written under the fixed storage folder, and its path becomes the
        // "img" extra that the editor reads.
        image = TestImages.writeJpeg(new File(TestImages.fixedStorage(), "Nature Frame/image3.png"), 240, 180);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("img", image.getPath());
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist.
        return Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T startFrom(Activity caller, Class<T> type, int requestCode) {
        // Takes the oldest queued for-result start and checks its request code and target class.
        // It then builds that screen from the same intent, so the new screen gets the extras the
        // caller sent.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    private static void tap(Activity activity, int listId, int position) {
        // Idling the looper lets the list lay out; before that, findViewHolderForAdapterPosition
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void textEntryReturnsTypedTextOrAppNameAndCloseReturnsNothing() throws Exception {
        PhotoEditActivity editor = startEditor();
        editor.findViewById(R.id.addTextButton).performClick();
        AddTextActivity addText = startFrom(editor, AddTextActivity.class, 1);
        // AddTextActivity must receive the image path.
        assertEquals(image.getPath(), addText.getIntent().getStringExtra("img"));
        ((EditText) addText.findViewById(R.id.edt_input)).setText("Hello");
        addText.findViewById(R.id.img_check).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        assertEquals("Hello", shadowOf(addText).getResultIntent().getStringExtra("text"));

        // A fresh instance with nothing typed returns the app name "Nature Frame" as its text.
        AddTextActivity empty = Robolectric.buildActivity(AddTextActivity.class, addText.getIntent()).setup().get();
        empty.findViewById(R.id.img_check).performClick();
        assertEquals("Nature Frame", shadowOf(empty).getResultIntent().getStringExtra("text"));

        AddTextActivity closed = Robolectric.buildActivity(AddTextActivity.class, addText.getIntent()).setup().get();
        // Closing finishes with RESULT_CANCELED and no intent, a result that PhotoEditActivity
        // ignores.
        closed.findViewById(R.id.img_close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertNull(shadowOf(closed).getResultIntent());
    }

    @Test
    public void styledTextIsShownOnPhotoAndSavedForSharing() throws Exception {
        PhotoEditActivity editor = startEditor();
        editor.findViewById(R.id.addTextButton).performClick();
        Intent addText = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The result is matched to the recorded request 1, so the editor forwards "Hello" to
        // TextActivity.
        shadowOf(editor).receiveResult(addText, Activity.RESULT_OK, new Intent().putExtra("text", "Hello"));

        TextActivity style = startFrom(editor, TextActivity.class, 2);
        TextView preview = style.findViewById(R.id.previewText);
        assertEquals("Hello", preview.getText().toString());
        // Position 2 of the colour list is Color.RED in TextActivity's colors order.
        tap(style, R.id.color_list, 2);
        assertEquals(Color.RED, preview.getCurrentTextColor());
        // Position 3 maps to EditorUtils.textureIds[3], and the drawable's source id shows it was
        // applied.
        tap(style, R.id.background_list, 3);
        assertEquals(EditorUtils.textureIds[3], shadowOf(preview.getBackground()).getCreatedFromResId());
        style.findViewById(R.id.doneButton).performClick();
        Intent styled = shadowOf(style).getResultIntent();
        assertEquals(Color.RED, styled.getIntExtra("color", 0));
        assertEquals(EditorUtils.textureIds[3], styled.getIntExtra("background", 0));

        // style.getIntent() is the request-2 intent, so this result reaches the overlay branch.
        shadowOf(editor).receiveResult(style.getIntent(), Activity.RESULT_OK, styled);
        TextView overlay = editor.findViewById(R.id.textOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Hello", overlay.getText().toString());
        assertEquals(Color.RED, overlay.getCurrentTextColor());
        assertEquals(EditorUtils.textureIds[3], shadowOf(overlay.getBackground()).getCreatedFromResId());

        editor.findViewById(R.id.saveButton).performClick();
        View container = editor.findViewById(R.id.photo_container);
        // Saving rewrote the file at the container's size, not at the original 240 by 180.
        assertArrayEquals(new int[]{container.getWidth(), container.getHeight()}, TestImages.size(image));
        // The share screen must receive the same path that was overwritten.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(image.getPath(), share.getStringExtra("img"));
    }

    @Test
    public void backAsksToDiscard() throws Exception {
        PhotoEditActivity editor = startEditor();
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog and keeps the editor open; the positive button
        // below finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shareScreenPreviewsSharesAndReturnsToMain() throws Exception {
        PhotoEditActivity editor = startEditor();
        editor.findViewById(R.id.saveButton).performClick();
        Intent start = shadowOf(editor).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        File saved = new File(start.getStringExtra("img"));
        int[] size = TestImages.size(saved);
        ImageView preview = share.findViewById(R.id.imageshare);
        // The preview fills in later, so the test polls for it and then expects half the saved
        // width and height.
        TestImages.waitFor(() -> preview.getDrawable() != null);
        assertEquals(size[0] / 2, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertEquals(size[1] / 2, ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        share.findViewById(R.id.shareBTN).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must come from the app's own content provider and must be readable.
        assertEquals("content://com.vellalix.nature.photo.frame.provider", stream.getScheme() + "://" + stream.getAuthority());
        try (java.io.InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }

        share.findViewById(R.id.storebtn).performClick();
        // The store button must open a market page for a different package.
        assertEquals("market://details?id=com.lovephotoeditor.love.photo.frame", shadowOf(share).getNextStartedActivity().getDataString());
        // Both the home and back buttons must start main as a fresh task.
        for (int button : new int[]{R.id.homeBTN, R.id.backBTN}) {
            share.findViewById(button).performClick();
            Intent home = shadowOf(share).getNextStartedActivity();
            assertEquals(main.class.getName(), home.getComponent().getClassName());
            // main starts a new task in place of the old screens, so back cannot return to them.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        }
        // After those taps the share screen must be finishing.
        assertTrue(share.isFinishing());
    }
}
