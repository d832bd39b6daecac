// Stand-in for Smaato's BannerView: an empty banner view that loads nothing from the network
// and so never calls its EventListener.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends View {
    private EventListener eventListener;

    public BannerView(Context context) {
        super(context);
    }

    // Takes the space of a 50 dp high banner in its container.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        Log.i("BannerView", "loadAd " + adSpaceId + " " + size + " (stand-in, nothing loaded)");
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void destroy() {
        eventListener = null;
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }
}
