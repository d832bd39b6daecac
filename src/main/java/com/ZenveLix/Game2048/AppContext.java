/*
 * Static fields shared across the app, read and written directly by other classes. PrefsHelper
 * fills appContext on first init and RemoteConfigLoader sets config. Only subscription gets an
 * object at class load; the rest start null or false.
 */
package com.ZenveLix.Game2048;

import android.content.Context;

import com.ZenveLix.Game2048.items.Item;
import com.ZenveLix.Game2048.web.WebLink;

//A global class to keep the resources on the memory
public class AppContext {
    public static Item[] entries;
    public static boolean ready;
    public static Context appContext;
    public static com.ZenveLix.Game2048.socket.SocketClient dataModel;
    public static WebLink[] webLinks;
    public static RemoteConfig config;
    public static com.ZenveLix.Game2048.subscription.SubscriptionState subscription = new com.ZenveLix.Game2048.subscription.SubscriptionState();
}
