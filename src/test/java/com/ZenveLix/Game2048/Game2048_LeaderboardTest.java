/*
 * Robolectric tests of Game2048_Leaderboard, reached through the main screen's button. Some run
 * against GameServer, whose leaderboard status the tests set. Others skip the network and post a
 * prepared JSON answer straight to the screen's private resultHandler. They check table titles,
 * row limits, how the player's own rows are marked by UID and nickname, the remembered tab, and
 * that the main screen keeps working after the leaderboard and items screens close.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ZenveLix.Game2048.items.BActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class Game2048_LeaderboardTest {

    /**
     * Building the main screen runs its start-up, which initializes the preferences that the tests
     * then write to.
     */
    static Game2048_Activity main() {
        return Robolectric.buildActivity(Game2048_Activity.class).setup().get();
    }

    // Opens the leaderboard as a user does: the main screen's leaderboard button.
    static ActivityController<Game2048_Leaderboard> launch(Game2048_Activity main) {
        // The click records the started intent, and building the leaderboard from it gives the
        // screen exactly what the main screen sent.
        main.findViewById(R.id.open_leaderboard).performClick();
        return Robolectric.buildActivity(Game2048_Leaderboard.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static Game2048_Leaderboard open(Game2048_Activity main) {
        return launch(main).get();
    }

    static Game2048_Leaderboard open() {
        return open(main());
    }

    static int rows(Game2048_Leaderboard screen, int tableId) {
        return ((TableLayout) screen.findViewById(tableId)).getChildCount();
    }

    // Runs the main looper for up to the given time, or until the all-time table has rows.
    static void waitForRows(Game2048_Leaderboard screen, long millis) throws InterruptedException {
        // Polls every 50 ms and idles the main looper each time so posted answers are handled. It
        // stops early once the all-time table has a row, and the time limit keeps a failed fetch
        // from hanging the test.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
                && rows(screen, R.id.leaderboardTopTen) == 0; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void serverAnswersOk() {
        // The status is static server state, so each test ends by restoring OK for the next one.
        GameServer.setLeaderboardStatus("OK");
    }

    @Test
    public void showsServerRowsForBoardSizeWithOwnRowMarked() throws Exception {
        GameServer.start();
        Game2048_Activity main = main();
        // Written after main() has set up preferences, and before the screen opens and sends its
        // request.
        PrefsHelper.putString("UID", "u-lea");
        PrefsHelper.putString("NICK", "Lea");
        // Adds Lea's 12000 at size 4 to the server's rows.
        GameServer.addScore("u-lea", "Lea", 4, 12000);
        Game2048_Leaderboard screen = open(main);
        waitForRows(screen, 10000);

        assertEquals("Top 10 of all time (4x4)", ((TextView) screen.findViewById(R.id.textView4)).getText().toString());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonalltime)).isChecked());
        // Size 4 on the server: Dora, Anna, Cem, Lea, Ben; Anna and Lea in the last day.
        assertEquals(5, rows(screen, R.id.leaderboardTopTen));
        assertEquals("Dora", text(row(screen, R.id.leaderboardTopTen, 0), 1));
        assertEquals("30600", text(row(screen, R.id.leaderboardTopTen, 0), 2));
        // Row 3 is the player's own row, shown under this label and in light green.
        assertEquals("You (nickname not set)", text(row(screen, R.id.leaderboardTopTen, 3), 1));
        assertEquals(screen.getResources().getColor(R.color.lightGreen), colour(row(screen, R.id.leaderboardTopTen, 3)));
        assertEquals("Lea (you)", text(row(screen, R.id.leaderboardYouDaily, 1), 1));
        assertEquals(2, rows(screen, R.id.leaderboardTopTenDaily));
        assertEquals(3, rows(screen, R.id.leaderboardTopTenWeekly));
        assertEquals(4, rows(screen, R.id.leaderboardYouMonthly));
        // The banner of the default flags: an AdMob view in the ad container.
        assertTrue(((ViewGroup) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void answerNotOkLeavesTablesEmpty() throws Exception {
        GameServer.start();
        // With any status other than OK, the screen adds no rows to any table.
        GameServer.setLeaderboardStatus("DOWN");
        main();
        // Set after main(), so the leaderboard, which is opened through a second main screen,
        // reads size 5 for its titles.
        PrefsHelper.putInt("game", 5);
        Game2048_Leaderboard screen = open();
        waitForRows(screen, 1500);

        assertEquals("Top 10 of the day (5x5)", ((TextView) screen.findViewById(R.id.textView5)).getText().toString());
        assertEquals(0, rows(screen, R.id.leaderboardTopTen));
        assertEquals(0, rows(screen, R.id.leaderboardYouDaily));
    }

    // Hands the screen a fetched answer the way LeaderboardFetcher does.
    static void deliver(Game2048_Leaderboard screen, String json) throws Exception {
        // resultHandler is private, so reflection reaches it; the bundle carries result true and
        // the JSON under "data".
        Field field = Game2048_Leaderboard.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Bundle data = new Bundle();
        data.putBoolean("result", true);
        data.putString("data", json);
        Message message = new Message();
        message.setData(data);
        ((Handler) field.get(screen)).sendMessage(message);
        // Idling runs handleMessage before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TableRow row(Game2048_Leaderboard screen, int tableId, int index) {
        return (TableRow) ((TableLayout) screen.findViewById(tableId)).getChildAt(index);
    }

    static int colour(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String text(TableRow row, int column) {
        return ((TextView) row.getChildAt(column)).getText().toString();
    }

    static String entries(String... names) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            // Each name becomes {"r": rank, "n": name, "p": 100 - index}, so entries("Bob", null)
            // gives [{"r":"1","n":"Bob","p":"100"},null].
            out.append(i > 0 ? "," : "").append(names[i] == null ? "null"
                    : "{\"r\":\"" + (i + 1) + "\",\"n\":\"" + names[i] + "\",\"p\":\"" + (100 - i) + "\"}");
        }
        return out.append("]").toString();
    }

    @Test
    public void ownRowIsMarkedByUidAndNickname() throws Exception {
        // The server's own answer (if it runs) adds no rows.
        GameServer.setLeaderboardStatus("DOWN");
        Game2048_Leaderboard screen = open();
        // Set after opening but before delivery, so rows are marked against these values.
        PrefsHelper.putString("UID", "42");
        PrefsHelper.putString("NICK", "Ann");
        deliver(screen, "{\"status\":\"OK\",\"top10\":" + entries("Bob", "Ann", "Cem")
                + ",\"top10local\":" + entries("Bob", "42") + "}");

        int gold = screen.getResources().getColor(R.color.gold);
        int lightGreen = screen.getResources().getColor(R.color.lightGreen);
        assertEquals(gold, colour(row(screen, R.id.leaderboardTopTen, 0)));
        assertEquals("Bob", text(row(screen, R.id.leaderboardTopTen, 0), 1));
        // Ann matches the stored nickname, so row 1 is light green and shows the unset-nickname
        // label, while rows 0 and 2 are gold.
        assertEquals(lightGreen, colour(row(screen, R.id.leaderboardTopTen, 1)));
        assertEquals("You (nickname not set)", text(row(screen, R.id.leaderboardTopTen, 1), 1));
        // Cem is at index 2, so his points are 100 - 2.
        assertEquals("98", text(row(screen, R.id.leaderboardTopTen, 2), 2));
        assertEquals(gold, colour(row(screen, R.id.leaderboardTopTen, 2)));

        // The uid marks the player's row too.
        TableRow you = row(screen, R.id.leaderboardYou, 1);
        // In the local table, the row whose name equals the UID "42" gets point_4 and a "(you)"
        // suffix, while row 0 is light turquoise.
        assertEquals(screen.getResources().getColor(R.color.point_4), colour(you));
        assertEquals("42 (you)", text(you, 1));
        assertEquals(screen.getResources().getColor(R.color.light_turquoise), colour(row(screen, R.id.leaderboardYou, 0)));
    }

    @Test
    public void atMostTenRowsAndNullEntryEndsTheTable() throws Exception {
        // The server's own answer (if it runs) adds no rows.
        GameServer.setLeaderboardStatus("DOWN");
        Game2048_Leaderboard screen = open();
        // Twelve entries are sent but only ten rows are drawn, ending at "j". The local list stops
        // at its null, leaving one row, and top10 is absent, so that table stays empty.
        deliver(screen, "{\"status\":\"OK\",\"top10week\":" + entries("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l")
                + ",\"top10weeklocal\":" + entries("a", null, "c") + "}");

        assertEquals(10, rows(screen, R.id.leaderboardTopTenWeekly));
        assertEquals("j", text(row(screen, R.id.leaderboardTopTenWeekly, 9), 1));
        assertEquals(1, rows(screen, R.id.leaderboardYouWeekly));
        assertEquals(0, rows(screen, R.id.leaderboardTopTen));
    }

    @Test
    public void chosenTabIsSelectedOnNextOpening() {
        open();
        // Stored after the first opening, so the second opening reads 3 and shows only the weekly
        // tab and its scroll view.
        PrefsHelper.putInt("radio", 3);
        Game2048_Leaderboard screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonweekly)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollViewWeekly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scrollViewAllTime).getVisibility());

        // Choosing monthly and then closing must persist the choice for the next opening.
        screen.findViewById(R.id.radioButtonmonthly).performClick();
        screen.findViewById(R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());

        screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonmonthly)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollViewMonthly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scrollViewWeekly).getVisibility());
    }

    // Opens the leaderboard from the main screen, waits for its tables, then closes it as the host does.
    static void openFillAndClose(Game2048_Activity main) throws InterruptedException {
        ActivityController<Game2048_Leaderboard> screen = launch(main);
        waitForRows(screen.get(), 10000);
        // Needs a running GameServer; without it the wait times out with no rows.
        assertTrue(rows(screen.get(), R.id.leaderboardTopTen) > 0);
        screen.get().findViewById(R.id.closeButton).performClick();
        screen.pause().stop().destroy();
    }

    @Test
    public void closedLeaderboardAndItemsBrowserLeaveTheMainScreenRunning() throws Exception {
        GameServer.start();
        // The 2,2 row lets the later left swipe be checked by its merged 4.
        Game2048_ActivityTest.saveBoard(new int[][]{{2, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, 0);
        Game2048_Activity main = main();
        openFillAndClose(main);
        openFillAndClose(main);

        main.findViewById(R.id.open_items).performClick();
        // The items screen goes through its whole lifecycle before the main screen is used again.
        Robolectric.buildActivity(BActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        Game2048_ActivityTest.swipe(main, 'L');
        assertTrue(Game2048_ActivityTest.board(main).startsWith("4\t"));
        openFillAndClose(main);
    }
}
