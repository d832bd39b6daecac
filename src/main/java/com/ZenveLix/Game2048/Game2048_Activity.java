/*
 * Sets up shared app state and the main game screen. Every creation publishes the application
 * context, initializes preferences and makes a persistent random UID; only a fresh start loads the
 * bundled remote config, submits the ads flags and fetches the blocker list and web links. The
 * board size is read from the "game" preference before the layout inflates. The matrix view
 * reports each move through onMove, which adds to the score box and opens a GameDialog on game
 * over. Picking a size in the spinner stores it and recreates the activity, which rebuilds the
 * board.
 */
package com.ZenveLix.Game2048;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ZenveLix.Game2048.comment.CommentsActivity;
import com.ZenveLix.Game2048.items.BActivity;
import com.ZenveLix.Game2048.leaderboard.AdsFlagsSubmitter;
import com.ZenveLix.Game2048.subscription.SubscriptionFragment;
import com.google.firebase.storage.FirebaseStorage;

import java.util.UUID;

/**
 * The app's start: the score box, the board, the board size and a new-game button
 */
public class Game2048_Activity extends Activity implements MoveListener, DialogCallback {
    /**
     * Reread from the "game" preference on every creation, and 4 to 8 when set by the spinner. It
     * is static, so other classes and tests read it directly.
     */
    public static int boardSize = 4;
    /**
     * Points at the most recently created instance.
     */
    public static Activity currentActivity;

    private Game2048_ScoreBoxView scoreBoxView;
    private Game2048_MatrixView matrixView;
    private GameDialog gameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // The matrix view reads the "game" preference while the layout inflates.
        AppContext.appContext = getApplicationContext();
        PrefsHelper.initPrefs();
        if (PrefsHelper.getString("UID", null) == null) {
            // The UID is generated once and kept in preferences, so it identifies the player
            // across restarts; the comments screen sends it with every request.
            PrefsHelper.putString("UID", UUID.randomUUID().toString());
        }
        // Start-up services, once per start (not when the activity is recreated)
        if (savedInstanceState == null) {
            RemoteConfigLoader.saveRemoteConfig(RemoteConfigLoader.readStream(getResources().openRawResource(R.raw.remote_config)));
            // Reads AppContext.config.insertCode, so this call must come after the config step
            // above.
            new AdsFlagsSubmitter(PrefsHelper.getString("UID", ""), getPackageName(), AppContext.config.insertCode, Build.MODEL, Build.VERSION.RELEASE).submit();
            RemoteConfigLoader.loadBlockerList(FirebaseStorage.getInstance().getReference());
            AppContext.webLinks = RemoteConfigLoader.loadWebLinks();
        }
        boardSize = PrefsHelper.getInt("game", 4);

        setContentView(R.layout.activity_game);
        scoreBoxView = findViewById(R.id.score_box);
        matrixView = findViewById(R.id.matrix);
        matrixView.setScoreBoxView(scoreBoxView);
        matrixView.setMoveListener(this);

        findViewById(R.id.new_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });
        opens(R.id.open_leaderboard, Game2048_Leaderboard.class);
        opens(R.id.open_otherapps, OtherApplicationsFragment.class);
        opens(R.id.open_subscription, SubscriptionFragment.class);
        opens(R.id.open_items, BActivity.class);
        opens(R.id.open_comments, CommentsActivity.class);

        Spinner sizes = findViewById(R.id.board_size);
        // Spinner positions 0 to 4 map to sizes 4 to 8, so size 6 selects position 2; false skips
        // the animation.
        sizes.setSelection(boardSize - 4, false);
        sizes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Sizes 4 to 8; the board is rebuilt at the chosen size.
                if (position + 4 != boardSize) {
                    // The size is stored before recreate so the next onCreate reads it;
                    // savedInstanceState is then non-null, so the start-up services are not run
                    // again.
                    PrefsHelper.putInt("game", position + 4);
                    recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // A button of the main screen that opens another screen of the app
    private void opens(int buttonId, final Class<? extends Activity> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Game2048_Activity.this, screen));
            }
        });
    }

    @Override
    public void onMove(int score, boolean gameOver, boolean spawned) {
        // The move's earned points are added to the running total: merging 2+2 and 4+4 adds 12, as
        // the activity test checks.
        scoreBoxView.addScore(score);
        if (gameOver) {
            // A fresh dialog is made for each game over, and the field keeps the latest so either
            // button can dismiss it.
            gameDialog = new GameDialog(this, getString(R.string.game_over), getString(R.string.new_game), getString(R.string.close));
            gameDialog.setListener(this);
            gameDialog.show();
        }
    }

    // New game, from the dialog or the button
    @Override
    public void onLeftButtonClick() {
        matrixView.newGame();
        scoreBoxView.resetScore();
        // The field is still null when the new-game button is pressed before any game over.
        if (gameDialog != null) {
            gameDialog.dismiss();
        }
    }

    @Override
    public void onRightButtonClick() {
        // Only the dialog calls this, so gameDialog is set by then.
        gameDialog.dismiss();
    }
}
