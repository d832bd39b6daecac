/*
 * Holds a list of AppItem that load fills by decoding a Base64 stream into JSON and parsing it
 * with Gson. Each load appends to the list, so call clear first when a catalog is replaced.
 */
package com.ZenveLix.Game2048;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The other-apps catalog. Like the app's other ".enc" files, a catalog is Base64 text of a JSON
 * array, here of AppItem.
 */
public class AppCatalog {
    public ArrayList<AppItem> apps = new ArrayList<AppItem>();

    public void clear() {
        apps.clear();
    }

    /**
     * Adds the stream's apps. Returns false on any read, decode or parse error, also when the
     * text holds no array; the stream is left open.
     */
    public boolean load(InputStream is) {
        try {
            String encoded = RemoteConfigLoader.readStream(is);
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            String text = new String(data, "UTF-8");

            Gson gson = new Gson();
            AppItem[] items = gson.fromJson(text, AppItem[].class);
            // This line runs only after a full parse, so a failed load leaves apps as it was.
            apps.addAll(Arrays.asList(items));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
