/*
 * Static access to one SharedPreferences file named app_prefs through a single shared Editor. One
 * of the two init methods must run before any getter or setter, because until then prefs and
 * editor are null. initPrefsWithContext also sets AppContext.appContext if it is unset, and later
 * calls do nothing. initPrefs always reloads and needs appContext already set. putInt commits
 * synchronously and the other setters apply asynchronously.
 */
package com.ZenveLix.Game2048;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This is a static class to get synchronous the data stored independently
 */

public class PrefsHelper {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * The boxed default is unboxed when passed on to SharedPreferences, so it must not be null.
     * The same holds for getInt.
     */
    public static Long getLong(String key, Long defaultReturn)
    {
        return prefs.getLong(key, defaultReturn);
    }
    public static Boolean getBoolean(String key, boolean defaultReturn)
    {
        return prefs.getBoolean(key, defaultReturn);
    }




    public static String getString(String key, String defaultReturn)
    {
        return prefs.getString(key, defaultReturn);
    }
    public static Integer getInt(String key, Integer defaultReturn)
    {
        return prefs.getInt(key, defaultReturn);
    }
    public static void putString(String key,String value)
    {

        editor.putString(key, value);
        editor.apply();
    }
    public static void putInt(String key, Integer value) {

        editor.putInt(key, value);
        editor.commit();
    }
    public static void putBoolean(String key, boolean value) {

        editor.putBoolean(key, value);
        editor.apply();
    }
    public static void putLong(String key, Long value) {

        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * Only the first call has any effect, because prefs is non-null afterwards. The application
     * context is stored so it does not keep a reference to an activity.
     */
    public static void initPrefsWithContext(Context context)
    {
        if(prefs==null) {
            if (AppContext.appContext == null) {
                AppContext.appContext = context.getApplicationContext();
            }

            prefs = AppContext.appContext.getSharedPreferences("app_prefs",
                    Context.MODE_PRIVATE);

            editor = prefs.edit();
        }
    }
    public static void setShortcut() {
        editor.putBoolean("shortcut", true);
        editor.apply();
    }
    public static boolean hasShortcut() {
        return prefs.getBoolean( "shortcut", false);
    }
    public static void initPrefs() {


            prefs = AppContext.appContext.getSharedPreferences("app_prefs",
                    Context.MODE_PRIVATE);

            editor = prefs.edit();

    }
}
