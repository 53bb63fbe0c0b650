// Stand-in for the ad network SDK's AdError: the reason an ad request gave no ad.
package com.facebook.ads;

public class AdError {

    /**
     * Unlike the SDK's AdError, there is no error code and no getter.
     */
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
