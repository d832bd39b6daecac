// Stand-in for Google Play Billing's BillingClient: no store, no network; answers unpaid.
// It connects with code 0, answers SKU details from the product list in the app's assets
// (billing_products.json), has no purchases and an empty history, and a launched billing flow
// ends with a non-zero code and no purchase. Only a test's call to setPaidForTest(true) makes
// a launched flow buy the SKU; purchases and history then hold it and it can be acknowledged.
// Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class c_2 {
    static final String PRODUCTS_ASSET = "billing_products.json";
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;
    static final int ITEM_NOT_OWNED = 8;

    private static boolean paidForTest;
    private static final List<Purchase> purchases = new ArrayList<>();

    private final Context context;
    private final j_2 purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private c_2(Context context, j_2 purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    /**
     * For tests only: true lets launched billing flows buy; false (the default) answers unpaid
     * again and forgets every purchase made.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
        if (!paid) {
            purchases.clear();
        }
    }

    /** A new builder for a client on this context. */
    public static a d(Context context) {
        return new a(context);
    }

    /** Starts the connection; it always succeeds. */
    public void h(e_2 listener) {
        mainHandler.post(() -> listener.a(new g_2(OK)));
    }

    /** The purchases of this product type. */
    public Purchase.a f(String type) {
        return new Purchase.a(purchasesOfType(type));
    }

    /** The purchase history of this product type. */
    public void e(String type, i_2 listener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Purchase purchase : purchasesOfType(type)) {
            records.add(new PurchaseHistoryRecord(purchase));
        }
        mainHandler.post(() -> listener.a(new g_2(OK), records));
    }

    /** The details of the asked SKU ids of the asked type that the product list holds. */
    public void g(k params, l listener) {
        List<SkuDetails> details = new ArrayList<>();
        int code = OK;
        try {
            JSONArray products = new JSONArray(readProducts());
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                String sku = p.getString("sku");
                String type = p.getString("type");
                if (params.skus.contains(sku) && type.equals(params.type)) {
                    details.add(new SkuDetails(sku, type, p.getString("title"),
                            p.getString("description"), p.getString("price"),
                            p.getString("currency"), p.getString("period")));
                }
            }
        } catch (IOException | JSONException e) {
            details.clear();
            code = ERROR;
        }
        g_2 result = new g_2(code);
        mainHandler.post(() -> listener.a(result, details));
    }

    /**
     * Launches a billing flow. The purchases listener gets a non-zero code and no purchase,
     * unless a test has switched paid mode on: then code 0 and a new unacknowledged purchase.
     */
    public g_2 c(Activity activity, f_2 params) {
        final g_2 result;
        final List<Purchase> bought;
        if (paidForTest && params.skuDetails != null) {
            Purchase purchase = new Purchase(params.skuDetails.e(), params.skuDetails.type(),
                    UUID.randomUUID().toString(), System.currentTimeMillis());
            purchases.add(purchase);
            bought = new ArrayList<>();
            bought.add(purchase);
            result = new g_2(OK);
        } else {
            bought = null;
            result = new g_2(BILLING_UNAVAILABLE);
        }
        if (purchasesListener != null) {
            mainHandler.post(() -> purchasesListener.d(result, bought));
        }
        return result;
    }

    /** Acknowledges the purchase with the params' token; unknown tokens are not owned. */
    public void a(com.android.billingclient.api.a params, b listener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.token.equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = OK;
            }
        }
        g_2 result = new g_2(code);
        mainHandler.post(() -> listener.a(result));
    }

    private static List<Purchase> purchasesOfType(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.type.equals(type)) {
                found.add(purchase);
            }
        }
        return found;
    }

    private String readProducts() throws IOException {
        try (InputStream in = context.getAssets().open(PRODUCTS_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Stand-in for BillingClient.Builder. */
    public static class a {
        private final Context context;
        private j_2 purchasesListener;

        a(Context context) {
            this.context = context;
        }

        /** Enables pending purchases; the stand-in has none, so there is nothing to do. */
        public void b() {
        }

        /** Sets the listener that gets the outcome of billing flows. */
        public void c(j_2 listener) {
            this.purchasesListener = listener;
        }

        /** Builds the client. */
        public c_2 a() {
            return new c_2(context, purchasesListener);
        }
    }
}
