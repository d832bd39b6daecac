/*
 * Fetches leaderboard JSON on a background thread and hands it back through the given Handler.
 * Each fetch() call starts a new thread whose FetchTask posts the nickname joined with the stored
 * "game" setting. It parses the reply as LeaderboardResponse and sends one Message whose Bundle
 * holds a boolean "result" and, on success, the raw JSON under "data".
 */
package com.ZenveLix.Game2048.leaderboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class LeaderboardFetcher {
    private String nickname;
    private Handler handler;

    public LeaderboardFetcher(String nickname, Handler handler) {
        this.nickname = nickname;
        this.handler = handler;
    }

    public void fetch() {
        FetchTask fetchTask = new FetchTask(nickname);
        Thread m_thread = new Thread(fetchTask);
        m_thread.start();
    }

    interface LeaderboardApi {
        @FormUrlEncoded
        @POST(value = "/game2048/selectleaderboardnickjson.php")
        Call<ResponseBody> postData(@Field("data") String colgate);
    }


    private class FetchTask implements Runnable {
        String data;

        public FetchTask(String data) {
            this.data = data;
        }

        void send() {
            String data = this.data;

            // The stored "game" value defaults to 4, so nickname "abc" with nothing stored posts
            // "abc|4"; unlike the other senders here, this payload is not Base64-encoded.
            data += "|" + PrefsHelper.getInt("game", 4);

            // Send to server using Retrofit
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppContext.config.httpUrl + "://" + AppContext.config.domain + ".com");
            Call<ResponseBody> s;

            LeaderboardApi api = builder.build().create(LeaderboardApi.class);

            try {
                s = api.postData(data);
                Response<ResponseBody> resp;

                resp = s.execute();
                Gson gson = new Gson();
                String json = resp.body().string();
                LeaderboardResponse response = gson.fromJson(json, LeaderboardResponse.class);
                Message message = new Message();
                // A reply without "status" leaves it null, so compareTo throws and the catch
                // swallows it. No message is sent then, the same as on a network failure.
                if (response.status.compareTo("OK") == 0) {


                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("result", true);
                    // The whole reply is passed as text, so the receiver must parse it again to
                    // read the lists.
                    dataBundle.putString("data", json);
                    message.setData(dataBundle);

                } else {
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("result", false);
                    message.setData(dataBundle);
                }
                // One message either way: "result" true with the JSON, or false.
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void run() {
            send();
        }
    }

}
