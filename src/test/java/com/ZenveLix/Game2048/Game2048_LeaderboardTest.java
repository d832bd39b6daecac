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
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Game2048_LeaderboardTest {

    // Opens the leaderboard as a user does: the main screen, then its leaderboard button.
    static Game2048_Leaderboard open() {
        Game2048_Activity main = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        main.findViewById(R.id.open_leaderboard).performClick();
        return Robolectric.buildActivity(Game2048_Leaderboard.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // Hands the screen a fetched answer the way LeaderboardFetcher does.
    static void deliver(Game2048_Leaderboard screen, String json) throws Exception {
        Field field = Game2048_Leaderboard.class.getDeclaredField("resultHandler");
        field.setAccessible(true);
        Bundle data = new Bundle();
        data.putBoolean("result", true);
        data.putString("data", json);
        Message message = new Message();
        message.setData(data);
        ((Handler) field.get(screen)).sendMessage(message);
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
            out.append(i > 0 ? "," : "").append(names[i] == null ? "null"
                    : "{\"r\":\"" + (i + 1) + "\",\"n\":\"" + names[i] + "\",\"p\":\"" + (100 - i) + "\"}");
        }
        return out.append("]").toString();
    }

    @Test
    public void ownRowIsMarkedByUidAndNickname() throws Exception {
        Game2048_Leaderboard screen = open();
        PrefsHelper.putString("UID", "42");
        PrefsHelper.putString("NICK", "Ann");
        deliver(screen, "{\"status\":\"OK\",\"top10\":" + entries("Bob", "Ann", "Cem")
                + ",\"top10local\":" + entries("Bob", "2A") + "}");

        int gold = screen.getResources().getColor(R.color.gold);
        int lightGreen = screen.getResources().getColor(R.color.lightGreen);
        assertEquals(gold, colour(row(screen, R.id.leaderboardTopTen, 0)));
        assertEquals("Bob", text(row(screen, R.id.leaderboardTopTen, 0), 1));
        assertEquals(lightGreen, colour(row(screen, R.id.leaderboardTopTen, 1)));
        assertEquals("You (nickname not set)", text(row(screen, R.id.leaderboardTopTen, 1), 1));
        assertEquals("98", text(row(screen, R.id.leaderboardTopTen, 2), 2));
        assertEquals(gold, colour(row(screen, R.id.leaderboardTopTen, 2)));

        // "2A" is part of "42Ann", so it counts as the player's row too.
        TableRow you = row(screen, R.id.leaderboardYou, 1);
        assertEquals(screen.getResources().getColor(R.color.point_4), colour(you));
        assertEquals("2A (you)", text(you, 1));
        assertEquals(screen.getResources().getColor(R.color.light_turquoise), colour(row(screen, R.id.leaderboardYou, 0)));
    }

    @Test
    public void atMostTenRowsAndNullEntryEndsTheTable() throws Exception {
        Game2048_Leaderboard screen = open();
        deliver(screen, "{\"status\":\"OK\",\"top10week\":" + entries("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l")
                + ",\"top10weeklocal\":" + entries("a", null, "c") + "}");

        assertEquals(10, ((TableLayout) screen.findViewById(R.id.leaderboardTopTenWeekly)).getChildCount());
        assertEquals("j", text(row(screen, R.id.leaderboardTopTenWeekly, 9), 1));
        assertEquals(1, ((TableLayout) screen.findViewById(R.id.leaderboardYouWeekly)).getChildCount());
        assertEquals(0, ((TableLayout) screen.findViewById(R.id.leaderboardTopTen)).getChildCount());
    }

    @Test
    public void chosenTabIsSelectedOnNextOpening() {
        open();
        PrefsHelper.putInt("radio", 3);
        Game2048_Leaderboard screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonweekly)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollViewWeekly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scrollViewAllTime).getVisibility());

        screen.findViewById(R.id.radioButtonmonthly).performClick();
        screen.findViewById(R.id.closeButton).performClick();
        assertTrue(screen.isFinishing());

        screen = open();
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonmonthly)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollViewMonthly).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scrollViewWeekly).getVisibility());
    }
}
