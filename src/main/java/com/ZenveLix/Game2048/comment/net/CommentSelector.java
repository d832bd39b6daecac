/*
 * Fetches the comments for a user and group from the server and sends progress codes and the raw
 * reply to a caller-supplied Handler. startSelect runs a SelectTask on a new thread. The task
 * sends "1", posts a Base64 token and waits for the answer, then sends either the whole response
 * text or "2" followed by "0". All messages use the same "data" key, so the receiver can tell a
 * reply from a status code only by its value.
 */
package com.ZenveLix.Game2048.comment.net;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.ZenveLix.Game2048.AppContext;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CommentSelector {
    private Handler handler;
    private String userId;
    private String groupId;

    public CommentSelector(String userId, String groupId, Handler handler, String toast_message) {
        this.handler = handler;
        this.userId = userId;
        this.groupId = groupId;
    }

    public void startSelect() {
        SelectTask selectTask = new SelectTask(userId, groupId);
        Thread thread = new Thread(selectTask);
        thread.start();
    }

    private class SelectTask implements Runnable {
        private String userId;
        /**
         * Holds the groupId that startSelect passes in.
         */
        private String extra;

        public SelectTask(String userId, String extra) {
            this.userId = userId;
            this.extra = extra;
        }

        @Override
        public void run() {
            execute();
        }


        /**
         * Puts one status code into a Message under "data"; the receiver gets "1" before the
         * request and, on any failure, "2" and then "0" in that order.
         */
        private void sendStatus(String s_code) {
            android.os.Message msg = new android.os.Message();
            android.os.Bundle data = new Bundle();
            data.putString("data", s_code);
            msg.setData(data);
            handler.sendMessage(msg);
        }

        void execute() {
            sendStatus("1");
            // No converter factory is added; the service returns a raw ResponseBody, so Retrofit
            // needs none.
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(AppContext.config.httpUrl+"://"+AppContext.config.domain+".com");
            Retrofit retrofit = builder.build();
            SelectService selectService = retrofit.create(SelectService.class);

            // The fields are joined with '|' and sent as URL-safe Base64
            String stringToEncode = userId+'|'+extra;
            // The token is userId and then groupId; e.g. "5" and "3" give "5|3", three bytes,
            // which encode to four characters with no '=' padding.
            byte[] bytesToEncode = {};
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bytesToEncode = stringToEncode.getBytes(StandardCharsets.UTF_8);
                } else {
                    bytesToEncode = stringToEncode.getBytes(Charset.forName("UTF-8"));
                }
            } catch (Exception ignored) {}
            String stringToSend = Base64.encodeToString(bytesToEncode, Base64.URL_SAFE | Base64.NO_WRAP);

            retrofit2.Response<ResponseBody> response = null;
            try {
                retrofit2.Call<ResponseBody> value = selectService.selectComments(stringToSend+"");
                // execute() blocks this worker thread until the reply comes in; an I/O failure
                // throws and ends in the "2", "0" pair.
                response = value.execute();
            } catch (Exception e) {
                sendStatus("2");
                sendStatus("0");
                return;
            }

            String responseString = null;
            try {
                // Retrofit leaves body() null for non-2xx statuses, so a server error also ends
                // here and does not reach the catch.
                if (response.body() == null) {
                    sendStatus("2");
                    sendStatus("0");
                    return;
                }
                // string() reads the whole body in one go; a failed read is treated as a failure
                // too.
                responseString = response.body().string();
            } catch (Exception e) {
                sendStatus("2");
                sendStatus("0");
                return;
            }

            // On success the full reply text goes out unparsed, under the same "data" key the
            // status codes use.
            android.os.Message msg = new android.os.Message();
            android.os.Bundle data = new Bundle();
            data.putString("data", responseString);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    interface SelectService {
        @FormUrlEncoded
        @POST("/comment/comment_selector.php")
        retrofit2.Call<ResponseBody> selectComments(@Field("data") String token);
    }
}
