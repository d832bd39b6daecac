/*
 * Runs the app as a command-line demo on native graphics. When the requested size differs from the
 * current one, it picks the size in the spinner and recreates the activity. It then prints the
 * board and score after each swipe, draws the window's decor view into an ARGB bitmap and writes
 * it as a PNG. Reading the board and score and performing swipes all go through the static helpers
 * in Game2048_ActivityTest, so its printout matches that test's view of the screen.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the app as a user does in Robolectric, picks the board size
 * given as -Dsize (4 to 8), replays the swipes given as -Dswipes (e.g. L,U,R,D), prints the board
 * and score and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityController<Game2048_Activity> controller = Robolectric.buildActivity(Game2048_Activity.class).setup();
        int size = Integer.parseInt(System.getProperty("size", "4"));
        // Spinner positions start at size 4, so size 6 selects position 2. Idling the looper lets
        // the selection take effect before recreate builds the activity again at the new size.
        if (size != Game2048_Activity.boardSize) {
            ((Spinner) controller.get().findViewById(R.id.board_size)).setSelection(size - 4);
            ShadowLooper.idleMainLooper();
            controller.recreate();
        }
        Activity activity = controller.get();
        System.out.println("start:\n" + Game2048_ActivityTest.board(activity) + "score " + Game2048_ActivityTest.score(activity));
        // An empty -Dswipes splits into one empty string, which the check skips. Only the first
        // letter of each swipe is passed on.
        for (String swipe : System.getProperty("swipes", "").split(",")) {
            if (!swipe.isEmpty()) {
                Game2048_ActivityTest.swipe(activity, swipe.charAt(0));
                System.out.println("after " + swipe + ":\n" + Game2048_ActivityTest.board(activity) + "score " + Game2048_ActivityTest.score(activity));
            }
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view already has a width and height from the layout pass during setup. Native
        // graphics mode lets draw put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. compress returns
            // false if writing fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
