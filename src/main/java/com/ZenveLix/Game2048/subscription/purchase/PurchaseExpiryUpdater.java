/*
 * Asks the server for the expiry state of the given billing purchases and reports the outcome to a
 * Handler. startCheck() launches a thread only when the list is non-empty. The task sends the
 * insert code, package name and every purchase token as Base64 JSON, then parses the reply as an
 * array of CachedSubscription. It stores each entry in the caller's map, then sends message 1 when
 * no entry counts as a valid receipt, or 2 when at least one does. A failure before that point
 * ends the thread without any message.
 */
package com.ZenveLix.Game2048.subscription.purchase;

import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.subscription.CachedSubscription;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PurchaseExpiryUpdater {
    private List<PurchaseHistoryRecord> purchases;
    private String insertCode;
    private String packageName;
    private Handler handler;
    /**
     * Owned by the caller and filled from the worker thread, keyed by each entry's getType(); a
     * later entry with the same type replaces an earlier one. Read it after the Handler message
     * arrives, since all puts happen before the message is sent.
     */
    private HashMap<String, CachedSubscription> subscriptionsByToken;


    public PurchaseExpiryUpdater(List<PurchaseHistoryRecord> records, Handler handler,
                                 HashMap<String, CachedSubscription> subscriptionsByToken) {
        // Config and prefs are read once, on the constructing thread, so the task does not see
        // later changes.
        this.insertCode = AppContext.config.insertCode;
        PrefsHelper.getString("UID", "");
        this.packageName = PrefsHelper.getString("packagename", "");
        this.purchases = records;
        this.handler = handler;
        this.subscriptionsByToken = subscriptionsByToken;
    }

    public void startCheck() {
        // An empty list starts no thread, and the Handler gets no message.
        if (purchases.size() > 0) {
            ExpiryCheckTask expiryCheckTask = new ExpiryCheckTask();
            Thread m_thread = new Thread(expiryCheckTask);
            m_thread.start();
        }
    }

    interface ExpiryApi {
        @FormUrlEncoded
        @POST(value = "/purchase/purchase_expire_selector.php")
        Call<ResponseBody> postData(@Field("data") String colgate);
    }

    private class ExpiryCheckTask implements Runnable {
        public ExpiryCheckTask() {

        }


        public void checkExpiry() {
            if (purchases.size() > 0) {
                JsonObject root = new JsonObject();
                try {

                    // Only the insert code, package and tokens are sent; unlike PurchaseWriter,
                    // there is no uid.
                    root.addProperty("insertcode", insertCode);
                    root.addProperty("package", packageName);
                    JsonArray items = new JsonArray();
                    for (PurchaseHistoryRecord purchase : purchases) {
                        JsonObject item = new JsonObject();
                        item.addProperty("token", purchase.getPurchaseToken());
                        items.add(item);
                    }
                    root.add("items", items);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }
                byte[] data;
                String json;
                String base64;
                json = root.toString();
                try {
                    int sdkInt = Build.VERSION.SDK_INT;
                    if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                        data = json.getBytes(StandardCharsets.UTF_8);
                    } else {
                        data = json.getBytes(Charset.forName("UTF-8"));
                    }
                } catch (Exception e) {
                    return;
                }
                // Same NO_WRAP and URL_SAFE encoding as the other senders.
                base64 = Base64.encodeToString(data, 2 | 8);

                // Send Base64 to server using Retrofit
                Retrofit.Builder builder = new Retrofit.Builder();
                builder.baseUrl(AppContext.config.httpUrl + "://" + AppContext.config.domain + ".com");
                Call<ResponseBody> s;
                Response<ResponseBody> resp;

                ExpiryApi api = builder.build().create(ExpiryApi.class);

                // A network error returns here without telling the Handler.
                try {
                    s = api.postData(base64);
                    resp = s.execute();
                } catch (Exception e) {
                    return;
                }
                Gson gson = new Gson();
                CachedSubscription[] cachedSubscriptions;
                try {


                    // Reading the body can throw IOException, which ends the task without a
                    // message.
                    cachedSubscriptions = gson.fromJson(resp.body().string(), CachedSubscription[].class);
                } catch (IOException e) {
                    return;
                }

                Calendar now = Calendar.getInstance();
                long currentTimestamp = now.getTimeInMillis();
                // An empty array sends no message, so the Handler cannot tell it apart from a
                // failure.
                if (cachedSubscriptions.length > 0) {
                    boolean isAnyReceiptValid = false;
                    for (CachedSubscription s_ : cachedSubscriptions) {
                        // A receipt is valid only with quantity 0, renewals 0 and an expiry not
                        // before now. Example: expiry 1,000 ms after now with both counts 0 is
                        // valid; the same expiry with renewals 1 is not.
                        if (s_.getQuantity() == 0 && s_.getRenewals() == 0) {
                            if (s_.getExpiryTime() >= currentTimestamp)
                                isAnyReceiptValid = true;
                        }
                        // Every returned entry is stored, valid or not.
                        subscriptionsByToken.put(s_.getType(), s_);

                    }
                    // Message 1 means no valid receipt, 2 means at least one.
                    if (!isAnyReceiptValid) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        }

        @Override
        public void run() {
            checkExpiry();
        }
    }


}
