// Stand-in for the ad network SDK's banner sizes.
package com.facebook.ads;

public enum AdSize {
    /**
     * Only one size, with no width or height, unlike the SDK's AdSize.
     */
    BANNER_HEIGHT_50
}
