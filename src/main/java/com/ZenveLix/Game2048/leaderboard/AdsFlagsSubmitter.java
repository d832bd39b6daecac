/*
 * Reports the device to a server on a background thread and stores the two yes/no flags the server
 * answers with. Each submit() call starts a new thread that runs SubmitTask.send(). send() joins
 * package name, uid, key, model and release with "|", Base64-encodes the UTF-8 bytes and posts
 * them as the form field "data". The JSON reply is parsed into AdsFlagsResponse, and each flag is
 * saved to PrefsHelper as true only when its field equals "OK". Any other value, a null parse or
 * any exception leaves both flags false.
 */
package com.ZenveLix.Game2048.leaderboard;

import android.os.Build;
import android.util.Base64;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class AdsFlagsSubmitter {
    private String uid;
    private String packageName;
    private String key;
    private String model;
    private String release;

    public AdsFlagsSubmitter(String uid, String packageName, String key, String model, String release) {
        this.uid = uid;
        this.packageName = packageName;
        this.key = key;
        this.model = model;
        this.release = release;
    }

    /**
     * Returns at once; the result arrives only through the PrefsHelper keys "FORCEADSREMOVAL" and
     * "B", so reading them right after this call may still give the previous values.
     */
    public void submit() {
        SubmitTask task = new SubmitTask(uid, packageName, key);
        Thread m_thread = new Thread(task);
        m_thread.start();
    }

    interface AdsFlagsApi {
        @FormUrlEncoded
        @POST(value = "/deprem/idwriterbver.php")
        Call<ResponseBody> postData(@Field("data") String colgate);
    }

    /**
     * As an inner class it copies three values but reads model and release straight from the
     * enclosing submitter.
     */
    private class SubmitTask implements Runnable {
        String uid;
        String packageName;
        String key;

        public SubmitTask(String uid, String packageName, String key) {
            this.uid = uid;
            this.packageName = packageName;
            this.key = key;
        }

        void send() {
            // Example: package "p", uid "u", key "k", model "m" and release "r" give "p|u|k|m|r";
            // a null part is written as the text "null".
            String str = packageName + "|" + uid + "|" + key + "|" + model + "|" + release;
            // Starts empty so that, if byte conversion throws, an empty payload is still encoded
            // and sent.
            byte[] data = new byte[0];
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                // Both branches produce UTF-8 bytes; StandardCharsets exists only from KitKat on,
                // so older releases look the charset up by name.
                if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                    data = str.getBytes(StandardCharsets.UTF_8);
                } else {
                    data = str.getBytes(Charset.forName("UTF-8"));
                }
            } catch (Exception e) {
            }

            // Flags 2 and 8 are Base64.NO_WRAP and Base64.URL_SAFE: one line, with - and _ in
            // place of + and /.
            String base64 = Base64.encodeToString(data, 2 | 8);

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppContext.config.httpUrl + "://" + AppContext.config.domain + ".com");
            Call<ResponseBody> resp;
            Response<ResponseBody> response = null;

            AdsFlagsApi api = builder.build().create(AdsFlagsApi.class);

            try {
                resp = api.postData(base64);
                response = resp.execute();
                Gson gson = new Gson();

                // A null body or unparsable text throws into the catch below; an empty body makes
                // Gson return null, which the else branch handles.
                AdsFlagsResponse adsFlagsResponse= gson.fromJson(response.body().string(), AdsFlagsResponse.class);
                if (adsFlagsResponse!=null) {
                    // If the "response" key is absent the field is null, equals throws, and the
                    // catch stores false for both flags.
                    if (adsFlagsResponse.forceAdsRemoval.equals("OK")) {
                        PrefsHelper.putBoolean("FORCEADSREMOVAL", true);
                    } else {
                        PrefsHelper.putBoolean("FORCEADSREMOVAL", false);
                    }
                    // If "b" is absent, equals throws here after FORCEADSREMOVAL was already
                    // written, and the catch then overwrites it with false.
                    if (adsFlagsResponse.flagB.equals("OK")) {
                        PrefsHelper.putBoolean("B", true);
                    } else {
                        PrefsHelper.putBoolean("B", false);
                    }
                }
                else {

                    PrefsHelper.putBoolean("FORCEADSREMOVAL", false);
                    PrefsHelper.putBoolean("B", false);
                }
            } catch (Exception e) {
                // Network errors, non-JSON replies and missing fields all end here with both flags
                // false.
                PrefsHelper.putBoolean("FORCEADSREMOVAL", false);
                PrefsHelper.putBoolean("B", false);
            }
        }

        @Override
        public void run() {
            send();
        }
    }
}
