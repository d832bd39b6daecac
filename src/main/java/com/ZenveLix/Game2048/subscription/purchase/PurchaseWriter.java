/*
 * Uploads a list of billing purchases to the server in one request on a background thread and does
 * not read the reply. writePurchases() starts a thread only for a non-empty list. The task builds
 * one JSON object with insert code, uid and package name, plus an item per purchase holding sku,
 * token, purchase time, signature and formatted start and expiry times. It posts that object
 * Base64-encoded as the form field "data". The expiry is the purchase time moved forward by the
 * months monthsForSku returns for the sku.
 */
package com.ZenveLix.Game2048.subscription.purchase;

import android.os.Build;
import android.util.Base64;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PurchaseWriter {
    private List<PurchaseHistoryRecord> purchases;
    private String insertCode;
    private String uid;
    private String packageName;

    /**
     * Config and prefs are read once here; an unset "UID" or "packagename" is sent as an empty
     * string.
     */
    public PurchaseWriter(List<PurchaseHistoryRecord> records) {
        this.insertCode = AppContext.config.insertCode;
        this.uid = PrefsHelper.getString("UID", "");
        this.packageName = PrefsHelper.getString("packagename", "");
        this.purchases = records;
    }

    public void writePurchases() {
        if (purchases.size() > 0) {
            // The task holds the same list object, so entries changed before the thread iterates
            // it change what is sent.
            PurchaseWriteTask purchaseWriteTask = new PurchaseWriteTask(insertCode, uid, packageName, purchases);
            Thread m_thread = new Thread(purchaseWriteTask);
            m_thread.start();
        }
    }

    interface PurchaseWriteApi {
        @FormUrlEncoded
        @POST(value = "/purchase/purchase_writer.php")
        Call<ResponseBody> postData(@Field("data") String colgate);
    }

    private class PurchaseWriteTask implements Runnable {
        private List<PurchaseHistoryRecord> purchases;
        private String insertCode;
        private String uid;
        private String packageName;

        public PurchaseWriteTask(String insertCode, String uid,
                                 String packageName, List<PurchaseHistoryRecord> records) {
            this.uid = uid;
            this.packageName = packageName;
            this.insertCode = insertCode;
            this.purchases = records;
        }

        /**
         * Maps the four listed skus to their length in months; any other sku gives 0, which makes
         * expiretime equal starttime. A null sku makes the switch throw, and writeRecords then
         * logs the exception and sends nothing.
         */
        public int monthsForSku(String sku) {
            switch (sku) {
                case "subs_1_month":
                    return 1;
                case "subs_3_month":
                    return 3;
                case "subs_6_month":
                    return 6;
                case "subs_12_month":
                    return 12;
            }
            return 0;
        }

        void writeRecords() {
            JsonObject root = new JsonObject();
            try {
                root.addProperty("insertcode", insertCode);
                root.addProperty("uuid", uid);
                root.addProperty("package", packageName);
                JsonArray items = new JsonArray();
                for (PurchaseHistoryRecord purchase : purchases) {
                    int months = monthsForSku(purchase.getSku());
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(purchase.getPurchaseTime());
                    JsonObject item = new JsonObject();
                    item.addProperty("sku", purchase.getSku());
                    item.addProperty("token", purchase.getPurchaseToken());
                    item.addProperty("purchasetime", purchase.getPurchaseTime());
                    item.addProperty("signature", purchase.getSignature());
                    // Calendar clamps the day when the target month is shorter: a purchase on the
                    // 31st plus one month lands on the last day of a 30-day month instead of
                    // spilling into the next.
                    cal.add(Calendar.MONTH, months);
                    // Uses the device's default time zone and locale with no zone in the text, so
                    // the server gets local wall-clock time, while purchasetime stays in epoch
                    // milliseconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    // A second calendar is needed because cal has already been moved forward to
                    // the expiry.
                    Calendar localCal = Calendar.getInstance();
                    localCal.setTimeInMillis(purchase.getPurchaseTime());
                    item.addProperty("starttime", sdf.format(localCal.getTime()));
                    item.addProperty("expiretime", sdf.format(cal.getTime()));
                    items.add(item);
                }
                root.add("items", items);
            } catch (Exception e) {
                // Any failure while building the JSON is reported to Crashlytics, and nothing is
                // sent.
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            // If encoding throws, the empty array goes out as an empty Base64 string.
            byte[] data = new byte[0];
            String json = root.toString();
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    data = json.getBytes(StandardCharsets.UTF_8);
                } else {
                    data = json.getBytes(Charset.forName("UTF-8"));
                }
            } catch (Exception e) {
            }
            String base64 = Base64.encodeToString(data, 2 | 8);

            // Send Base64 to server using Retrofit
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppContext.config.httpUrl + "://" + AppContext.config.domain + ".com");
            Call<ResponseBody> s;

            PurchaseWriteApi api = builder.build().create(PurchaseWriteApi.class);

            try {
                s = api.postData(base64);
                // The reply is ignored and errors are swallowed, so a failed upload leaves nothing
                // on the device.
                s.execute();
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            writeRecords();
        }
    }
}
