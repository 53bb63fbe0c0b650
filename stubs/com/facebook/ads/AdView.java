// Stand-in for the ad network SDK's banner view: there is no ad network here, so a loaded banner
// stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing, unlike the SDK, which requests a banner.
     */
    public void loadAd() {
    }
}
