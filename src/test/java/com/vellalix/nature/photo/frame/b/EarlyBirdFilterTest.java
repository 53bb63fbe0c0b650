/*
 * Checks that EarlyBirdFilter holds its five lookup bitmaps in a fixed order, comparing each one's
 * top-left pixel with the same drawable decoded directly.
 */
package com.vellalix.nature.photo.frame.b;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.vellalix.nature.photo.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EarlyBirdFilterTest {

    @Test
    public void lookupTexturesAreKeptInTheShadersOrder() {
        EarlyBirdFilter filter = new EarlyBirdFilter(RuntimeEnvironment.getApplication());
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int[] ids = {R.drawable.earlybird_curves, R.drawable.earlybird_overlay_map, R.drawable.vignette_map,
                R.drawable.earlybird_blowout, R.drawable.earlybird_map};
        assertEquals(ids.length, filter.textures.size());
        for (int i = 0; i < ids.length; i++) {
            // Only pixel (0, 0) is compared, so two drawables sharing that corner colour would not
            // be told apart.
            assertEquals(BitmapFactory.decodeResource(resources, ids[i]).getPixel(0, 0), filter.textures.get(i).getPixel(0, 0));
        }
    }
}
