/*
 * Asks the server to delete one comment and reports the outcome to a caller-supplied Handler. The
 * constructor only stores the ids, the Handler and the success text. startDelete gives copies of
 * the ids to a DeleteTask on a new thread, which packs them into one Base64 token, builds a
 * Retrofit client and enqueues a form POST whose reply is parsed as a ResponseWrapper. Every
 * outcome becomes a Message whose Bundle holds either "toasty" with the success text or "data" set
 * to "ERROR", so the receiver must check both keys.
 */
package com.ZenveLix.Game2048.comment.net;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.leaderboard.ResponseWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class CommentDeleter {
    /**
     * Receives every result message; sendMessage may be called from any thread, and the message is
     * handled on the thread that owns this Handler's looper.
     */
    private Handler handler;
    private String userId;
    private String groupId;
    private String commentId;
    /**
     * Sent back unchanged under "toasty", and only when the server answers exactly "OK".
     */
    private String toastMessage;

    public CommentDeleter(String userId, String groupId, String commentId, Handler handler, String toastMessage) {
        this.handler = handler;
        this.userId = userId;
        this.groupId = groupId;
        this.commentId = commentId;
        this.toastMessage = toastMessage;
    }

    /**
     * Each call starts a new thread and a new request, so calling it twice sends two delete
     * requests; it returns at once and gives the caller no result directly.
     */
    public void startDelete() {
        DeleteTask deleteTask = new DeleteTask(userId, groupId, commentId);
        Thread thread = new Thread(deleteTask);
        thread.start();
    }

    private class DeleteTask implements Runnable {
        private String userId;
        private String groupId;
        private String commentId;

        public DeleteTask(String userId, String groupId, String commentId) {
            this.userId = userId;
            this.groupId = groupId;
            this.commentId = commentId;
        }

        @Override
        public void run() {
            execute();
        }

        void execute() {

            // The fields are joined with '|' and sent as URL-safe Base64
            String stringToEncode = userId+'|'+commentId+'|'+groupId;
            // The token order is userId, commentId, groupId, and the receiver has to split it in
            // that order; e.g. "5", "12" and "3" give "5|12|3", six UTF-8 bytes.
            byte[] bytesToEncode = {};
            try {
                // StandardCharsets exists from API 19 (KITKAT) on; older devices look up the same
                // UTF-8 charset by name, so both branches yield the same bytes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bytesToEncode = stringToEncode.getBytes(StandardCharsets.UTF_8);
                } else {
                    bytesToEncode = stringToEncode.getBytes(Charset.forName("UTF-8"));
                }
            } catch (Exception ignored) {}
            // URL_SAFE uses '-' and '_' in place of '+' and '/', NO_WRAP leaves out line breaks,
            // and '=' padding is kept; the six bytes of "5|12|3" become eight characters with no
            // padding, while five bytes would end in one '='.
            String stringToSend = Base64.encodeToString(bytesToEncode, Base64.URL_SAFE | Base64.NO_WRAP);

            okhttp3.OkHttpClient.Builder httpClient = new okhttp3.OkHttpClient.Builder();
            httpClient.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {

                    okhttp3.Response response = chain.proceed(chain.request());
                    switch(response.code()) {
                        case 500:
                            break;
                    }
                    return response;
                }
            });
            okhttp3.OkHttpClient client = httpClient.build();

            // Lenient Gson lets the converter accept a reply that is not strictly valid JSON when
            // it maps it to ResponseWrapper.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit.Builder builder = new Retrofit.Builder();
            builder.addConverterFactory(GsonConverterFactory.create(gson));
            builder.client(client);
            // The base URL is the configured scheme, "://", the configured domain and ".com"; the
            // @POST path starts with "/", so it is resolved from the host root.
            builder.baseUrl(AppContext.config.httpUrl+"://"+AppContext.config.domain+".com");
            Retrofit retrofit = builder.build();
            DeleteService deleter = retrofit.create(DeleteService.class);

            try {
                Call<ResponseWrapper> deletedComment = deleter.deleteComment(stringToSend);
                // enqueue returns at once and runs the callback later, not on this worker thread,
                // so the worker thread ends right after this call.
                deletedComment.enqueue(new Callback<ResponseWrapper>() {
                    @Override
                    public void onResponse(Call<ResponseWrapper> call, Response<ResponseWrapper> response) {
                        // Any non-2xx HTTP status is reported as "ERROR" without the body being
                        // read.
                        if (!(response.isSuccessful())) {
                            response.errorBody();
                            android.os.Message msg = new android.os.Message();
                            android.os.Bundle data = new Bundle();
                            data.putString("data", "ERROR");
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else if (response.body() != null) {
                            // Only an exact, case-sensitive "OK" counts as success; "ok", "OK " or
                            // "OK|7" all go to the error branch.
                            if (response.body().getResponse().compareTo("OK") == 0) {
                                android.os.Message msgOk = new android.os.Message();
                                android.os.Bundle dataOk = new Bundle();
                                dataOk.putString("toasty", toastMessage);
                                msgOk.setData(dataOk);
                                handler.sendMessage(msgOk);
                            } else {
                                android.os.Message messageCode = new android.os.Message();
                                android.os.Bundle answerCode = new Bundle();
                                answerCode.putString("data", "ERROR");
                                messageCode.setData(answerCode);
                                handler.sendMessage(messageCode);
                            }
                        }
                    }

                    // Runs on network failures or when the reply cannot be converted to
                    // ResponseWrapper, and sends the same "ERROR" as a refused delete.
                    @Override
                    public void onFailure(Call<ResponseWrapper> call, Throwable t) {

                        android.os.Message msg = new android.os.Message();
                        android.os.Bundle data = new Bundle();
                        data.putString("data", "ERROR");
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                });
            } catch (Exception ignored) {
                // Covers exceptions thrown while the call is created or enqueued, so the Handler
                // still gets an "ERROR" message.
                android.os.Message msg = new android.os.Message();
                android.os.Bundle data = new Bundle();
                data.putString("data", "ERROR");
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * The token goes out as the single form field "data"; Retrofit builds the implementation at
     * runtime from these annotations.
     */
    interface DeleteService {
        @FormUrlEncoded
        @POST("/comment/comment_deleter.php")
        Call<ResponseWrapper> deleteComment(@Field("data") String token);
    }
}
