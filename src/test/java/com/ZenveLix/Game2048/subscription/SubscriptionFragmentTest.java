package com.ZenveLix.Game2048.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.Game2048_Activity;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.RemoteConfigLoader;
import com.ZenveLix.Game2048.subscription.purchase.PurchaseWriter;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.c_2;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SubscriptionFragmentTest {

    @Before
    public void setUp() throws Exception {
        GameServer.start();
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

    // Polls for at most 10 s, letting the main looper's clock run on.
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    // A history record as the billing stand-in keeps one, bought at the given time.
    static PurchaseHistoryRecord record(String sku, String token, long time) {
        return new Gson().fromJson("{\"purchase\":{\"sku\":\"" + sku + "\",\"type\":\"subs\",\"token\":\"" + token
                + "\",\"purchaseTime\":" + time + "}}", PurchaseHistoryRecord.class);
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
    public void showsPlansAndUidAndUnpaidSubscribeLeavesAdsOn() {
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

        // Unpaid: nothing is bought, acknowledged or uploaded, and the ads stay on.
        subscribe(list, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AppContext.subscription.billingClient.f("subs").a().isEmpty());
        assertTrue(AppContext.subscription.purchaseHistory.isEmpty());
        assertTrue(PrefsHelper.getBoolean("ENABLEADS", true));
        assertTrue(((LinearLayout) screen.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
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

    @Test
    public void paidPurchaseIsAcknowledgedUploadedAndItsExpiryAnswerDisablesAds() throws Exception {
        SubscriptionFragment screen = open();
        RecyclerView list = screen.findViewById(R.id.list);
        c_2.setPaidForTest(true);
        subscribe(list, 1);
        assertEquals(screen.getString(R.string.subscribesuccessful), ShadowToast.getTextOfLatestToast());
        assertTrue(AppContext.subscription.billingClient.f("subs").a().get(0).e());
        String token = AppContext.subscription.purchaseHistory.get(0).getPurchaseToken();
        assertTrue(await(() -> GameServer.purchase(token) != null));
        assertEquals("subs_3_month", GameServer.purchase(token).get("sku").getAsString());

        assertTrue(await(() -> !PrefsHelper.getBoolean("ENABLEADS", true) && list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.active).getVisibility() == View.VISIBLE));
        TextView badge = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.active);
        assertTrue(badge.getText().toString().startsWith(screen.getString(R.string.uyelik_active)));
        assertEquals(screen.getColor(R.color.tablegreen), badge.getCurrentTextColor());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.active).getVisibility());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.adView)).getChildCount());
    }

    // An expired purchase's answer turns ads back on: the banner returns and the row shows expired.
    @Test
    public void expiredPurchaseTurnsAdsBackOn() throws Exception {
        PrefsHelper.putBoolean("ENABLEADS", false);
        SubscriptionFragment screen = open();
        RecyclerView list = screen.findViewById(R.id.list);
        LinearLayout ads = screen.findViewById(R.id.adView);
        assertEquals(0, ads.getChildCount());
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.MONTH, -2);
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        records.add(record("subs_1_month", "expired-token", bought.getTimeInMillis()));
        new PurchaseWriter(records).writePurchases();
        assertTrue(await(() -> GameServer.purchase("expired-token") != null));

        ((SubscriptionAdapter) list.getAdapter()).submitPurchases(records);
        assertTrue(await(() -> PrefsHelper.getBoolean("ENABLEADS", false) && ads.getChildCount() == 1));
        TextView badge = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.active);
        assertTrue(badge.getText().toString().startsWith(screen.getString(R.string.uyelik_expired)));
        assertEquals(screen.getColor(R.color.watermelon_red), badge.getCurrentTextColor());
    }

    // The uploaded expiry time is the purchase time plus the SKU's months (none for an unknown SKU).
    @Test
    public void uploadedExpiryAddsTheSkusMonths() throws Exception {
        String[] skus = {"subs_1_month", "subs_3_month", "subs_6_month", "subs_12_month", "other"};
        int[] months = {1, 3, 6, 12, 0};
        long time = System.currentTimeMillis();
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String sku : skus) {
            records.add(record(sku, "months-" + sku, time));
        }
        new PurchaseWriter(records).writePurchases();
        assertTrue(await(() -> GameServer.purchase("months-other") != null));
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        for (int i = 0; i < skus.length; i++) {
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(time);
            expiry.add(Calendar.MONTH, months[i]);
            JsonObject item = GameServer.purchase("months-" + skus[i]);
            assertEquals(sdf.format(expiry.getTime()), item.get("expiretime").getAsString());
        }
    }
}
