// Stand-in for Google Mobile Ads' AdListener: onAdLoaded() is the ad-loaded callback, which the
// stand-in AdView never calls because it loads nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
