// Stand-in for Google Mobile Ads' AdMobAdapter (not served here): only the class that keys network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
