/*
 * Supplies a fragment whose whole view is a 50-dp-high ad banner, built from the banner_add_id
 * string and told to load at once.
 */
package com.vellalix.nature.photo.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.vellalix.nature.photo.frame.R;

/**
 * Banner fragment that the screens add to their ad containers. Its view is the ad network's
 * banner, which starts loading as soon as it is made.
 */
public class BannerAdFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is ignored and the banner becomes the root view, so each recreation of the
        // view makes and loads a new banner.
        AdView adView = new AdView(getActivity(), getString(R.string.banner_add_id), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        return adView;
    }
}
