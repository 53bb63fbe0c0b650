// Stand-in for the ad network SDK's Ad type: there is no ad network here.
package com.facebook.ads;

public interface Ad {
}
