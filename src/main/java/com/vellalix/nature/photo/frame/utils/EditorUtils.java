/*
 * Collects static tables that the editor screens read (labels, promo entries, and raw drawable
 * resource ids for effects, modes, borders, crops, frames, stickers and textures), plus a
 * discard-confirmation dialog and the save folder path. The arrays are plain literals: their order
 * is the order in which entries are shown or indexed, and any entry must stay in step with the
 * generated resource ids.
 */
package com.vellalix.nature.photo.frame.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

public class EditorUtils {

    /**
     * There are four titles, matching the four entries in promoPackages.
     */
    public static final String[] promoTitles = {
            "Photo Editor Filters",
            "Amazing Photo Edito",
            "InstaCrop Square Size",
            "Cut Paste Photo Edit"
    };

    public static final String[] promoPackages = {
            "com.amazing.photofiltterandeffect",
            "com.amazing.amazingphotoediotr",
            "com.instasquare.squaresize",
            "com.cut.paste.photoedit"
    };

    /**
     * There are six labels, while effectIds below holds 22 entries, so the two arrays are not the
     * same length.
     */
    public static final String[] effectNames = {"No Effect", "Up", "Down", "Right", "Left", "water"};
    // Drawable resource ids.
    public static int[] effectIds = new int[]{2131230908, 2131230919, 2131230923, 2131230924, 2131230925, 2131230926, 2131230927,
            2131230928, 2131230929, 2131230909, 2131230910, 2131230911, 2131230912, 2131230913, 2131230914, 2131230915,
            2131230916, 2131230917, 2131230918, 2131230920, 2131230921, 2131230922
    };

    public static final String[] toolNames = {"Crop", "Rotate", "Sticker", "Doodle", "Text", "Mirror", "Frame"};
    /**
     * modeIds and borderIds are boxed Integer arrays, unlike the int[] tables around them.
     */
    public static final Integer[] modeIds = new Integer[]{2131231092, 2131231093, 2131231095};
    public static final Integer[] borderIds = new Integer[]{2131231099, 2131231097, 2131231098, 2131231094, 2131231096};
    public static final int[] cropIds = new int[]{2131230902, 2131230903, 2131230904, 2131230905, 2131230906, 2131230907};
    /**
     * There are 25 frame drawables.
     */
    public static final int[] frameIds = new int[]{2131230876, 2131230877, 2131230878, 2131230879, 2131230880, 2131230881, 2131230882,
            2131230883, 2131230884, 2131230885, 2131230886, 2131230887, 2131230888, 2131230889, 2131230890, 2131230891,
            2131230892, 2131230893, 2131230894, 2131230895, 2131230896, 2131230897, 2131230898, 2131230899, 2131230900};

    /**
     * There are 21 sticker drawables.
     */
    public static final int[] stickerIds = new int[]{2131231010, 2131231011, 2131231012, 2131231013, 2131231014, 2131231015, 2131231016,
            2131231017, 2131231018, 2131231019, 2131231020, 2131231021, 2131231022, 2131231023, 2131231024, 2131231025,
            2131231026, 2131231027, 2131231028, 2131231029, 2131231031};

    public static final int[] defaultIds = new int[]{2131231000};

    /**
     * There are 40 texture drawables; the id values are not in ascending order.
     */
    public static final int[] textureIds =  new int[]{
            2131231060, 2131231061, 2131231062, 2131231063, 2131231064, 2131231065, 2131231066,
            2131231067, 2131231068, 2131231069, 2131230933, 2131230940, 2131230948, 2131230956, 2131230961, 2131230962,
            2131230934, 2131230935, 2131230936, 2131230937, 2131230938, 2131230939, 2131230941, 2131230942, 2131230944,
            2131230945, 2131230943, 2131230946, 2131230947, 2131230949, 2131230950, 2131230951, 2131230952, 2131230953,
            2131230954, 2131230955, 2131230957, 2131230958, 2131230959, 2131230960};

    public static void confirmDiscard(final Activity activity) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        // Because the dialog is not cancelable, the back key and outside taps do nothing, and only
        // one of the two buttons can close it.
        builder
                .setMessage("Discard changes?")
                .setCancelable(false)
                .setPositiveButton("DISCARD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishing the activity drops its unsaved edits; nothing is written
                        // before this call.
                        activity.finish();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This only dismisses the dialog and leaves the activity as it was.
                        dialog.cancel();
                    }
                });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The path is computed once, when the class is first loaded. The trailing slash lets callers
     * append a file name directly.
     */
    public static final String outputDir = Environment.getExternalStorageDirectory() + "/Nature Frame/";

}
