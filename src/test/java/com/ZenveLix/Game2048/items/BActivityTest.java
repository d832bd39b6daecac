/*
 * Tests BActivity, opened from the main screen's button, against a local GameServer and a stub
 * sign-in. It covers the item list read from B.enc, the category switches, favorites and custom
 * links that persist across restarts, the price table, the web view's floating navigation buttons,
 * host checks on redirects, the request blocker and the popup policy. setUp signs out, clears
 * AppContext.entries and writes B.enc and newsblockerlist into the app's files before any screen
 * opens, so every test starts from the same three items and one blocked host.
 */
package com.ZenveLix.Game2048.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.Game2048_Activity;
import com.ZenveLix.Game2048.Notifier;
import com.ZenveLix.Game2048.R;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BActivityTest {
    // As the server writes them: every item carries description, timeout and amount.
    static String item(int id, int rank, String title, String category, String link, int flags) {
        // flags fills both ar and ap. The %s values go in unescaped, so titles, categories and
        // links must not contain quotes.
        return String.format("{\"d\":\"\",\"o\":\"\",\"a\":\"\",\"i\":%d,\"r\":%d,\"t\":\"%s\",\"x\":\"%s\",\"l\":\"%s\",\"ar\":%d,\"ap\":%d}",
                id, rank, title, category, link, flags, flags);
    }

    /**
     * Three items ranked 1 to 3, in categories info, BTC and USDC. Only Stable has flags 1, which
     * the redirect and popup tests depend on.
     */
    static final String ITEMS = "[" + item(1, 1, "Alpha", "info", "http://alpha.example.org/", 0) + ","
            + item(2, 2, "Coin", "BTC", "http://coin.example.org/", 0) + ","
            + item(3, 3, "Stable", "USDC", "http://stable.example.org/", 1) + "]";

    static void write(String name, String text) throws Exception {
        // Mode 0 is MODE_PRIVATE, which writes into the app's files directory, where the screen
        // reads them.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        FirebaseAuth.getInstance().signOut();
        AppContext.entries = null;
        // B.enc is stored as Base64 of the JSON array.
        write("B.enc", Base64.encodeToString(ITEMS.getBytes("UTF-8"), Base64.DEFAULT));
        write("newsblockerlist", "ads.example.net\n");
    }

    // Opens the screen from the main screen's button.
    static BActivity open() {
        Activity main = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        main.findViewById(R.id.open_items).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        BActivity b = Robolectric.buildActivity(BActivity.class, intent).setup().get();
        idle();
        return b;
    }

    static void signIn(BActivity b) {
        b.findViewById(R.id.sign_in_button).performClick();
        // The sign-in button starts the stub activity for a result. Feeding back RESULT_OK
        // completes sign-in without a real account.
        Intent signIn = shadowOf(b).getNextStartedActivityForResult().intent;
        assertEquals("stub.signin.SIGN_IN", signIn.getAction());
        shadowOf(b).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
    }

    static ListView list(Activity b, int id) {
        return b.findViewById(id);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(ListView list, int position) {
        // A null view and id 0 are enough to fire the list's item listener for that position.
        list.performItemClick(null, position, 0);
        idle();
    }

    @Test
    public void browsesItemsAfterSignIn() throws Exception {
        BActivity b = open();
        ListView items = list(b, R.id.list);
        // The price table fills from the server's answer.
        ViewGroup table = b.findViewById(R.id.table);
        // Waits up to 5 s (100 rounds of 50 ms) for the server's answer to add rows to the table.
        for (int i = 0; i < 100 && table.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        b.findViewById(R.id.showPrice).performClick();
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals("Bitcoin", ((TextView) table.getChildAt(1).findViewById(R.id.b_text)).getText().toString());
        // The one-day change is shown with two decimals and a leading space.
        assertEquals(" -1.80", ((TextView) table.getChildAt(1).findViewById(R.id.b_1day_text)).getText().toString());
        // 2280.1 is shown as the server sent it; a float would show 2280.10009766.
        assertEquals("2280.1", ((TextView) table.getChildAt(2).findViewById(R.id.b_p_text)).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.sign_in_button).getVisibility());
        tap(items, 0);
        // Before sign-in, tapping an item only shows the login message.
        assertEquals(b.getString(R.string.login_to_continue), ShadowToast.getTextOfLatestToast());

        signIn(b);
        assertEquals(View.GONE, b.findViewById(R.id.sign_in_button).getVisibility());
        // Once signed in, all three items are listed.
        assertEquals(3, items.getCount());
        assertEquals("Coin", ((Item) items.getItemAtPosition(1)).title);

        // The BTC switch hides its category and is remembered; the star adds a favorite.
        ((SwitchCompat) b.findViewById(R.id.bt)).setChecked(false);
        // Turning bt off hides Coin's BTC category, leaving Alpha at row 0. Starring that row
        // makes Alpha a favorite.
        assertEquals(2, items.getCount());
        row(items, 0).findViewById(R.id.imageFavs).performClick();

        // The add-link dialog: add is enabled only when name, link and type are all filled.
        b.findViewById(R.id.faucetadd).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View add = dialog.findViewById(R.id.ekleButton);
        ((EditText) dialog.findViewById(R.id.nameEditTxt)).setText("Mine");
        ((EditText) dialog.findViewById(R.id.linkEditTxt)).setText("mine.example.org");
        // The type is still empty, so add stays disabled.
        assertFalse(add.isEnabled());
        ((EditText) dialog.findViewById(R.id.typeEditTxt)).setText("bonus");
        assertTrue(add.isEnabled());
        add.performClick();
        assertEquals("http://mine.example.org", ((Item) list(b, R.id.customlist).getItemAtPosition(0)).link);

        // Tapping an item opens its link; the floating buttons go back, forward, reload and home.
        WebView web = b.findViewById(R.id.webView);
        tap(items, 0);
        // The shadow WebView keeps no history of its own, so each loaded URL is pushed by hand to
        // give back and forward something to walk through.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        tap(list(b, R.id.customlist), 0);
        assertEquals("http://mine.example.org", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://mine.example.org");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A request to a listed host gets a non-null response, which blocks it. A request to any
        // other host returns null and loads normally.
        assertNotNull(client.shouldInterceptRequest(web, "http://ads.example.net/a.js"));
        assertNull(client.shouldInterceptRequest(web, "http://mine.example.org/a.js"));
        web.loadUrl("http://mine.example.org/page2");
        String seen = "";
        for (int fab : new int[]{R.id.fab_1, R.id.fab_3, R.id.fab_4, R.id.fab_8}) {
            b.findViewById(R.id.fab).performClick();
            b.findViewById(fab).performClick();
            seen += web.copyBackForwardList().getCurrentItem().getUrl() + " ";
        }
        // The menu is opened before each button. fab_1 goes back to Alpha, fab_3 forward to the
        // custom link, fab_4 reloads once, and fab_8 loads the last tapped link again, replacing
        // page2.
        assertEquals("http://alpha.example.org/ http://mine.example.org http://mine.example.org http://mine.example.org ", seen);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals("http://mine.example.org", shadowOf(web).getLastLoadedUrl());

        // Back twice leaves.
        b.onBackPressed();
        // The first back press doesn't finish the screen; only the second does.
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());

        // After a restart: the switch, the favorite and the custom link are still there; delete removes the link.
        b = open();
        // After reopening, the bt switch is still off and its filter still applies.
        assertFalse(((SwitchCompat) b.findViewById(R.id.bt)).isChecked());
        assertEquals(2, list(b, R.id.list).getCount());
        ((ViewGroup) b.findViewById(R.id.mp_radioGroup1)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.favlist).getVisibility());
        assertEquals("Alpha", ((Item) list(b, R.id.favlist).getItemAtPosition(0)).title);
        row(list(b, R.id.favlist), 0).findViewById(R.id.imageFavs).performClick();
        // Unstarring in the favorites list also removes the entry from storage.
        assertEquals(0, FavoritesStore.loadFavorites().size());
        ListView custom = list(b, R.id.customlist);
        assertEquals(1, custom.getCount());
        row(custom, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, custom.getCount());
        assertEquals(0, FavoritesStore.loadCustoms().size());
    }

    @Test
    public void mergesStoredFavoritesWithTheListByRank() throws Exception {
        // Two stored favorites: id 7 at rank 1 and id 9 at rank 9. Only rank 1 matches a listed
        // item (Alpha), so id 9 is dropped and id 7 keeps its own id but takes Alpha's link.
        write("favoritesB", "[" + item(7, 1, "Old", "info", "http://old.example.org/", 0) + ","
                + item(9, 9, "Gone", "info", "http://gone.example.org/", 0) + "]");
        open();
        Item favorite = FavoritesStore.loadFavorites().getFirst();
        assertEquals(1, FavoritesStore.loadFavorites().size());
        assertEquals(7, favorite.id);
        assertEquals("http://alpha.example.org/", favorite.link);
    }

    @Test
    public void removingAFavoriteWhileTheDcSwitchHidesAnotherKeepsTheListInStep() {
        BActivity b = open();
        ListView items = list(b, R.id.list);
        // Stars Alpha (row 0) and Stable (row 2).
        row(items, 0).findViewById(R.id.imageFavs).performClick();
        row(items, 2).findViewById(R.id.imageFavs).performClick();
        ((SwitchCompat) b.findViewById(R.id.dc)).setChecked(false);
        ((ViewGroup) b.findViewById(R.id.mp_radioGroup1)).getChildAt(1).performClick();
        ListView favorites = list(b, R.id.favlist);
        assertEquals(1, favorites.getCount());
        row(favorites, 0).findViewById(R.id.imageFavs).performClick();
        // The list view is laid out again with the count it was told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(0, favorites.getCount());
        // Stable, though hidden, is still stored as a favorite.
        assertEquals("Stable", FavoritesStore.loadFavorites().getFirst().title);
    }

    @Test
    public void oneLetterAndEmptyCategoriesAreFilteredWithoutFailing() throws Exception {
        write("B.enc", Base64.encodeToString(("[" + item(1, 1, "Alpha", "info", "http://alpha.example.org/", 0) + ","
                + item(4, 4, "Short", "X", "http://short.example.org/", 0) + ","
                + item(5, 5, "Blank", "", "http://blank.example.org/", 0) + "]").getBytes("UTF-8"), Base64.DEFAULT));
        BActivity b = open();
        // Only Alpha and Short are listed; the item with an empty category is left out.
        assertEquals(2, list(b, R.id.list).getCount());
        ((SwitchCompat) b.findViewById(R.id.info)).setChecked(false);
        // With info off, only the one-letter category X remains.
        assertEquals(1, list(b, R.id.list).getCount());
        assertEquals("Short", ((Item) list(b, R.id.list).getItemAtPosition(0)).title);
    }

    @Test
    public void usdcCategoriesAreFilteredByTheDcSwitch() {
        BActivity b = open();
        ((SwitchCompat) b.findViewById(R.id.us)).setChecked(false);
        // Turning us off still leaves all three items, so it doesn't hide USDC. Turning dc off
        // then hides Stable.
        assertEquals(3, list(b, R.id.list).getCount());
        ((SwitchCompat) b.findViewById(R.id.dc)).setChecked(false);
        assertEquals(2, list(b, R.id.list).getCount());
        assertEquals("Coin", ((Item) list(b, R.id.list).getItemAtPosition(1)).title);
    }

    @Test
    public void redirectsStayOnTheItemsHostUnlessTheItemAllowsThem() {
        BActivity b = open();
        signIn(b);
        WebView web = b.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        tap(list(b, R.id.list), 0);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.Alpha.example.org/a"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://alpha.example.org.evil.com/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://coin.example.org/"));
        tap(list(b, R.id.list), 2);
        // Stable's flags are 1, so once it is tapped a redirect to another host is no longer
        // overridden.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://coin.example.org/"));
    }

    @Test
    public void blockerMatchesListedHostsAndTheirSubdomains() {
        Context context = RuntimeEnvironment.getApplication();
        Notifier.init(context);
        // Matching ignores case and accepts subdomains of a listed host. It rejects hosts that
        // only end in the same letters, hosts that merely begin with the listed name, and the
        // parent domain.
        assertTrue(Notifier.isBlocked("https://cdn.ADS.example.net/a.js"));
        assertFalse(Notifier.isBlocked("https://badads.example.net/a.js"));
        assertFalse(Notifier.isBlocked("https://ads.example.net.example.org/"));
        assertFalse(Notifier.isBlocked("https://example.net/"));
    }

    static void choose(int menuPosition) {
        // Clicks an entry of the latest list dialog by its position, then drains the looper.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuPosition);
        idle();
    }

    @Test
    public void popupPolicyAsksThenKeepsTheAnswerPerLink() {
        BActivity b = open();
        signIn(b);
        tap(list(b, R.id.list), 0);
        CheckBox enable = b.findViewById(R.id.enablepopup);
        // The first check opens a dialog and returns false until it is answered.
        assertFalse(b.checkPopupPermission());
        choose(2); // disable
        assertEquals(b.getString(R.string.popup_disabled), ShadowToast.getTextOfLatestToast());
        assertFalse(b.checkPopupPermission());
        // After disabling, the enable checkbox is shown so the choice can be changed.
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.setChecked(true);
        // Ticking the box doesn't grant anything by itself; the check asks again.
        assertFalse(b.checkPopupPermission());
        choose(0); // enable
        assertTrue(b.checkPopupPermission());
        tap(list(b, R.id.list), 2);
        ShadowAlertDialog.reset();
        assertTrue(b.checkPopupPermission());
        // For Stable, the check returns true without opening any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
