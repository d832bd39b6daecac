/*
 * Drives the other-applications screen through Robolectric, opened from the main activity's button
 * as a user would. It checks the list of catalog apps, the store-page and description actions on a
 * row, the message shown when no store app exists, the fallback from a corrupt downloaded catalog
 * to the bundled one, and the icon cache. Before any screen loads, every test points the
 * storage.root property at a temporary folder that holds the PNG icons, and tearDown clears it.
 * row builds a row view and then drains the main looper, so work posted for that row finishes
 * before the assertions run.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OtherApplicationsFragmentTest {
    /**
     * Each test gets a fresh directory, deleted afterwards, which serves as the storage root the
     * icons are read from.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("storage.root", storage.getRoot().getPath());
        // One 8x8 PNG icon under apps/icons/ for each of the three apps the tests expect in the
        // catalog.
        for (String name : new String[]{"sudoku", "minesweeper", "solitaire"}) {
            icon("apps/icons/" + name + ".png", 8);
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("storage.root");
        // Turns checkActivities back off, since withNoStoreAppATapShowsTheMessage turns it on.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    private File icon(String path, int size) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        // A black image of size by size pixels. A different size gives different PNG bytes, which
        // is how the cache test tells two versions apart.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens the screen from the main screen's button, as a user does.
    private static Activity openScreen() {
        Activity main = Robolectric.buildActivity(Game2048_Activity.class).setup().get();
        main.findViewById(R.id.open_otherapps).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent captured from the main screen is passed on unchanged, so the screen receives
        // whatever the button put in it.
        Activity screen = Robolectric.buildActivity(OtherApplicationsFragment.class, intent).setup().get();
        idle();
        return screen;
    }

    private static View row(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.custom_list_view);
        // With a null convertView, every call builds a new row. The cache test relies on each call
        // checking the icon again.
        View row = list.getAdapter().getView(position, null, list);
        idle();
        return row;
    }

    @Test
    public void listsTheCatalogAppsAndOpensTheirStorePageOrDescription() {
        Activity screen = openScreen();
        assertEquals(3, ((ListView) screen.findViewById(R.id.custom_list_view)).getAdapter().getCount());
        // Once setup finishes, the ad container holds exactly one child view.
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.adView)).getChildCount());
        View row = row(screen, 1);
        assertEquals("Minesweeper", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.pic)).getDrawable());

        row.findViewById(R.id.pic).performClick();
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.minesweeper", market.getDataString());

        row.findViewById(R.id.option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the desc item, which acts as a tap on that
        // menu entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.desc));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Clear the field without hitting a mine.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withNoStoreAppATapShowsTheMessage() {
        Activity screen = openScreen();
        // With checkActivities on, Robolectric throws when an activity no installed app can handle
        // is started. That failure is what makes the screen show its message.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(screen, 0).findViewById(R.id.name).performClick();
        assertEquals(screen.getString(R.string.google_play_hata_news), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCorruptDownloadedCatalogFallsBackToTheAsset() throws Exception {
        File web = new File(RuntimeEnvironment.getApplication().getFilesDir(), "web.enc");
        try (FileOutputStream out = new FileOutputStream(web)) {
            // The file holds valid Base64 of truncated JSON, so decoding succeeds but parsing
            // fails. The screen must then list the bundled catalog, whose first entry is Sudoku.
            out.write(Base64.encode("[{\"title\": ".getBytes(), Base64.DEFAULT));
        }
        Activity screen = openScreen();
        assertEquals("Sudoku", ((TextView) row(screen, 0).findViewById(R.id.name)).getText().toString());
        // load also returns false for an empty stream.
        assertFalse(new AppCatalog().load(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void anImageIsDownloadedAgainOnlyWhenItsStoredTimeChanges() throws Exception {
        Activity screen = openScreen();
        row(screen, 0);
        // The cache file is named after the remote path with slashes turned into underscores. A
        // preference under the same name holds the remote file's last-modified time.
        File cached = new File(screen.getFilesDir(), "apps_icons_sudoku.png");
        byte[] first = Files.readAllBytes(cached.toPath());
        long time = new File(storage.getRoot(), "apps/icons/sudoku.png").lastModified();
        assertEquals(time, (long) PrefsHelper.getLong("apps_icons_sudoku.png", 0L));

        // Writing the icon again at 16x16 changes its bytes. Because the old modification time is
        // restored, the row must keep the first cached copy.
        File remote = icon("apps/icons/sudoku.png", 16);
        remote.setLastModified(time);
        row(screen, 0);
        assertArrayEquals(first, Files.readAllBytes(cached.toPath()));

        // A modification time one minute (60000 ms) later makes the next row download the new
        // bytes and store the new time.
        remote.setLastModified(time + 60000);
        row(screen, 0);
        assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals(time + 60000, (long) PrefsHelper.getLong("apps_icons_sudoku.png", 0L));
    }
}
