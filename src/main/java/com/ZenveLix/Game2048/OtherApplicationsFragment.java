/*
 * An activity that shows a list of other apps, a banner ad and a close button. onCreate inflates
 * fragment_others and fills an AppCatalog through loadAppList. If the catalog has any apps, it
 * hands them to an OtherAppsAdapter, and then it calls setupAds. loadAppList prefers a web.enc
 * file in the app's files directory and falls back to the asset named by the localfile string
 * resource. setupAds uses preference flags to place an AdMob adaptive banner or a Smaato banner in
 * the adView container, or to tear existing banners down.
 */
package com.ZenveLix.Game2048;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class OtherApplicationsFragment extends Activity {

    Button closeButton;
    LinearLayout adContainer;
    private AdView adView;
    private Context activity;
    /**
     * Reused across loads; every load call is preceded by clear, so a fallback load starts from an
     * empty catalog.
     */
    private AppCatalog catalog = new AppCatalog();

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; 1080 px at density
     * 2.625 gives 411 dp once the cast drops the fraction. The activity field is passed as the
     * context.
     */
    private com.google.android.gms.ads.AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    private BannerView smaatoBanner;

    private void loadAppList() {
        File f = new File(AppContext.appContext.getFilesDir() + "/web.enc");

        if (f.exists()) {
            try {
                InputStream is = new FileInputStream(f);
                catalog.clear();
                boolean loaded = catalog.load(is);
                // A false result from the file load clears the whole catalog and rebuilds it from
                // the bundled asset.
                if (!loaded) {
                    is = AppContext.appContext.getAssets().open(activity.getString(R.string.localfile));
                    catalog.clear();
                    catalog.load(is);
                }
            } catch (Exception ex) {
                // Any exception on the file path ends up here and retries the asset, including one
                // thrown while opening the asset above; a failure in this retry is ignored.
                try {
                    InputStream is = AppContext.appContext.getAssets().open(activity.getString(R.string.localfile));
                    catalog.clear();
                    catalog.load(is);
                } catch (Exception ex2) {
                }
            }
        } else {
            try {
                InputStream is = AppContext.appContext.getAssets().open(activity.getString(R.string.localfile));
                catalog.clear();
                catalog.load(is);
            } catch (Exception ex) {
            }
        }

    }

    public void setupAds() {
        // Either flag stops setupAds before anything is added or removed, so any existing banners
        // are left as they are.
        if (PrefsHelper.getBoolean("FORCEADSREMOVAL", false) == true) return;
        if (PrefsHelper.getBoolean("ENABLEADS", true) == false) return;
        // ADMOB, which defaults to true, decides between adding a banner and tearing down existing
        // ones.
        boolean enableAds = PrefsHelper.getBoolean("ADMOB", true);
        if (enableAds) {
            // A banner already in the container makes repeat calls return early instead of
            // stacking a second one.
            if (adContainer.getChildCount() > 0) return;
            // ADMOB_TYPE picks the ad network; a value other than admob or smaato adds nothing.
            String insertLocation = PrefsHelper.getString("ADMOB_TYPE", "admob");
            switch (insertLocation) {
                case "admob":
                    adView = new AdView(activity);
                    adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                    // Create an ad request.
                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                    com.google.android.gms.ads.AdSize adSize = createAdSize();
                    adView.setAdSize(adSize);
                    adContainer.addView(adView);
                    adView.loadAd(adRequest);
                    // The listener is attached after loadAd; when an ad loads, it sets the banner
                    // to VISIBLE.
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });

                    break;
                case "smaato":
                    smaatoBanner = new BannerView(activity);
                    // The Smaato ad space id comes from the smaato_ads string resource, and the
                    // banner size is fixed at 320×50.
                    smaatoBanner.loadAd(getString(R.string.smaato_ads), BannerAdSize.XX_LARGE_320x50);
                    smaatoBanner.setEventListener(new BannerView.EventListener() {
                        @Override
                        public void onAdLoaded(BannerView bv) {

                        }

                        @Override
                        public void onAdFailedToLoad(BannerView bv, BannerError eov) {

                        }

                        @Override
                        public void onAdImpression(BannerView bv) {

                        }

                        @Override
                        public void onAdClicked(BannerView bv) {

                        }

                        @Override
                        public void onAdTTLExpired(BannerView bv) {

                        }
                    });
                    adContainer.addView(smaatoBanner);
                    break;
            }
        } else {
            // Hides and destroys whichever banners were created earlier.
            if (null != adView) {
                adView.setVisibility(View.GONE);
                adView.destroy();
            }
            if (null != smaatoBanner) {
                smaatoBanner.setVisibility(View.GONE);
                smaatoBanner.destroy();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.fragment_others);
        // Runs before setupAds, which reads its flags through PrefsHelper.
        PrefsHelper.initPrefs();


        ListView listView = (ListView) findViewById(R.id.custom_list_view);

        loadAppList();


        // With an empty catalog no adapter is set and the list stays empty; item clicks do nothing
        // either way.
        if (catalog.apps.size() > 0) {
            OtherAppsAdapter customAdapter = new OtherAppsAdapter(catalog.apps, activity);
            listView.setAdapter(customAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                }

            });
        }
        closeButton = (Button) findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // adContainer must be found before setupAds runs, because setupAds adds banners to it and
        // checks its child count.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        setupAds();
    }
    @Override
    protected void onDestroy()
    {
        if (adView != null)
            adView.destroy();
        if (smaatoBanner != null)
            smaatoBanner.destroy();
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // setupAds and createAdSize use this field as their context; onCreate sets it before
        // calling them.
        activity =  null;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        activity = this;
    }
}
