/*
 * Sends one form POST on a new thread to a fixed path on a host built from AppContext.config. Any
 * non-blank response body is passed to the given Handler. The form field is "key|value" encoded as
 * URL-safe Base64 without line breaks. Every failure is reported to Crashlytics and ends the fetch
 * without a message, so the handler hears only about a usable reply.
 */
package com.ZenveLix.Game2048.items;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.ZenveLix.Game2048.AppContext;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MessageFetcher {
    String key;
    String value;
    Handler handler;



    interface ApiService {
        @FormUrlEncoded
        @POST("/newsbt/getb.php")
        Call<ResponseBody> fetchData(@Field("data") String data);
    }

    public MessageFetcher(String key, String value, Handler handler) {
        this.key = key;
        this.value = value;
        this.handler = handler;
    }

    public void startFetch() {
        FetchTask task = new FetchTask(this.key, this.value);

        // Each call starts its own thread. The request and response run entirely off the calling
        // thread.
        new Thread(task).start();
    }

    private class FetchTask implements  Runnable {

        private String key;
        private String value;

        public FetchTask(String key, String value) {
            this.key = key;
            this.value = value;
        }

        void fetch() {
            String base64;

            Retrofit.Builder builder = new Retrofit.Builder();

            String scheme = AppContext.config.httpUrl;
            String url = scheme + "://" + AppContext.config.domain + ".com";

            Retrofit retrofit = builder.baseUrl(url).build();
            ApiService service = retrofit.create(ApiService.class);

            // For example, key "a" and value "b" join to "a|b", which encodes to "YXxi".
            base64 = this.key + "|" + this.value;

            // toStringKodieren
            byte[] byteText;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    byteText = base64.getBytes(StandardCharsets.UTF_8);
                } else {
                    byteText = base64.getBytes(Charset.forName("UTF-8"));
                }
            } catch (Exception e) {
                // If getting the bytes fails, the empty byte array encodes to "", and that empty
                // string is still sent.
                byteText = new byte[0];
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            base64 = Base64.encodeToString(byteText, Base64.NO_WRAP | Base64.URL_SAFE);

            Response<ResponseBody> response;
            try {
                // execute() is synchronous, which is acceptable only because this runs on the
                // worker thread.
                response = service.fetchData(String.valueOf(base64)).execute();
            } catch(Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            try {
                if (response.body() != null) {
                    base64 = response.body().string();
                } else {
                    base64 = "";
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            // A blank body sends nothing, just as a failure does.
            if(base64.trim().length() > 0) {
                Message out = new Message();
                Bundle data = new Bundle();
                data.putBoolean("result", false);
                data.putString("data", base64);
                // The second put replaces the first, so "result" always ends true. "data" carries
                // the raw body text.
                data.putBoolean("result", true);
                out.setData(data);
                handler.sendMessage(out);
            }
        }

        @Override
        public void run() {

            fetch();
        }
    }

}
