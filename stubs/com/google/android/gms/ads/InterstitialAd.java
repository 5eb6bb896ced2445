// Stand-in for Google Mobile Ads' InterstitialAd (not served here): loads and shows no ad.
package com.google.android.gms.ads;

public class InterstitialAd {
    /**
     * Loads nothing, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }
}
