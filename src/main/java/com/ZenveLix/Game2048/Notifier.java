/*
 * Keeps a static set of blocked host names that init loads from a file. isBlocked checks a URL's
 * host and each parent domain against that set. A caller that gets true can answer with
 * blockedResponse's empty body instead of fetching.
 */
package com.ZenveLix.Game2048;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Locale;

/**
 * The web view's ad blocker: blocks a request whose host, or a domain it belongs to, is on the
 * blocker list that RemoteConfigLoader.loadBlockerList downloads (one host per line).
 */
public class Notifier {
    /**
     * Replaced as a whole by init and never edited in place; it stays empty until init runs.
     */
    private static HashSet<String> blockedHosts = new HashSet<>();

    /**
     * Reads filesDir/newsblockerlist; a missing or unreadable file leaves the list empty.
     */
    public static void init(Context context) {
        HashSet<String> hosts = new HashSet<>();
        File file = new File(context.getFilesDir() + "/newsblockerlist");
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                // Lowercased with a fixed locale so entries match the host that isBlocked
                // lowercases the same way.
                hosts.add(line.trim().toLowerCase(Locale.ROOT));
            }
            br.close();
        } catch (Exception e) {
        }
        blockedHosts = hosts;
    }

    public static boolean isBlocked(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.ROOT);
        // Each pass drops the leftmost label, so "a.b.c" tries a.b.c, then b.c, then c, and
        // returns false once no dot is left.
        while (true) {
            if (blockedHosts.contains(host))
                return true;
            int dot = host.indexOf('.');
            if (dot < 0)
                return false;
            host = host.substring(dot + 1);
        }
    }

    public static WebResourceResponse blockedResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }
}
