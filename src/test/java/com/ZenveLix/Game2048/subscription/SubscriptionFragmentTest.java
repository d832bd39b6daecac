package com.ZenveLix.Game2048.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.Game2048_Activity;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.RemoteConfigLoader;
import com.android.billingclient.api.c_2;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SubscriptionFragmentTest {

    @Before
    public void setUp() {
        AppContext.subscription = new SubscriptionState();
        AppContext.appContext = RuntimeEnvironment.getApplication();
        PrefsHelper.initPrefs();
        RemoteConfigLoader.saveRemoteConfig("");
    }

    @After
    public void tearDown() {
        c_2.setPaidForTest(false);
    }

    // Opens the screen from the main screen's button and lets the billing stand-in answer.
    static SubscriptionFragment open() {
        Activity main = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        main.findViewById(R.id.open_subscription).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SubscriptionFragment screen = Robolectric.buildActivity(SubscriptionFragment.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return screen;
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    // Taps a row's option button and picks "subscribe" in its menu.
    static void subscribe(RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.subscribe));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPlansAndUidAndSubscribeEndsUnpaid() {
        SubscriptionFragment screen = open();
        RecyclerView list = screen.findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getItemCount());
        String[] titles = {"1 Month", "3 Months", "6 Months", "12 Months"};
        String[] periods = {"P1M", "P3M", "P6M", "P1Y"};
        String[] prices = {"0.99 USD", "2.49 USD", "4.49 USD", "7.99 USD"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(list, i, R.id.name));
            assertTrue(text(list, i, R.id.period).startsWith(periods[i] + " - "));
            assertEquals(prices[i], text(list, i, R.id.price));
        }
        assertEquals(PrefsHelper.getString("UID", ""), ((TextView) screen.findViewById(R.id.uuid)).getText().toString());
        assertTrue(((LinearLayout) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        subscribe(list, 0);
        assertEquals(screen.getString(R.string.subscribenotsuccessful), ShadowToast.getTextOfLatestToast());
    }

    // A plan's period text is now plus that plan's months.
    @Test
    public void periodTextAddsThePlansMonths() {
        RecyclerView list = open().findViewById(R.id.list);
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        int[] months = {1, 3, 6, 12};
        for (int i = 0; i < 4; i++) {
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.MONTH, months[i]);
            assertTrue(text(list, i, R.id.period).contains(day.format(expected.getTime())));
        }
    }

    @Test
    public void subscribeWithAdsOffShowsActiveSubscriptionToast() {
        PrefsHelper.putBoolean("ENABLEADS", false);
        SubscriptionFragment screen = open();
        subscribe(screen.findViewById(R.id.list), 1);
        assertEquals(screen.getString(R.string.aktif_abone_var), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.adView)).getChildCount());
    }
}
