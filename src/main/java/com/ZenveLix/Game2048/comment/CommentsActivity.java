/*
 * Loads the player's comment threads and lets them open new ones. onCreate binds a CommentAdapter
 * to the shared threads list, starts a CommentSelector for the stored UID and wires the new-thread
 * button to a CommentWriter. Loader messages arrive on selectHandler on the main looper, where
 * showThreads groups the JSON records into CommentThread objects. A successful write returns the
 * new comment's id, which becomes the id of a one-comment thread inserted through the adapter.
 */
package com.ZenveLix.Game2048.comment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.comment.net.CommentSelector;
import com.ZenveLix.Game2048.comment.net.CommentWriter;
import com.google.gson.Gson;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * The player's message threads with the server: lists this UID's threads and opens new ones.
 */
public class CommentsActivity extends Activity {
    /**
     * Owned here and shared with the adapter that draws it; any change must be followed by
     * notifyDataSetChanged or made through the adapter.
     */
    private final ArrayList<CommentThread> threads = new ArrayList<>();
    private CommentAdapter adapter;
    private View progress;
    private EditText newThreadText;

    /**
     * CommentSelector's answers: "1" when it starts, "2" then "0" when it fails, else the threads'
     * JSON, an array of CommentRecord.
     */
    private final Handler selectHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString("data");
            // The handler runs on the main looper, so views can be touched here. "2" only shows
            // the error toast, and the "0" that follows hides the progress bar.
            switch (data) {
                case "1":
                    progress.setVisibility(View.VISIBLE);
                    break;
                case "0":
                    progress.setVisibility(View.GONE);
                    break;
                case "2":
                    Toasty.error(CommentsActivity.this, getString(R.string.comments_not_loaded), Toast.LENGTH_LONG).show();
                    break;
                default:
                    progress.setVisibility(View.GONE);
                    showThreads(data);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        progress = findViewById(R.id.comments_progress);
        newThreadText = findViewById(R.id.new_thread_text);
        adapter = new CommentAdapter(this, threads, this);
        ((ListView) findViewById(R.id.comment_threads)).setAdapter(adapter);
        findViewById(R.id.new_thread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built before sending so the callback can give it the server's id; its time comes
                // from the device clock.
                final Comment comment = new Comment(newThreadText.getText().toString(), CommentRole.USER,
                        Calendar.getInstance().getTime());
                // Thread id "0" asks for a new thread; the server names it by this comment's id.
                new CommentWriter(PrefsHelper.getString("UID", ""), "0", "X", comment.text,
                        YesNo.NO.getValue(), "X", "X", comment.role.getCode(), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        String id = msg.getData().getString("id");
                        // A missing id means the write failed, so no thread is added and the typed
                        // text stays for another try.
                        if (id == null) {
                            Toasty.error(CommentsActivity.this, getString(R.string.not_add_response_subject), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The id arrives as text and must parse as an int.
                        comment.setId(Integer.parseInt(id));
                        // The new thread takes the comment's id, the same way server threads are
                        // named.
                        CommentThread thread = new CommentThread(comment.id);
                        thread.getComments().add(comment);
                        adapter.insertComment(thread);
                        newThreadText.setText("");
                    }
                }, getString(R.string.create_new_response)).startWrite();
            }
        });
        // The load starts once per creation, and its answers arrive on selectHandler.
        new CommentSelector(PrefsHelper.getString("UID", ""), "0", selectHandler, "").startSelect();
    }

    /**
     * One record per comment, in the server's order: i id, c text, t role code, r status, z date
     * and s the id of its thread.
     */
    private void showThreads(String json) {
        // The LinkedHashMap groups records of the same thread and keeps threads in the order their
        // first record appears.
        LinkedHashMap<Integer, CommentThread> byThread = new LinkedHashMap<>();
        for (CommentRecord record : new Gson().fromJson(json, CommentRecord[].class)) {
            CommentThread thread = byThread.get(record.getThreadId());
            if (thread == null) {
                thread = new CommentThread(record.getThreadId());
                byThread.put(record.getThreadId(), thread);
            }
            // Within a thread, comments keep the server's order.
            thread.getComments().add(new Comment(record.getId(), record.getContent(),
                    CommentRole.fromCode(record.getType()), record.getStatus(), record.getDate()));
        }
        // Newest thread on top, as insertComment puts a new one.
        for (CommentThread thread : byThread.values()) {
            // Prepending reverses the thread order: records of threads 7, 7, 9 give the list [9,
            // 7], with thread 7 holding two comments.
            threads.add(0, thread);
        }
        adapter.notifyDataSetChanged();
    }
}
