/*
 * Static loaders that all need AppContext.appContext set. loadBlockerList keeps a local copy of a
 * storage file and downloads it again only when its remote updated time changes. saveRemoteConfig
 * parses JSON into AppContext.config and copies each field into PrefsHelper, falling back to
 * built-in defaults. loadWebLinks reads a Base64-encoded JSON array of WebLink from a local file.
 * loadBlockerList and saveRemoteConfig also need PrefsHelper initialized.
 */
package com.ZenveLix.Game2048;

import android.util.Base64;

import com.ZenveLix.Game2048.web.WebLink;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

//Loads the remote config, the blocker list from firebase storage and the cached web links.
public class RemoteConfigLoader {
    public static String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so one call to next returns the
        // whole stream as a single token. An empty stream returns "".
        java.util.Scanner s = new java.util.Scanner(is, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * The callbacks read these static fields when they run, not values captured at call time. A
     * second call made before the first finishes changes what the first call's callbacks use.
     */
    static File cacheFile;
    static StorageReference blockerListRef;
    /**
     * A null path does nothing. Otherwise the metadata check and any download run asynchronously,
     * and this method returns at once.
     */
    public static void loadBlockerList(StorageReference path){

        if(path!=null) {


            blockerListRef = path.child("apps/newsblockerlist");

            cacheFile = new File(AppContext.appContext.getFilesDir() + "/newsblockerlist");


            blockerListRef.getMetadata()
                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata storageMetadata) {

                            // Download again only when the stored time differs from the remote one
                            long updated = storageMetadata.getUpdatedTimeMillis();
                            // The saved time defaults to 0, so the first run always downloads. Any
                            // difference, newer or older, starts a fresh download into the same
                            // file.
                            if(updated != PrefsHelper.getLong("blockerlist",0L))
                            {
                                FileDownloadTask task = blockerListRef.getFile(cacheFile);

                                task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {



                                    @Override
                                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                        // The time is recorded only after the file is written, so
                                        // a failed download keeps the old value and is tried again
                                        // on the next call.
                                        PrefsHelper.putLong("blockerlist",updated);
                                    }
                                });

                                task.addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception exception) {

                                    }
                                });
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {

                        }
                    });
        }
    }
    /**
     * Returns the UTF-8 text of the decoded bytes, or an empty string if decoding or conversion
     * throws, for example on malformed input.
     */
    public static String decodeBase64(String base64)
    {
        String decodedString="";
        try {

            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            decodedString = text;

        } catch (Exception e)
        {
            decodedString ="";
        }
        return decodedString;
    }
    /**
     * If parsing or any field access in the try block throws, the catch block puts a default
     * config in AppContext.config instead. An empty model also ends up there, because Gson returns
     * null for it and the first field read throws. After either path, the final block writes the
     * current config's values to every key, so the stored preferences always match
     * AppContext.config.
     */
    public static void saveRemoteConfig(String model) {

        try {
            Gson gson = new Gson();
            RemoteConfig config = gson.fromJson(model, RemoteConfig.class);


            // The config is published before the preference writes. If one of those writes throws,
            // the catch block replaces this config with the defaults.
            AppContext.config= config;
            PrefsHelper.putBoolean("ADMOB",config.admobEnabled);
            PrefsHelper.putLong("CACHE_EXPIRE",config.cacheTime);
            PrefsHelper.putString("VERSION",config.version);
            PrefsHelper.putString("HTTP",config.httpUrl);
            PrefsHelper.putString("DOMAIN",config.domain);
            PrefsHelper.putString("UPDATEPACKAGENAME",config.updateUrl);
            PrefsHelper.putLong("ADMOB_INT",config.interval);
            PrefsHelper.putString("INSERTCODE",config.insertCode);
            PrefsHelper.putString("MAIL",config.mail);
            PrefsHelper.putBoolean("SUBSCRIPTION",config.subscription);
            PrefsHelper.putString("ADMOB_TYPE",config.admobType);
            PrefsHelper.putBoolean("SERVER_UPDATE",config.serverUpdate);
            PrefsHelper.putBoolean("SERVER_UPDATE",config.serverUpdate);
            PrefsHelper.putLong("SHOW_LINKS",config.showLinks);
            PrefsHelper.putString("SEARCH",config.popupText);
            PrefsHelper.putBoolean("SEARCH_ENABLE",config.popupEnabled);

        } catch ( Exception e)
        {
            // These defaults are used whenever the model cannot be parsed or applied.
            RemoteConfig config = new RemoteConfig();
            config.admobEnabled=true;
            config.cacheTime=3600L;
            config.interval=20L;
            config.version="0";
            config.httpUrl="http";
            config.domain="exampledomain";
            config.updateUrl="com.ZenveLix.Game2048";
            config.insertCode="abcd";
            config.mail="contact@mail.example";
            config.subscription=true;
            config.admobType="admob";
            config.serverUpdate=false;
            config.showLinks=5L;
            config.popupText="";
            config.popupEnabled=false;
            AppContext.config=config;
        }
        // By this point AppContext.config is non-null on both paths, so these writes cannot fail
        // on a missing config.
        PrefsHelper.putBoolean("ADMOB",AppContext.config.admobEnabled);
        PrefsHelper.putLong("CACHE_EXPIRE",AppContext.config.cacheTime);
        PrefsHelper.putString("VERSION",AppContext.config.version);
        PrefsHelper.putString("HTTP",AppContext.config.httpUrl);
        PrefsHelper.putString("DOMAIN",AppContext.config.domain);
        PrefsHelper.putString("UPDATEPACKAGENAME",AppContext.config.updateUrl);
        PrefsHelper.putLong("ADMOB_INT",AppContext.config.interval);
        PrefsHelper.putString("INSERTCODE",AppContext.config.insertCode);
        PrefsHelper.putString("MAIL",AppContext.config.mail);
        PrefsHelper.putBoolean("SUBSCRIPTION",AppContext.config.subscription);
        PrefsHelper.putString("ADMOB_TYPE",AppContext.config.admobType);
        PrefsHelper.putBoolean("SERVER_UPDATE",AppContext.config.serverUpdate);
        PrefsHelper.putLong("SHOW_LINKS",AppContext.config.showLinks);
        PrefsHelper.putString("SEARCH",AppContext.config.popupText);
        PrefsHelper.putBoolean("SEARCH_ENABLE",AppContext.config.popupEnabled);


    }

    /**
     * Reads weblinks.enc from the app's files directory, decodes it from Base64 and parses the
     * UTF-8 JSON as a WebLink array. It returns null when the file is missing or any step throws.
     * An empty file gives empty text, for which Gson also returns null.
     */
    public static WebLink[] loadWebLinks() {

        File cacheFile = new File(AppContext.appContext.getFilesDir() + "/weblinks.enc");
        if (!cacheFile.exists()) {

        } else {

            // The try-with-resources statement closes the stream both after a successful parse and
            // when a step throws.
            try (InputStream fis = new FileInputStream(cacheFile)) {

                String encoded = readStream(fis);
                byte[] data = Base64.decode(encoded, Base64.DEFAULT);
                String text = new String(data, "UTF-8");

                Gson gson = new Gson();
                WebLink[] items = gson.fromJson(text,WebLink[].class);


                return items;

            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
