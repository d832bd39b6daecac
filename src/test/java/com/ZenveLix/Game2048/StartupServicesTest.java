/*
 * Tests what the main activity does at startup against a local GameServer: saving the remote
 * config into preferences, submitting the ad flags, downloading the blocker list and loading
 * stored web links. It also tests the fallbacks for malformed config, a flag answer other than OK,
 * and missing or corrupt link files. setUp starts the server and sets the application context and
 * preferences before any test uses PrefsHelper. The flag submission answers on another thread, so
 * awaitFlag polls the preference rather than reading it once.
 */
package com.ZenveLix.Game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.ZenveLix.Game2048.leaderboard.AdsFlagsSubmitter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartupServicesTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File filesDir;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        AppContext.appContext = RuntimeEnvironment.getApplication();
        PrefsHelper.initPrefs();
        filesDir = AppContext.appContext.getFilesDir();
    }

    // Polls a flag the submitter's thread stores, for at most 10 s.
    private static boolean awaitFlag(String key, boolean value) throws InterruptedException {
        // Reading with the opposite default means an unset key counts as not yet reached. 100
        // tries at 100 ms each give the 10 s bound.
        for (int i = 0; i < 100 && PrefsHelper.getBoolean(key, !value) != value; i++) {
            Thread.sleep(100);
        }
        return PrefsHelper.getBoolean(key, !value) == value;
    }

    @Test
    public void startSavesConfigSubmitsFlagsDownloadsBlockerListAndLoadsWebLinks() throws Exception {
        File list = new File(storage.getRoot(), "apps/newsblockerlist");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), "ads.example\n".getBytes());
        // storage.root points the blocker-list download at the temporary folder that holds the
        // list.
        System.setProperty("storage.root", storage.getRoot().getPath());
        Files.write(new File(filesDir, "weblinks.enc").toPath(), Base64.encode("[{},{}]".getBytes(), Base64.DEFAULT));
        PrefsHelper.putString("UID", "start-uid");
        // The server records ads removal for this UID, so the submitter's answer should set
        // FORCEADSREMOVAL.
        GameServer.grantAdsRemoval("start-uid");

        Robolectric.buildActivity(Game2048_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http", PrefsHelper.getString("HTTP", null));
        assertEquals("exampledomain", PrefsHelper.getString("DOMAIN", null));
        assertEquals("abcd", PrefsHelper.getString("INSERTCODE", null));
        assertEquals("prices", AppContext.config.messageUrl);
        assertTrue(awaitFlag("FORCEADSREMOVAL", true));
        // The B preference reads false even though the default passed is true, so startup must
        // have written it.
        assertFalse(PrefsHelper.getBoolean("B", true));
        assertEquals("ads.example\n", new String(Files.readAllBytes(new File(filesDir, "newsblockerlist").toPath())));
        // weblinks.enc holds Base64 of a JSON array of two empty objects, which gives two entries.
        assertEquals(2, AppContext.webLinks.length);
    }

    @Test
    public void malformedConfigKeepsTheDefaults() {
        PrefsHelper.putString("DOMAIN", "other");
        PrefsHelper.putString("INSERTCODE", "zzzz");
        RemoteConfigLoader.saveRemoteConfig("{bad");
        // DOMAIN and INSERTCODE were set to other values by hand, yet after the malformed config
        // they hold exampledomain and abcd again. A parse failure therefore writes the defaults
        // rather than leaving the preferences untouched.
        assertEquals("exampledomain", PrefsHelper.getString("DOMAIN", null));
        assertEquals("abcd", PrefsHelper.getString("INSERTCODE", null));
        assertEquals("http", AppContext.config.httpUrl);
    }

    @Test
    public void flagAnswerOtherThanOkClearsForcedAdRemoval() throws Exception {
        RemoteConfigLoader.saveRemoteConfig("");
        PrefsHelper.putBoolean("FORCEADSREMOVAL", true);
        // This UID was never granted removal on the server, so the answer is not OK. The flag set
        // to true just before must then become false.
        new AdsFlagsSubmitter("unregistered-uid", "com.ZenveLix.Game2048", "abcd", "model", "15").submit();
        assertTrue(awaitFlag("FORCEADSREMOVAL", false));
    }

    @Test
    public void missingOrCorruptWebLinksGiveNull() throws Exception {
        File links = new File(filesDir, "weblinks.enc");
        // delete does nothing if the file is absent. The first call covers a missing file, and the
        // second a file whose decoded text isn't JSON.
        links.delete();
        assertNull(RemoteConfigLoader.loadWebLinks());
        Files.write(links.toPath(), Base64.encode("not json".getBytes(), Base64.DEFAULT));
        assertNull(RemoteConfigLoader.loadWebLinks());
    }
}
