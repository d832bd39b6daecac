/*
 * Robolectric tests that drive Game2048_Activity as a user would. Saved games are written as the
 * files the app reads, swipes are dispatched as touch events on the matrix view, and results are
 * read back from the cell buttons and the score text. They cover moves with a restart that
 * restores the game, game over with the new-game dialog, changing the board size, and corrupt save
 * files.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Game2048_ActivityTest {

    // A swipe as a finger makes it: down, two moves, up, 300 px in 40 ms.
    static void swipe(Activity activity, char dir) {
        View matrix = activity.findViewById(R.id.matrix);
        // Starts at the view's center and ends 300 px away along one axis only, so the longer axis
        // picks the intended direction.
        float x = matrix.getWidth() / 2f, y = matrix.getHeight() / 2f;
        float dx = dir == 'L' ? -300 : dir == 'R' ? 300 : 0, dy = dir == 'U' ? -300 : dir == 'D' ? 300 : 0;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 4; k++) {
            // k runs 0 to 3, so the points lie 0, 100, 200 and 300 px along; events are 13 ms
            // apart, 39 ms in all, which is fast enough for a fling.
            float f = Math.min(k, 3) / 3f;
            MotionEvent e = MotionEvent.obtain(t, t + k * 13, actions[k], x + dx * f, y + dy * f, 0);
            matrix.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs the work the move posted to the main looper before the caller reads the board.
        ShadowLooper.idleMainLooper();
    }

    static String board(Activity activity) {
        StringBuilder out = new StringBuilder();
        int size = PrefsHelper.getInt("game", 4);
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Cells are found by resource name "button" + row + column, so row 2, column 1 is
                // button21; an empty cell prints as ".".
                int id = activity.getResources().getIdentifier("button" + i + j, "id", "com.ZenveLix.Game2048");
                String text = ((TextView) activity.findViewById(id)).getText().toString();
                out.append(text.isEmpty() ? "." : text).append(j < size - 1 ? "\t" : "\n");
            }
        }
        return out.toString();
    }

    static int score(Activity activity) {
        return Integer.parseInt(((TextView) activity.findViewById(R.id.score_box_textview_score)).getText().toString());
    }

    private static void save(String name, byte[] bytes) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = context.openFileOutput(name, 0)) {
            out.write(bytes);
        }
    }

    static void saveBoard(int[][] rows, int score) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file names end in the board size 4. The board is written as one UTF string of JSON,
        // and the score as one int in a separate file.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("lastPos.2048.4", 0))) {
            out.writeUTF(new com.google.gson.Gson().toJson(GameBoardTest.board(rows)));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("lastScore.2048.4", 0))) {
            out.writeInt(score);
        }
    }

    @Test
    public void swipesMoveTheBoardAndARestartShowsTheSavedGame() throws Exception {
        // A left swipe merges the 2,2 in row 0 into 4 and the 4,4 in row 2 into 8, adding 12 to
        // the saved 10.
        saveBoard(new int[][]{{2, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 4, 4}, {0, 0, 0, 0}}, 10);
        ActivityController<Game2048_Activity> first = Robolectric.buildActivity(Game2048_Activity.class).setup();
        assertEquals(10, score(first.get()));
        swipe(first.get(), 'L');
        String after = board(first.get());
        assertTrue(after, after.startsWith("4\t"));
        assertTrue(after, after.split("\n")[2].startsWith("8\t"));
        assertEquals(10 + 4 + 8, score(first.get()));
        // The second instance must show the board and score from after the move, and the UID must
        // survive.
        first.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        assertEquals(after, board(again));
        assertEquals(22, score(again));
        assertNotEquals(null, PrefsHelper.getString("UID", null));
    }

    @Test
    public void gameOverOffersANewGame() throws Exception {
        // No two neighbours are equal and no cell is empty, so the up swipe cannot move and
        // reports game over.
        saveBoard(new int[][]{{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}}, 500);
        Activity activity = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        swipe(activity, 'U');
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The left button starts a new game: the dialog closes, the score is 0, and the cell texts
        // hold five '2' characters in all.
        dialog.findViewById(R.id.game_dialog_button_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, score(activity));
        assertEquals(5, board(activity).replaceAll("[^2]", "").length());
    }

    @Test
    public void choosingASizeRebuildsTheBoardAndSavesUnderItsName() {
        ActivityController<Game2048_Activity> controller = Robolectric.buildActivity(Game2048_Activity.class).setup();
        ((Spinner) controller.get().findViewById(R.id.board_size)).setSelection(1);
        ShadowLooper.idleMainLooper();
        controller.recreate();
        Activity activity = controller.get();
        assertEquals(5, Game2048_Activity.boardSize);
        assertEquals(5, board(activity).split("\n").length);
        swipe(activity, 'D');
        // Saves after a move are named with the current size.
        assertTrue(activity.getFileStreamPath("lastPos.2048.5").exists());
    }

    @Test
    public void missingOrCorruptSaveGivesANewBoardAndScoreZero() throws Exception {
        // Neither the text nor the three-byte score file reads back, so the test expects a fresh
        // board and a score of 0.
        save("lastPos.2048.4", "not a saved board".getBytes());
        save("lastScore.2048.4", new byte[]{1, 2, 3});
        Activity activity = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        assertEquals(0, score(activity));
        assertEquals(5, board(activity).replaceAll("[^2]", "").length());
    }
}
