/*
 * Activity that lists subscription offers, connects a billing client, acknowledges and records
 * purchases, and shows a banner ad unless preferences turn ads off. onCreate builds the views and
 * starts skuWaiter, then after 500 ms shows the spinner and starts billing. A successful setup
 * stores the client in AppContext.subscription and calls loadSubscriptions, which fills the shared
 * SKU and history lists. skuWaiter and purchaseWaiter poll that shared state each second: they
 * send uiHandler message 0 to create the adapter, then message 1 to hand it the history. The
 * adapter reports ad changes back through AdsToggleListener.
 */
package com.ZenveLix.Game2048.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.subscription.purchase.PurchaseWriter;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the adapter's subscribe and ads listener, and as the j_2 argument to the
 * billing builder.
 */
public class SubscriptionFragment extends Activity implements SubscriptionAdapter.OnSubscribeListener, j_2, AdsToggleListener {
    private SubscriptionAdapter.OnSubscribeListener subscribeListener;
    private AdsToggleListener adsListener;
    RecyclerView recyclerView;
    Context context;
    private AdView adView;
    private BannerView bannerView;
    private LinearLayout adContainer;
    /**
     * Used by acknowledgePurchase. onSubscribe and d() use the copy in AppContext.subscription
     * instead, which is set only after a successful setup.
     */
    private com.android.billingclient.api.c_2 billingClient;
    /**
     * Receives each acknowledgement result. initBillingClient creates it before calling h(), so it
     * exists when loadSubscriptions acknowledges restored purchases.
     */
    private com.android.billingclient.api.b purchaseListener;

    private SpinKitView spinner;
    private Button closeButton;
    /**
     * Message 0 sets the adapter before starting purchaseWaiter, the only sender of message 1, so
     * the cast in message 1 finds an adapter. Message 1 is ignored unless subscribed is already
     * true.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if(msg.what==1&& AppContext.subscription.subscribed){
                ((SubscriptionAdapter) recyclerView.getAdapter()).submitPurchases(AppContext.subscription.purchaseHistory);
                recyclerView.getAdapter().notifyDataSetChanged();
            }else if(msg.what==0){
                recyclerView.setAdapter(new SubscriptionAdapter(context, AppContext.subscription.skuDetails, subscribeListener, adsListener));
                recyclerView.getAdapter().notifyDataSetChanged();

                handler.post(purchaseWaiter);

            }
        }
    };

    /**
     * Guards message 0 so the adapter is built only once.
     */
    Boolean skusLoaded =false;
    final Handler handler = new Handler();

    /**
     * Polls every second until the SKU details are loaded, then builds the adapter.
     */
    Runnable skuWaiter = new Runnable() {
        // An exception is swallowed and the finally block reposts, so polling continues each
        // second until a non-empty SKU list is seen; after that no repost happens.
        @Override
        public void run() {
            try {
                if (AppContext.subscription.skuDetails.size()> 0) {
                    if(!skusLoaded){
                        skusLoaded = true;
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            } catch (Exception e) {
                // retried in finally
            } finally {
                if(!skusLoaded){
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Polls each second until subscribed is true, sends message 1 on that poll, then stops
     * reposting.
     */
    Runnable purchaseWaiter = new Runnable() {
        @Override
        public void run() {
            try {
                if (AppContext.subscription.subscribed) {
                        uiHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                // retried in finally
            } finally {
                if(!AppContext.subscription.subscribed){
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };
    /**
     * Converts the window width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
// Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

// Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * The callback given to h() gates the rest of the screen. An a() with result 0 loads the
     * offers and publishes the client. A non-zero result or b() clears the shared field and hides
     * the spinner, which makes onSubscribe return early.
     */
    private void initBillingClient() {
        com.android.billingclient.api.c_2.a builder = com.android.billingclient.api.c_2.d(context);
        builder.b();
        builder.c(this);

        billingClient = builder.a();

        purchaseListener = grs -> handlePurchaseResult(grs);

        billingClient.h(new com.android.billingclient.api.e_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 grs) {
                if (grs.a() == 0) {
                    loadSubscriptions();
                    AppContext.subscription.billingClient = billingClient;
                }else{
                    AppContext.subscription.billingClient = null;
                    spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void b() {
                AppContext.subscription.billingClient = null;
                spinner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Serves every acknowledgement, including restored purchases in loadSubscriptions, so a
     * successful acknowledgement at startup also shows the success toast and removes the ad views.
     */
    private void handlePurchaseResult(com.android.billingclient.api.g_2 grs) {
        if (grs.a() == 0) {
            //Abone işlemi sonuçlandı
            Toasty.success(context, getString(R.string.subscribesuccessful)).show();
            onAdsDisabled();
        } else {
            //Abone olma işlemi gerçekleşmedi.
            Toasty.error(context, getString(R.string.subscribenotsuccessful)).show();
        }
    }

    /**
     * The four ids go to g() as one request. Its result refills the shared SKU list in place, and
     * the adapter holds that same ArrayList.
     */
    private void loadSubscriptions() {

        List<String> skuList = new ArrayList<String>();
        skuList.add("subs_1_month");
        skuList.add("subs_3_month");
        skuList.add("subs_6_month");
        skuList.add("subs_12_month");

        //Restore işlemi
        List<Purchase> purchaseList = billingClient.f("subs").a();
        if(purchaseList!=null){
            for (Purchase purchase:purchaseList) {
                try{
                    // An exception from one purchase is sent to Crashlytics and the loop moves on
                    // to the next purchase.
                    if(!purchase.e() && purchase.c().length()>0){
                        acknowledgePurchase(purchase);
                    }
                }catch(Exception ex){
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }


        k.a builder = k.c();
        builder.b(skuList);
        builder.c("subs");

        billingClient.e("subs", new i_2() {
            @Override
            public void a(com.android.billingclient.api.g_2 grs, List<PurchaseHistoryRecord> list) {
                if (grs.a() == 0) {
                    if(list!=null){
                        // The list is cleared and refilled rather than replaced, so holders of it
                        // see current data. subscribed becomes true for any non-null list, even an
                        // empty one, which lets purchaseWaiter send message 1.
                        AppContext.subscription.purchaseHistory.clear();
                        AppContext.subscription.purchaseHistory.addAll(list);
                        AppContext.subscription.subscribed =true;
                        new PurchaseWriter(list).writePurchases();
                    }

                }
            }
        });

        billingClient.g(builder.a(), new l() {
            @Override
            public void a(com.android.billingclient.api.g_2 grs, List<SkuDetails> list) {
                if (grs.a() == 0) {
                    AppContext.subscription.skuDetails.clear();
                    AppContext.subscription.skuDetails.addAll(list);
                }
                // Hidden whatever g() reports, while skuWaiter keeps polling until the list is
                // non-empty.
                spinner.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onSubscribe(SkuDetails skuDetails) {
        // The shared client is null until setup reports 0, and again after a failure or b(), so
        // taps before then do nothing.
        if(AppContext.subscription.billingClient==null){
            return;
        }
        com.android.billingclient.api.f_2.a builder = com.android.billingclient.api.f_2.e();
        builder.b(skuDetails);

        com.android.billingclient.api.f_2 params = builder.a();

        AppContext.subscription.billingClient.c(SubscriptionFragment.this, params);
    }

    @Override
    public void onAdsDisabled() {
        // The fields are nulled and the container emptied so that a later loadAds does not return
        // early on an existing child and can build a fresh view.
        if(adView!=null){
            adView.destroy();
            adView = null;
        }
        if(bannerView!=null){
            bannerView.destroy();
            bannerView = null;
        }
        if(adContainer.getChildCount()>0){
            adContainer.removeAllViews();
        }
    }

    @Override
    public void onAdsEnabled() {
        // The adapter sets ENABLEADS to true before calling this, so only FORCEADSREMOVAL or ADMOB
        // can still keep the ad away.
        loadAds();
    }

    @Override
    public void d(com.android.billingclient.api.g_2 grs, List<Purchase> list) {
        // Purchases with e() false go to acknowledgePurchase, which adds its own b() check.
        // History is then fetched again with the shared client and pushed to the adapter 3000 ms
        // later.
        if (grs.a() == 0) {

            for (Purchase purchase:list) {
                if(!purchase.e()){
                    acknowledgePurchase(purchase);
                }
            }
            AppContext.subscription.billingClient.e("subs", new i_2() {
                @Override
                public void a(com.android.billingclient.api.g_2 grs, List<PurchaseHistoryRecord> list) {
                    if (grs.a() == 0 && list != null) {
                        AppContext.subscription.purchaseHistory.clear();
                        AppContext.subscription.purchaseHistory.addAll(list);
                        AppContext.subscription.subscribed =true;

                        new PurchaseWriter(list).writePurchases();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run () {
                                // Only uiHandler message 0 creates the adapter, so it may still be
                                // missing here.
                                if(recyclerView.getAdapter()!=null) {
                                    ((SubscriptionAdapter) recyclerView.getAdapter()).submitPurchases(AppContext.subscription.purchaseHistory);
                                }
                            }
                        }, 3000);
                    }
                }
            });

        }
    }


    /**
     * Needs context already set, since loadAds at the end may build an ad view with it.
     */
    public void initViews(){
        setContentView(R.layout.fragment_subscription_list);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adContainer = (LinearLayout) findViewById(R.id.adView);

        spinner = (SpinKitView) findViewById(R.id.spin_kit);
        // Stays invisible until the delayed task in onCreate starts billing.
        spinner.setVisibility(View.INVISIBLE);
        closeButton = (Button) findViewById(R.id.closebutton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        EditText uuidtext = (EditText) findViewById(R.id.uuid);

        // UID defaults to an empty string, and tapping textView3 reloads the field from that
        // preference.
        uuidtext.setText(PrefsHelper.getString( "UID",""));

        TextView copy = (TextView) findViewById(R.id.textView3);

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uuidtext.setText(PrefsHelper.getString( "UID",""));
            }
        });

        // SUBSCRIPTION defaults to true, so only an explicit false hides the offer list.
        if(!PrefsHelper.getBoolean("SUBSCRIPTION", true)){
            recyclerView.setVisibility(View.GONE);
        }
        loadAds();
    }
    void acknowledgePurchase(Purchase purchase) {
        // The acknowledgement goes through this class's own billingClient field, with
        // purchaseListener receiving the result.
        if (purchase.b() == 1 && !purchase.e()) {
            a.a_2 builder = a.b();
            builder.b(purchase.c());
            a acknowledgePurchaseParams = builder.a();
            billingClient.a(acknowledgePurchaseParams, purchaseListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before initViews because loadAds and the adapter built later read these fields.
        context = this;
        subscribeListener = this;
        adsListener =this;
        initViews();


        // skuWaiter starts at once, while billing setup waits 500 ms behind it on the same
        // handler.
        handler.post(skuWaiter);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setVisibility(View.VISIBLE);
                initBillingClient();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        if (bannerView != null)
            bannerView.destroy();
        super.onDestroy();
    }


    /**
     * Checks preferences in priority order. FORCEADSREMOVAL true or ENABLEADS false shows nothing.
     * With ADMOB true (the default), an ad is added only to an empty container, and ADMOB_TYPE
     * picks the view; any value other than admob or smaato adds nothing.
     */
    public void loadAds(){

        //Admob için flag yoksa da false gibi
        if (PrefsHelper.getBoolean("FORCEADSREMOVAL", false)){
            //force tag has priority
            return;
        }

        if (!PrefsHelper.getBoolean("ENABLEADS", true)){
            //Do not allow ads
            return;
        }
        if(PrefsHelper.getBoolean("ADMOB", true)){


            if(adContainer.getChildCount()>0){
                //Ekranda zaten reklam var.
                return;
            }

            //admob - smaato
            String addType = PrefsHelper.getString("ADMOB_TYPE","admob");

            switch (addType){
                case "admob":
                    // The view is added and loaded before its listener is set, and onAdLoaded then
                    // makes it visible.
                    adView = new AdView(context);

                    adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

                    com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

                    AdSize adSize = getAdSize();



                    adView.setAdSize(adSize);

                    adContainer.addView(adView);
                    adView.loadAd(adRequest);
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adView.setVisibility(View.VISIBLE);
                        }
                    });


                    break;
                case "smaato":
                    bannerView = new BannerView(context);
                    // Uses a fixed 320x50 size; the event listener below has empty handlers, so
                    // load events change nothing here.
                    bannerView.loadAd(getString(R.string.smaato_ads), BannerAdSize.XX_LARGE_320x50);
                    bannerView.setEventListener(new BannerView.EventListener() {
                        @Override
                        public void onAdLoaded(BannerView bannerView) {
                        }

                        @Override
                        public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                        }

                        @Override
                        public void onAdImpression(BannerView bannerView) {
                        }

                        @Override
                        public void onAdClicked(BannerView bannerView) {
                        }

                        @Override
                        public void onAdTTLExpired(BannerView bannerView) {
                        }
                    });
                    adContainer.addView(bannerView);

                    break;
            }


        }else{
            // With ADMOB false, existing views are hidden and destroyed, and they are not removed
            // from adContainer.
            if(adView!=null){
                adView.setVisibility(View.GONE);
                adView.destroy();
            }
            if(bannerView!=null){
                bannerView.setVisibility(View.GONE);
                bannerView.destroy();
            }
        }
    }

}
