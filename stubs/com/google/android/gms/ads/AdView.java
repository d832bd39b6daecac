// Stand-in for Google Mobile Ads' AdView: an empty banner view that loads nothing from the
// network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    // Takes the space of a 50 dp high banner in its container.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adSize field plays no part here, so the view is always 50 dp high, while Google
        // Mobile Ads sizes its AdView from the AdSize that was set.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd " + adUnitId + " (stand-in, nothing loaded)");
    }

    /** Destroys the banner. */
    public void destroy() {
        adListener = null;
    }

    /** Pauses the banner. */
    public void pause() {
    }

    /** Resumes the banner. */
    public void resume() {
    }
}
