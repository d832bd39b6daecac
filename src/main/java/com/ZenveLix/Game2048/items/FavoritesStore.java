/*
 * Stores lists of Item as JSON through Gson in the favoritesB and customsB files in the app's
 * files directory. It also reads a Base64-wrapped JSON array from B.enc into AppContext.entries.
 * addFavorite and removeFavorite change the caller's list in place and then rewrite favoritesB
 * whole, so after each call the file mirrors that list. The load methods give an empty list when
 * the file is missing or unreadable. AppContext.appContext must be set before any method here
 * touches a file.
 */
package com.ZenveLix.Game2048.items;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Scanner;

import com.ZenveLix.Game2048.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class FavoritesStore {

    /**
     * Duplicates are judged by id alone. With ids 3 and 7 already present, adding another item
     * with id 7 returns false, and neither the list nor the file changes. Otherwise the item is
     * appended and the whole list is saved.
     */
    public static boolean addFavorite(LinkedList<Item> favs,
                            Item item) {

        for (Item i : favs) {
            if (i.id == item.id) {
                // bereits vorhanden
                return false;
            }
        }
        favs.add(item);

        saveFavorites(favs);

        return true;
    }

    public static String readStream(InputStream is) {
        // The "\A" delimiter matches only at the start of input, so the single token is the whole
        // stream. An empty stream has no token and gives "".
        Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Any failure, such as input that is not valid Base64, gives "" instead of throwing, so
     * callers cannot tell bad input from empty content.
     */
    public static String decodeBase64(String partialContent) {
        String content = "";
        try {
            byte[] base64decoded = Base64.decode(partialContent, Base64.DEFAULT);

            content = new String(base64decoded, "UTF-8");
        } catch (Exception e) {
            content = "";
        }
        return content;
    }

    public static void loadEncrypted() {
        Gson gson = new Gson();
        String partialContent;

        // When the file is absent, AppContext.entries keeps whatever value it already had.
        File sdcard = new File(AppContext.appContext.getFilesDir() + "/B.enc");

        if(sdcard.exists()) {
            try (InputStream inputStream = new FileInputStream(sdcard)) {
                partialContent = readStream(inputStream);

                byte[] data = Base64.decode(partialContent, Base64.DEFAULT);
                String text = new String(data, "UTF-8");

                // Gson fills each Item through the short JSON keys declared on its fields.
                AppContext.entries = gson.fromJson(text,Item[].class);

            } catch (Exception e) {
                // Any read, decode or parse failure leaves entries null, so readers of
                // AppContext.entries must allow for null.
                AppContext.entries = null;
            }
        }
    }

    /**
     * Reads customsB line by line and rejoins the lines with "\n" before parsing. Any exception,
     * including a missing file, falls through to a new empty list.
     */
    public static LinkedList<Item> loadCustoms() {
        Gson gson = new Gson();
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        //Get the text file
        File sdcard = new File(AppContext.appContext.getFilesDir() + "/customsB");
        FileReader fr=null;
        try {
            fr = new FileReader(sdcard);
            br = new BufferedReader(fr);
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }

            br.close();

            LinkedList<Item> customItems = gson.fromJson(sb.toString(), new TypeToken<LinkedList<Item>>(){}.getType());

            return customItems;
        } catch(Exception e) {
            // Datei nicht gefunden
        }

        return new LinkedList<Item>();
    }

    /**
     * Follows the same steps as loadCustoms, but for favoritesB. removeFavorite and
     * ItemAdapter.reloadFavorites depend on this file being the saved favorites list.
     */
    public static LinkedList<Item> loadFavorites() {
        Gson gson = new Gson();
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        //Get the text file
        File sdcard = new File(AppContext.appContext.getFilesDir() + "/favoritesB");
        FileReader fr=null;
        try {
            fr = new FileReader(sdcard);
            br = new BufferedReader(fr);
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }

            br.close();

            LinkedList<Item> customItems = gson.fromJson(sb.toString(), new TypeToken<LinkedList<Item>>(){}.getType());

            return customItems;
        } catch(Exception e) {
            // Datei nicht gefunden
        }

        return new LinkedList<Item>();
    }

    public static void removeFavorite(LinkedList<Item> favs,
                                      Item item) {

        // Removes every entry with the matching id, not only the first one. Iterator.remove avoids
        // the ConcurrentModificationException that removing through the list during the loop would
        // raise.
        for (Iterator<Item> i = favs.iterator(); i.hasNext(); ) {
            Item fav = i.next();
            if (fav.id == item.id) {
                i.remove();
            }
        }

        // The list is saved even when nothing matched.
        saveFavorites(favs);
    }

    /**
     * Replaces customsB whole; write errors are dropped and the caller is not told, but the file
     * is closed.
     */
    public static void saveCustoms(LinkedList<Item> customItems) {
        Gson gson = new Gson();

        // The TypeToken passes the full generic type LinkedList<Item> to Gson, so the JSON it
        // writes matches what the load methods parse back.
        String jsonString = gson.toJson(customItems, new TypeToken<LinkedList<Item>>(){}.getType());

        //Write the text file
        File sdcard = new File(AppContext.appContext.getFilesDir() + "/customsB");
        try (FileWriter fw = new FileWriter(sdcard)) {
            fw.write(jsonString);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces favoritesB whole; write errors are dropped and the caller is not told, but the
     * file is closed.
     */
    public static void saveFavorites(LinkedList<Item> favs) {
        Gson gson = new Gson();

        String jsonString = gson.toJson(favs, new TypeToken<LinkedList<Item>>(){}.getType());

        //Write the text file
        File sdcard = new File(AppContext.appContext.getFilesDir() + "/favoritesB");
        try (FileWriter fw = new FileWriter(sdcard)) {
            fw.write(jsonString);
        } catch (Exception e) {
        }
    }
}
