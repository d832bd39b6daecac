/*
 * Callbacks telling a listener that ads were turned off or on.
 */
package com.ZenveLix.Game2048.subscription;

public interface AdsToggleListener {
    void onAdsDisabled();
    void onAdsEnabled();
}
