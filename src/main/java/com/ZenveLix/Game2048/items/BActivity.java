/*
 * This activity is a full-screen in-app browser for a list of sites that comes from an encrypted
 * file, which is cached locally and refreshed from Firebase Storage. The sites appear in a
 * navigation drawer under three tabs: all entries, favorites and links the user added. onCreate
 * wires the views, sets up the WebView and starts two background loads, a price fetch and a
 * storage metadata check, and both report back through dataHandler using message codes 0, 1 and 2.
 * Tapping a list row while signed in calls openItem, which records the item and posts its link to
 * webHandler, and webHandler loads it. While a page is shown, a request filter, a same-host
 * redirect rule and a per-link popup policy decide what may load. A movable floating button fans
 * out back, forward, reload, menu and home buttons.
 */
package com.ZenveLix.Game2048.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.Notifier;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

import e.e.a.BottomMenu;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import me.grantland.widget.AutofitTextView;

public class BActivity extends AppCompatActivity {

    Context context;
    LinearLayout tableLayout;
    LinearLayout adLayout;
    NavigationView navView;
    ListView listView;
    private AlertDialog popupDialog;
    NewsMovableFloatingActionButton movableFab;
    FloatingActionButton backFab;
    FloatingActionButton forwardFab;
    FloatingActionButton reloadFab;
    FloatingActionButton menuFab;
    FloatingActionButton homeFab;
    Animation showFab1Anim;
    Animation hideFab1Anim;
    Animation showFab3Anim;
    Animation hideFab3Anim;
    Animation showFab4Anim;
    Animation hideFab4Anim;
    Animation showFab7Anim;
    Animation hideFab7Anim;
    Animation showFab8Anim;
    Animation hideFab8Anim;
    Animation fadeAnim;
    /**
     * The item last passed to openItem; it is null until the first open. The WebView callbacks,
     * the popup checks and the home button all read it, so they assume a site has been opened
     * before they run.
     */
    Item currentItem;
    LinearLayout settingsLayout;
    LinearLayout adContainer;
    AdView admobView;
    BannerView smaatoView;
    FirebaseStorage storage;
    StorageReference rootStorageRef;
    StorageReference fileStorageRef;
    private KProgressHUD progressHud;
    private SignInButton signInButton;
    GoogleSignInClient signInClient;
    FirebaseAuth auth;
    LollipopFixedWebView webView;
    LollipopFixedWebView popupWebView;
    ProgressBar progressBar;
    DrawerLayout drawerLayout;
    /**
     * The rank of the opened item, or -1 before any open. onPageFinished injects the item's
     * scripts only while this is above 1000.
     */
    public int currentId = -1;
    /**
     * Set to true on the first openItem call and never reset here.
     */
    private Boolean userSelected = false;
    TextView warningText;
    String packageName = "";
    /**
     * Host of the opened item's link, or empty when the link did not parse as a URL; isCurrentHost
     * treats an empty value as matching every URL.
     */
    String currentHost = "";
    /**
     * When true, both request interceptors skip the block check entirely. webHandler sets it from
     * currentItem.reward on each load.
     */
    boolean allowAll = false;
    /**
     * A checkbox that checkPopupPermission shows, unchecked, after popups were denied for the
     * current link; checking it clears that denial.
     */
    AutoDisableCheckBox popupCheckBox;
    RadioRealButtonGroup tabGroup;
    LinearLayout customListLayout;
    EditText nameEdit;
    EditText linkEdit;
    EditText typeEdit;
    ListView favoriteList;
    ListView customList;
    /**
     * httpScheme and domain are read from preferences in onCreate, seeded from AppContext.config
     * on first run, and used only to build the LinkSubmitter URL.
     */
    private String httpScheme = "";
    private String domain = "";
    /**
     * Per-link popup decision keyed by Item.link: TRUE allows, FALSE denies, and a missing key
     * makes checkPopupPermission ask the user. It lives only in memory, so it resets with the
     * activity.
     */
    private HashMap<String, Boolean> popupPolicy = new HashMap<>();
    /**
     * True while the five mini buttons are fanned out; every collapse path sets it back to false
     * so showFabs and hideFabs keep alternating.
     */
    private boolean fabsVisible = false;
    /**
     * Keeps at most two fraction digits, so 3.14159 prints as "3.14". priceFormat keeps up to
     * eight, so 0.000123456789 prints as "0.00012346" with DecimalFormat's default half-even
     * rounding.
     */
    private static DecimalFormat changeFormat = new DecimalFormat("#.##");
    private static DecimalFormat priceFormat = new DecimalFormat("#.########");


    /**
     * Refreshes stored favorites from the remote list by matching on rank. For each local item a
     * linear search finds the first remote item with the same rank and copies its content fields
     * onto the local object; rank, favorite, order and category keep their local values. Local
     * items with no match are removed, and remote items absent locally are not added. For example,
     * local ranks [3, 7] against remote ranks [7, 9] give [7], refreshed from the remote 7. The
     * passed list is changed in place and returned.
     */
    private LinkedList<Item> mergeItems(LinkedList<Item> localItems, ArrayList<Item> remoteItems) {
        // merge remote to local
        ArrayList<Integer> notFoundItems = new ArrayList<>();
        // mark the items that no longer exist remotely
        for (Item loc : localItems) {
            Boolean found = false;
            int index = 0;
            while (index < remoteItems.size()) {
                Item tmp = remoteItems.get(index);
                // Only the first remote item with a matching rank is used, because of the break
                // below.
                if (loc.rank == remoteItems.get(index).rank) {
                    found = true;
                    loc.sourceUrl = tmp.sourceUrl;
                    loc.reward = tmp.reward;
                    loc.allowRedirects = tmp.allowRedirects;
                    loc.allowPopups = tmp.allowPopups;
                    loc.description = tmp.description;
                    loc.title = tmp.title;
                    loc.link = tmp.link;
                    loc.extra = tmp.extra;
                    loc.title = tmp.title;
                    loc.scripts = tmp.scripts;
                    break;
                }
                index++;
            }
            // A rank with no remote match is recorded for removal after the scan, not removed
            // here.
            if (!found) {
                notFoundItems.add(loc.rank);
            }

        }

        // Removal runs as a second pass because removing from localItems inside the for-each above
        // would throw ConcurrentModificationException. If two local items share a missing rank,
        // that rank is recorded twice, so both are removed.
        for (Integer id : notFoundItems                // remove unused/deleted items
        ) {
            for (int i = 0; i < localItems.size(); i++) {

                if (localItems.get(i).rank == id) {

                    // Removes one entry per recorded rank, then moves on to the next rank.
                    localItems.remove(i);
                    break;
                }
            }
        }
        return localItems;
    }

    /**
     * Builds the three drawer adapters and binds their click handlers. It expects
     * AppContext.entries to be non-null, and both callers check this first. It runs again after
     * each remote refresh, replacing the adapters and rebinding the switch listeners.
     */
    private void populateLists() {
        ItemListAdapter adapter = new ItemListAdapter(java.util.Arrays.asList(AppContext.entries), context);
        ArrayList<Item> items = new ArrayList<>();
        items.addAll(Arrays.asList(AppContext.entries));
        // The stored favorites are merged against the current entries and saved back, so favorites
        // whose rank no longer exists disappear and the rest pick up fresh links, titles and
        // scripts.
        LinkedList<Item> localFavorites = FavoritesStore.loadFavorites();
        LinkedList<Item> filteredItems = mergeItems(localFavorites, items);
        FavoritesStore.saveFavorites(filteredItems);

        // The favorites adapter reads from the store again instead of reusing filteredItems, so it
        // sees exactly what was saved.
        ItemAdapter favAdapter = new ItemAdapter(context, FavoritesStore.loadFavorites());
        DeletableItemAdapter deletableItemAdapter = new DeletableItemAdapter(context, FavoritesStore.loadCustoms());

        // Filter states are restored into both adapters before the adapters are attached, so the
        // first render is already filtered.
        setupSwitches(adapter, favAdapter);

        listView.setAdapter(adapter);
        // All three list click handlers share one rule: a row opens only when a Firebase user is
        // signed in; otherwise an error toast asks the user to log in.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (auth.getCurrentUser() != null) {
                    Item o = (Item) parent.getItemAtPosition(position);
                    openItem(o);
                } else {
                    Toasty.error(context, getString(R.string.login_to_continue), Toast.LENGTH_LONG).show();

                }
            }
        });
        favoriteList.setAdapter(favAdapter);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (auth.getCurrentUser() != null) {
                    Item o = (Item) parent.getItemAtPosition(position);
                    openItem(o);
                } else {
                    Toasty.error(context, getString(R.string.login_to_continue), Toast.LENGTH_LONG).show();

                }
            }
        });
        customList.setAdapter(deletableItemAdapter);
        customList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (auth.getCurrentUser() != null) {
                    Item o = (Item) parent.getItemAtPosition(position);
                    openItem(o);
                } else {
                    Toasty.error(context, getString(R.string.login_to_continue), Toast.LENGTH_LONG).show();

                }
            }
        });

        navView.invalidate();
    }

    /**
     * Created on the main thread, so its messages run there and may touch views. Code 0 carries a
     * price result, code 1 marks the start of a storage download and code 2 marks its end, whether
     * it succeeded or failed. The work happens after super.dispatchMessage, and any exception is
     * swallowed, so a bad message leaves the screen unchanged.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                int action = msg.what;
                if (action == 0) // price list
                {

                    Bundle rb = msg.getData();
                    boolean res = rb.getBoolean("result");
                    // The bundle flag "result" must be true and "data" must be non-empty before
                    // any parsing happens; otherwise the current table stays as it is.
                    if (res) {
                        // received a new data
                        String json = rb.getString("data");
                        if (json != null && json.length() > 0) {
                            Gson gson = new Gson();
                            // Gson maps the JSON array onto PriceInfo objects. Malformed JSON
                            // throws and lands in the catch below, leaving the table unchanged.
                            PriceInfo[] pricelist = gson.fromJson(json, PriceInfo[].class);
                            showPrices(pricelist);
                        }
                    }

                } else if (action == 1) {
                    // begin data fetch
                    progressHud = KProgressHUD.create(context);
                    progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
                    progressHud.setLabel("Please Wait");
                    progressHud.setDetailsLabel(getString(R.string.loading_please_wait));
                    progressHud.setCancellable(false);
                    progressHud.setAnimationSpeed(2);
                    progressHud.setDimAmount(0.5f);
                    progressHud.show();

                } else if (action == 2) {
                    // end data population
                    progressHud.dismiss();
                    FavoritesStore.loadEncrypted();
                    if (AppContext.entries != null)
                        populateLists();
                    else
                        Toasty.error(context, "Cannot Update ListPlease Try Again Later", Toast.LENGTH_SHORT, true).show();
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * Loads the link stored under "result" into the main WebView. The display and window settings
     * are applied on every load; the multiple-window settings made here are what let
     * onCreateWindow receive popup requests, and they override the false set in setupWebView.
     */
    private Handler webHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                Bundle rb = msg.getData();
                String data = rb.getString("result");
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                // Reward 1 on the current item turns off request blocking for this load; any other
                // value turns it back on. The flag is left unchanged when no link was passed.
                if (data != null)
                    allowAll = currentItem.reward == 1 ? true : false;
                webView.loadUrl(data);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Shows the movable button, records the item as current, closes the drawer and, when a network
     * is up, posts the item's link to webHandler. Posting means the page starts loading only after
     * this method returns. Without a network the current page stays and an info dialog appears, in
     * addition to the toast from isNetworkAvailable.
     */
    public void openItem(Item o) {
        if (movableFab.getVisibility() != View.VISIBLE) {
            movableFab.setVisibility(View.VISIBLE);
            movableFab.setAlpha(1f);
            movableFab.startAnimation(fadeAnim);
        }
        currentItem = o;

        int id = o.rank;

        // Once true, this flag stays true for the rest of the activity.
        if (!userSelected) {
            userSelected = true;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // currentId is set before the load is posted, so onPageFinished sees the new rank.
        currentId = id;

        if (isNetworkAvailable()) {

            String host = "";
            // A link that fails to parse leaves host empty, which makes isCurrentHost accept any
            // redirect for this item.
            try {
                URL tmp = new URL(o.link);
                host = tmp.getHost();
            } catch (Exception e) {
            }
            currentHost = host;
            if (o != null) {
                signInButton.setVisibility(View.GONE);
                warningText.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Stops the previous page so its late callbacks cannot overlap the new load.
                webView.stopLoading();
                Message message = createLinkMessage(o.link);
                webHandler.sendMessage(message);
                adLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Any failure while building or showing the dialog is ignored.
            try {
                AlertDialog cAlert = new
                        AlertDialog.Builder(BActivity.this).create();
                cAlert.setTitle("Info");
                cAlert
                        .setMessage("Internet is not available, Please enable your connection.");
                cAlert.setIcon(android.R.drawable.ic_dialog_alert);
                cAlert.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                cAlert.show();
            } catch (Exception e) {
            }
        }

    }


    /**
     * Pushes one filter change into both the all-items and favorites adapters; the custom list is
     * not filtered.
     */
    private void setFilter(String filterId, boolean filterState) {
        ((ItemListAdapter) listView.getAdapter()).setFilter(filterId, filterState);
        ((ItemAdapter) favoriteList.getAdapter()).applyFilter(filterId, filterState);
    }

    /**
     * Only the bundle is filled; webHandler reads the "result" key and ignores msg.what.
     */
    private Message createLinkMessage(String newLink) {
        Message message = new Message();
        Bundle data = new Bundle();
        data.putString("result", newLink);
        message.setData(data);
        return message;
    }

    /**
     * True for two seconds after a first back press; a second press inside that window exits.
     */
    private boolean exitPending = false;

    /**
     * A first back press shows a hint toast, arms exitPending for 2000 ms and toggles the drawer.
     * A press within the window calls the default back handling, stops the WebView and finishes.
     * For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just toggle the
     * drawer twice.
     */
    private void handleBack() {
        if (exitPending) {

            super.onBackPressed();
            if (webView != null) {
                stopWebView();
                webView.destroyDrawingCache();
                webView = null;
            }
            finish();
            return;
        }
        exitPending = true;
        Toast.makeText(this, getString(R.string.cikis_icin_tikla_news), Toast.LENGTH_SHORT).show();
        // The reset runs on the main looper, which is the same thread that reads exitPending.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);

    }

    /**
     * Makes the mini buttons visible, then moves each one by adding to its margins in multiples of
     * its own size: back goes 1.2 widths left, forward 1.2 heights up, reload 2.5 heights up, menu
     * 1.2 left and 1.2 up, and home 1.2 left and 2.5 up. For a 56 px button, 1.2 × 56 = 67.2 is
     * cast down to 67 px. hideFabs subtracts the same amounts, so each call here must be followed
     * by exactly one hideFabs or the margins drift.
     */
    private void showFabs() {


        backFab.setVisibility(View.VISIBLE);
        forwardFab.setVisibility(View.VISIBLE);
        reloadFab.setVisibility(View.VISIBLE);
        menuFab.setVisibility(View.VISIBLE);
        homeFab.setVisibility(View.VISIBLE);


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backFab.getLayoutParams();
        // The factors cast to int separately in show and hide, so the added and removed amounts
        // match as long as the size is unchanged between the two calls.
        layoutParams.rightMargin += (int) (backFab.getWidth() * 1.2);
        layoutParams.bottomMargin += (int) (backFab.getHeight() * 0);
        backFab.setLayoutParams(layoutParams);
        backFab.startAnimation(showFab1Anim);
        backFab.setClickable(true);
        backFab.setEnabled(true);

        layoutParams = (FrameLayout.LayoutParams) forwardFab.getLayoutParams();
        layoutParams.rightMargin += (int) (forwardFab.getWidth() * 0);
        layoutParams.bottomMargin += (int) (forwardFab.getHeight() * 1.2);
        forwardFab.setLayoutParams(layoutParams);
        forwardFab.startAnimation(showFab3Anim);
        forwardFab.setClickable(true);
        forwardFab.setEnabled(true);

        layoutParams = (FrameLayout.LayoutParams) reloadFab.getLayoutParams();
        layoutParams.rightMargin += (int) (reloadFab.getWidth() * 0);
        layoutParams.bottomMargin += (int) (reloadFab.getHeight() * 2.5);
        reloadFab.setLayoutParams(layoutParams);
        reloadFab.startAnimation(showFab4Anim);
        reloadFab.setClickable(true);
        reloadFab.setEnabled(true);

        layoutParams = (FrameLayout.LayoutParams) menuFab.getLayoutParams();
        layoutParams.rightMargin += (int) (menuFab.getWidth() * 1.2);
        layoutParams.bottomMargin += (int) (menuFab.getHeight() * 1.2);
        menuFab.setLayoutParams(layoutParams);
        menuFab.startAnimation(showFab7Anim);
        menuFab.setClickable(true);
        menuFab.setEnabled(true);


        layoutParams = (FrameLayout.LayoutParams) homeFab.getLayoutParams();
        layoutParams.rightMargin += (int) (homeFab.getWidth() * 1.2);
        layoutParams.bottomMargin += (int) (homeFab.getHeight() * 2.5);
        homeFab.setLayoutParams(layoutParams);
        homeFab.startAnimation(showFab8Anim);
        homeFab.setClickable(true);
        homeFab.setEnabled(true);

    }

    /**
     * onPause here pauses only this WebView; the global JavaScript timers are paused separately in
     * the activity's onPause.
     */
    private void stopWebView() {
        webView.stopLoading();
        webView.onPause();
    }

    /**
     * Computes the anchored adaptive banner size for the full screen width in dp. The width is
     * pixels divided by density, truncated; for example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Goes back one history step, with a toast, only when there is history; otherwise it does
     * nothing.
     */
    private void goBack() {
        if (webView.canGoBack()) {
            Toast.makeText(getApplicationContext(), getString(R.string.push_back_news), Toast.LENGTH_SHORT).show();
            webView.goBackOrForward(-1);
        }

    }

    /**
     * Goes forward one step, with a toast, only when a forward entry exists.
     */
    private void goForward() {
        if (webView.canGoForward()) {
            Toast.makeText(getApplicationContext(), getString(R.string.push_forward_news), Toast.LENGTH_SHORT).show();
            webView.goBackOrForward(1);
        }
    }

    /**
     * Reverses showFabs by subtracting the same margin offsets, plays the hide animations,
     * disables the buttons and makes them invisible. The mini buttons are clickable only after
     * showFabs, so a hide from their click handlers always follows a show.
     */
    private void hideFabs() {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backFab.getLayoutParams();
        layoutParams.rightMargin -= (int) (backFab.getWidth() * 1.2);
        layoutParams.bottomMargin -= (int) (backFab.getHeight() * 0);
        backFab.setLayoutParams(layoutParams);
        backFab.startAnimation(hideFab1Anim);
        backFab.setClickable(false);
        backFab.setEnabled(false);

        layoutParams = (FrameLayout.LayoutParams) forwardFab.getLayoutParams();
        layoutParams.rightMargin -= (int) (forwardFab.getWidth() * 0);
        layoutParams.bottomMargin -= (int) (forwardFab.getHeight() * 1.2);
        forwardFab.setLayoutParams(layoutParams);
        forwardFab.startAnimation(hideFab3Anim);
        forwardFab.setClickable(false);
        forwardFab.setEnabled(false);

        layoutParams = (FrameLayout.LayoutParams) reloadFab.getLayoutParams();
        layoutParams.rightMargin -= (int) (reloadFab.getWidth() * 0);
        layoutParams.bottomMargin -= (int) (reloadFab.getHeight() * 2.5);
        reloadFab.setLayoutParams(layoutParams);
        reloadFab.startAnimation(hideFab4Anim);
        reloadFab.setClickable(false);
        reloadFab.setEnabled(false);


        layoutParams = (FrameLayout.LayoutParams) menuFab.getLayoutParams();
        layoutParams.rightMargin -= (int) (menuFab.getWidth() * 1.2);
        layoutParams.bottomMargin -= (int) (menuFab.getHeight() * 1.2);
        menuFab.setLayoutParams(layoutParams);
        menuFab.startAnimation(hideFab7Anim);
        menuFab.setClickable(false);
        menuFab.setEnabled(false);

        layoutParams = (FrameLayout.LayoutParams) homeFab.getLayoutParams();
        layoutParams.rightMargin -= (int) (homeFab.getWidth() * 1.2);
        layoutParams.bottomMargin -= (int) (homeFab.getHeight() * 2.5);
        homeFab.setLayoutParams(layoutParams);
        homeFab.startAnimation(hideFab8Anim);
        homeFab.setClickable(false);
        homeFab.setEnabled(false);

        backFab.setVisibility(View.INVISIBLE);
        forwardFab.setVisibility(View.INVISIBLE);
        reloadFab.setVisibility(View.INVISIBLE);
        menuFab.setVisibility(View.INVISIBLE);
        homeFab.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the show and hide animation for each mini button and binds every click handler. It
     * must run after findFabs, since it attaches listeners to the button fields. Every action
     * button performs its action and then collapses the fan.
     */
    private void initAnimations() {
        showFab1Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab1_show);
        hideFab1Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab1_hide);
        showFab3Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab3_show);
        hideFab3Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab3_hide);
        showFab4Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab4_show);
        hideFab4Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab4_hide);
        showFab7Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab7_show);
        hideFab7Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab7_hide);
        showFab8Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab8_show);
        hideFab8Anim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab8_hide);

        // When this fade ends, the movable button drops to 40% alpha, so it stays dim whenever the
        // fan is closed.
        fadeAnim = AnimationUtils.loadAnimation(getApplication(), R.anim.newsfab_alpha);
        fadeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                movableFab.setAlpha(0.4f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        movableFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The movable button toggles the fan: opening restores full alpha, closing plays
                // the fade back to 0.4.
                if (!fabsVisible) {
                    showFabs();
                    movableFab.setAlpha(1f);
                    fabsVisible = true;
                } else {
                    hideFabs();
                    movableFab.startAnimation(fadeAnim);
                    fabsVisible = false;
                }
            }
        });

        // assign backFab
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
                hideFabs();
                movableFab.startAnimation(fadeAnim);
                fabsVisible = false;
            }
        });

        // assign forwardFab
        forwardFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForward();
                hideFabs();
                movableFab.startAnimation(fadeAnim);
                fabsVisible = false;
            }
        });
        // assign reloadFab
        reloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast is skipped while the activity is finishing, but the reload still runs.
                if (!isFinishing())
                    Toasty.success(getApplicationContext(), getString(R.string.sayfa_yeniden_yukleniyor_news), Toast.LENGTH_SHORT).show();
                webView.stopLoading();
                webView.reload();
                hideFabs();
                movableFab.startAnimation(fadeAnim);
                fabsVisible = false;
            }
        });
        menuFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
                hideFabs();
                movableFab.startAnimation(fadeAnim);
                fabsVisible = false;
            }
        });

        homeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home reloads the opened item's original link and does nothing before the first
                // openItem.
                if (currentItem != null) {
                    webView.loadUrl(currentItem.link);
                }
                hideFabs();
                movableFab.startAnimation(fadeAnim);
                fabsVisible = false;
            }
        });

    }

    /**
     * Rebuilds the price table in the drawer header and leaves it hidden; the showPrice button
     * reveals it only when it has rows. A header row is added only for a non-empty list, so an
     * empty result clears the table.
     */
    private void showPrices(PriceInfo[] pricelist) {
        tableLayout.setVisibility(View.GONE);
        tableLayout.removeAllViews();
        if (pricelist.length > 0) {
            View tr = getLayoutInflater().inflate(R.layout.blistrow, null);
            AutofitTextView name = tr.findViewById(R.id.b_text);
            AutofitTextView price = tr.findViewById(R.id.b_p_text);
            AutofitTextView change1 = tr.findViewById(R.id.b_1day_text);
            name.setText("");
            price.setText(String.format("%s ($)", "Price"));
            change1.setText(String.format("%s %%", "Daily"));
            tableLayout.addView(tr);
        }
        for (int i = 0; i < pricelist.length; i++) {
            View tr = getLayoutInflater().inflate(R.layout.blistrow, null);
            AutofitTextView name = tr.findViewById(R.id.b_text);
            AutofitTextView baseLine = tr.findViewById(R.id.b_p_text);
            AutofitTextView oneDayChange = tr.findViewById(R.id.b_1day_text);
            name.setText(pricelist[i].name);
            // The value set from changeFormat is replaced at once by formatChange, which also
            // colors the text.
            baseLine.setText(priceFormat.format(pricelist[i].price));
            oneDayChange.setText(changeFormat.format(pricelist[i].change24h));
            formatChange(oneDayChange, pricelist[i].change24h);
            tableLayout.addView(tr);
        }
    }

    /**
     * Writes the value with a leading space and exactly two decimals in an English locale, so the
     * decimal mark is always a dot; for example, -1.234 becomes " -1.23" in red. Positive values
     * are green, negative values red, and exactly zero white.
     */
    private void formatChange(TextView tv, double data) {
        tv.setText(String.format(Locale.ENGLISH, " %.2f", data));

        if (data > 0)
            tv.setTextColor(getResources().getColor(R.color.dark_green));
        else if (data < 0)
            tv.setTextColor(getResources().getColor(R.color.red));
        else
            tv.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Sets up the main WebView once, in onCreate: user agent, JavaScript, form saving, the request
     * filter, the redirect rule, suppression of JavaScript dialogs and popup handling. It also
     * keeps the screen on; onPause and onDestroy clear that flag and onResume sets it again.
     */
    private void setupWebView(String userAgent) {

        webView.getSettings().setUserAgentString(userAgent);
        // Timers are global to all WebViews in the process, so they are resumed here in case an
        // earlier pause left them stopped.
        webView.resumeTimers();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView.getSettings().setSavePassword(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        progressBar.setVisibility(View.GONE);

        // Client that blocks requests, restricts redirects and injects item scripts. Its decisions
        // read currentItem, currentId and allowAll, all of which openItem and webHandler update
        // before each load.
        webView.setWebViewClient(new WebViewClient() {
            // The interceptors run on the web view's own threads, at once.
            ConcurrentHashMap<String, Boolean> cache = new ConcurrentHashMap<>();

            // After each page finishes, each script of the current item runs as a javascript: URL,
            // but only for items ranked above 1000. Custom links use rank 99999 and an empty
            // script array, so they pass the check and run nothing.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (currentId > 1000 && currentItem != null) {
                    for (String script :
                            currentItem.scripts) {
                        view.loadUrl("javascript:" + script);
                    }
                }
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String urlNewString) {
                if (allowAll) {
                    return super.shouldInterceptRequest(view, urlNewString);
                }
                boolean adblocked = false;
                // Block decisions are cached per full URL for the life of this client, so each
                // distinct URL is checked by Notifier once. The cache is not cleared when the
                // current item changes.
                if (!cache.containsKey(urlNewString)) {
                    adblocked = Notifier.isBlocked(urlNewString);
                    cache.put(urlNewString, adblocked);
                } else {
                    adblocked = cache.get(urlNewString);
                }
                if (!adblocked) {
                    return super.shouldInterceptRequest(view, urlNewString);
                } else {
                    // A blocked URL is answered with Notifier's substitute response instead of the
                    // network result; returning super's null lets the WebView fetch it normally.
                    return Notifier.blockedResponse();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // do not allow possible redirects in normal sites
                if (currentItem.allowRedirects == 1)
                    return false;
                return !isCurrentHost(url);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (allowAll) {
                    return super.shouldInterceptRequest(view, request);
                }

                boolean adblocked = false;
                if (!cache.containsKey(request.getUrl().toString())) {
                    adblocked = Notifier.isBlocked(request.getUrl().toString());
                    cache.put(request.getUrl().toString(), adblocked);
                } else {
                    adblocked = cache.get(request.getUrl().toString());
                }
                if (!adblocked)
                    return super.shouldInterceptRequest(view, request);
                else {
                    return Notifier.blockedResponse();
                }
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Drives the progress bar and swallows page JavaScript dialogs. It also creates a popup
        // window only when checkPopupPermission allows one.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar is shown and brought in front of the WebView only on a transition from
                // hidden, so repeated progress events do not restack it.
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                    progressBar.bringToFront();
                }

                progressBar.setProgress(progress);
                // At 100 the bar hides and resets to 0, so the next load starts from empty.
                if (progress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);

                    progressBar.setProgress(0);
                }

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // Cancelling and returning true marks the alert as handled, so the page gets no
                // dialog; confirm likewise resolves as declined and prompt as cancelled.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }


            @Override
            public void onCloseWindow(WebView window) {

                try {

                    if (popupWebView != null)
                        popupWebView.destroy();

                } catch (Exception e) {
                }

                try {
                    if (popupDialog != null)
                        popupDialog.dismiss();

                } catch (Exception e) {
                }

            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (!checkPopupPermission())
                    return false;

                // Any visible popup checkbox is hidden once a popup is actually allowed.
                popupCheckBox.setVisibility(View.GONE);

                popupWebView = new LollipopFixedWebView(context);
                popupWebView.setVerticalScrollBarEnabled(false);
                popupWebView.setHorizontalScrollBarEnabled(false);
                popupWebView.setWebViewClient(new WebViewClient());
                popupWebView.setWebChromeClient(new WebChromeClient());


                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.getSettings().setSavePassword(true);
                popupWebView.getSettings().setSaveFormData(true);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    popupWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    popupWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


                // The Close button destroys the popup WebView before dismissing, so the page does
                // not keep running after the dialog is gone.
                popupDialog = new AlertDialog.Builder(BActivity.this, 5).create();
                popupDialog.setTitle("");
                popupDialog.setView(popupWebView);
                popupDialog.setButton(getText(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popupWebView.destroy();
                        dialog.dismiss();
                    }
                });

                popupDialog.show();
                // Clearing these flags after show lets the soft keyboard reach text fields inside
                // the popup page.
                popupDialog.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
                }
                // Hook up the WebView to the popup WebView.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();

                return true;

            }
        };
        // SetWebChromeClient to WebView
        webView.setWebChromeClient(wvcc);
        webView.getSettings().setLoadsImagesAutomatically(true);
    }

    /**
     * Accepts a URL when its host equals currentHost or is a subdomain of it, ignoring case. For
     * base "h", "sub.h" passes but "xh" fails, because the suffix includes the dot. An empty
     * currentHost accepts everything, and a URL with no host, such as a javascript: URL, is
     * refused.
     */
    private boolean isCurrentHost(String url) {
        if (currentHost == null || currentHost.length() == 0)
            return true;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.ROOT);
        String base = currentHost.toLowerCase(Locale.ROOT);
        return host.equals(base) || host.endsWith("." + base);
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success the sign-in button goes
     * away and the drawer opens so the user can pick a site; on failure only a toast appears.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            signInButton.setVisibility(View.GONE);
                            drawerLayout.openDrawer(GravityCompat.START);
                        } else {
                            Toasty.error(context, getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * signInClient is built in the sign-in button handler just before this call. Request code 9001
     * must match the check in onActivityResult.
     */
    private void startSignIn() {
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, 9001);
    }

    /**
     * Only the 9001 sign-in result is handled. A failed or cancelled Google sign-in shows an auth
     * error and does not continue to Firebase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {

                Toasty.error(context, getString(R.string.auth_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back goes through the double-press exit rule instead of leaving at once.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Wires the whole screen in a set order. The window feature is requested before
     * setContentView, as Android requires. The global context and preferences are initialized
     * before anything reads them, and views are found before the helpers that use them. Cached
     * lists are shown at once, then the remote refresh may replace them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_b);
        // AppContext.appContext must be set here because Notifier.init and loadRemoteFile's
        // getFilesDir both read it.
        AppContext.appContext = getApplicationContext();
        PrefsHelper.initPrefsWithContext(getApplicationContext());
        Notifier.init(AppContext.appContext);
        context = this;
        storage = FirebaseStorage.getInstance();
        auth = FirebaseAuth.getInstance();
        rootStorageRef = storage.getReference();
        // On first run the config values are stored in preferences and in the fields through the
        // assignment inside the argument; later runs use the stored values.
        httpScheme = PrefsHelper.getString("HTTP", null);
        if (httpScheme == null) {
            PrefsHelper.putString("HTTP", httpScheme = AppContext.config.httpUrl);
        }
        domain = PrefsHelper.getString("DOMAIN", null);
        if (domain == null) {
            PrefsHelper.putString("DOMAIN", domain = AppContext.config.domain);
        }
        webView = (LollipopFixedWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.pB1);
        progressBar.setVisibility(View.GONE);
        packageName = getPackageName();
        // The package name is written only when no value is stored yet.
        if (PrefsHelper.getString("packagename", "").length() == 0) {
            PrefsHelper.putString("packagename", packageName);
        }
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.nav_view);
        customListLayout = (LinearLayout) navView.findViewById(R.id.customlistview);
        // assign close button
        Button close = (Button) navView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View header = navView.findViewById(R.id.myheader);
        Button showprice = (Button) header.findViewById(R.id.showPrice);
        showprice.setTransformationMethod(null);
        showprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the price table, but only opens it when it has rows; opening it hides
                // the settings panel so the two never show together.
                if (tableLayout.getChildCount() > 0 && tableLayout.getVisibility() == View.GONE) {
                    tableLayout.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.GONE);
                } else {
                    tableLayout.setVisibility(View.GONE);
                }
            }
        });
        showprice.setText(FavoritesStore.decodeBase64(""));

        // tableLayout is found after the click listener above is attached; this works because the
        // listener reads the field only when clicked.
        tableLayout = (LinearLayout) header.findViewById(R.id.table);
        // Must run after progressBar is found, because setupWebView hides it and the chrome client
        // drives it.
        setupWebView("Mozilla/5.0 (Android 10; Mobile; rv:68.0) Gecko/68.0 Firefox/68.0");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        String apiKey = FavoritesStore.decodeBase64("");
        // The fetcher gets dataHandler to report its result to.
        MessageFetcher messageFetcher = new MessageFetcher(AppContext.config.messageUrl, apiKey, dataHandler);
        messageFetcher.startFetch();
        adLayout = findViewById(R.id.adView);
        warningText = findViewById(R.id.uyari);
        // The buttons are found before initAnimations attaches listeners to them.
        findFabs();
        initAnimations();
        settingsLayout = findViewById(R.id.settings);
        Button mButtonSettings = header.findViewById(R.id.button_settings);
        mButtonSettings.setTransformationMethod(null);
        mButtonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsLayout.getVisibility() == View.GONE) {
                    settingsLayout.setVisibility(View.VISIBLE);
                    tableLayout.setVisibility(View.GONE);
                } else {
                    settingsLayout.setVisibility(View.GONE);
                }
            }
        });
        // adContainer and adLayout refer to the same view, R.id.adView; setupAds adds banners to
        // it and openItem makes it visible.
        adContainer = (LinearLayout) findViewById(R.id.adView);
        setupAds();
        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options are built on each tap and request an ID token for the configured web
                // client, which firebaseAuthWithGoogle needs.
                GoogleSignInOptions.Builder optsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
                optsBuilder.requestIdToken(BActivity.this.getString(R.string.default_web_client_id));
                optsBuilder.requestEmail();
                GoogleSignInOptions gso = optsBuilder.build();
                signInClient = GoogleSignIn.getClient(context, gso);
                startSignIn();
            }
        });
        // A signed-in user never sees the sign-in button; otherwise the button shows and the
        // drawer is closed so the button is reachable.
        if (auth.getCurrentUser() != null) {
            signInButton.setVisibility(View.GONE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        warningText.setText(String.format("%s:\n%s", getString(R.string.support), AppContext.config.mail));
        warningText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chooser for a plain-text support email to the configured address.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                        AppContext.config.mail
                });
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.ihaverequest));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.pleaseadd));
                context.startActivity(Intent.createChooser(emailIntent, getString(R.string.sendsupportmail)));
            }
        });
        // The drawer opens at start so the site list is the first thing shown.
        drawerLayout.openDrawer(GravityCompat.START);
        popupCheckBox = (AutoDisableCheckBox) findViewById(R.id.enablepopup);
        popupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box clears a stored denial for the current link, so the next popup
                // request asks again; unchecking stores nothing.
                if (isChecked && BActivity.this.popupPolicy.get(currentItem.link) != null) {
                    BActivity.this.popupPolicy.remove(currentItem.link);
                }
            }
        });
        listView = (ListView) navView.findViewById(R.id.list);
        favoriteList = (ListView) navView.findViewById(R.id.favlist);
        customListLayout = (LinearLayout) navView.findViewById(R.id.customlistview);
        customList = navView.findViewById(R.id.customlist);
        Button customAdd = (Button) navView.findViewById(R.id.faucetadd);
        customAdd.setTransformationMethod(null);


        listView.setVisibility(View.VISIBLE);
        favoriteList.setVisibility(View.GONE);

        // Lists are filled at once from the locally cached file when it loads; the remote check
        // that follows may rebuild them after a download.
        FavoritesStore.loadEncrypted();
        if (AppContext.entries != null)
            populateLists();

        // Runs after the list views are found, since its code 2 message ends in populateLists.
        loadRemoteFile(rootStorageRef, dataHandler);

        tabGroup = findViewById(R.id.mp_radioGroup1);
        tabGroup.setPosition(0);
        tabGroup.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int currentPosition) {
                // Tab 0 shows all entries, tab 1 favorites and tab 2 the custom links. The first
                // two refresh their adapters each time they are selected; tab 2 only switches
                // visibility.
                switch (currentPosition) {
                    case 0:
                        listView.setVisibility(View.VISIBLE);
                        favoriteList.setVisibility(View.GONE);
                        customListLayout.setVisibility(View.GONE);
                        ((ItemListAdapter) listView.getAdapter()).refreshFavorites();
                        ((ItemAdapter) favoriteList.getAdapter()).rebuildVisibleItems();
                        break;
                    case 1:
                        listView.setVisibility(View.GONE);
                        favoriteList.setVisibility(View.VISIBLE);
                        customListLayout.setVisibility(View.GONE);
                        ((ItemAdapter) favoriteList.getAdapter()).reloadFavorites();
                        ((ItemAdapter) favoriteList.getAdapter()).rebuildVisibleItems();

                        break;
                    case 2:
                        listView.setVisibility(View.GONE);
                        favoriteList.setVisibility(View.GONE);
                        customListLayout.setVisibility(View.VISIBLE);

                        break;
                }

            }
        });
        customAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddLinkDialog();
            }
        });
    }


    private String normalizeUrl(String unknownLink) {
        String link = unknownLink.toLowerCase();
        if (!(link.startsWith("http://") || link.startsWith("https://"))) {
            link = "http://" + unknownLink;
        } else {
            link = unknownLink;
        }
        return link;
    }

    /**
     * Posts one link as a form field to the service built from httpScheme and domain. It does
     * network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException; showAddLinkDialog starts it on a new thread. Any failure is
     * swallowed.
     */
    public class LinkSubmitter implements Runnable {
        String link = "";

        LinkSubmitter(String link) {
            this.link = link;
        }

        @Override
        public void run() {
            // Uri.encode percent-encodes the link so characters such as '&' and '=' cannot break
            // the form body.
            String linkData = "link=" + android.net.Uri.encode(this.link);
            URL url;
            String u = "";

            u = BActivity.this.httpScheme + "://www." + domain + ".com/" + FavoritesStore.decodeBase64("");
            try {
                // Send POST data request
                url = new URL(u);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(true);
                // Writing the body with setDoOutput(true) makes this connection send a POST; the
                // try-with-resources closes the writer before the response is read.
                try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream())) {
                    wr.write(linkData);
                    wr.flush();
                }
                // Get the server response
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                        sb.append("\n");

                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shows the full-screen add-link dialog. The Add button adds a custom item to the list and
     * sends the link off in the background. Each field watcher enables Add only when name, link
     * and type are all non-empty.
     */
    private void showAddLinkDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(FavoritesStore.decodeBase64(""));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.add_link, null);
        alertDialogBuilder.setView(dialogLayout);
        TextView tv = (TextView) dialogLayout.findViewById(R.id.textViewName);
        tv.setText(FavoritesStore.decodeBase64(""));

        nameEdit = (EditText) dialogLayout.findViewById(R.id.nameEditTxt);
        nameEdit.setHint(FavoritesStore.decodeBase64(""));

        tv = (TextView) dialogLayout.findViewById(R.id.textViewLink);
        tv.setText(FavoritesStore.decodeBase64(""));

        linkEdit = (EditText) dialogLayout.findViewById(R.id.linkEditTxt);

        tv = (TextView) dialogLayout.findViewById(R.id.typeViewLink);
        tv.setText(FavoritesStore.decodeBase64(""));

        typeEdit = (EditText) dialogLayout.findViewById(R.id.typeEditTxt);
        typeEdit.setHint(FavoritesStore.decodeBase64(""));

        // The fields are cleared before the watchers are attached, so this does not trigger them;
        // Add starts in the state set by its layout.
        nameEdit.setText("");
        linkEdit.setText("");
        typeEdit.setText("");

        // setup buttons

        Button addButton = dialogLayout.findViewById(R.id.ekleButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spaces are removed, not just the outer ones, before the http prefix check.
                String link = linkEdit.getText().toString().replaceAll(" ", "").trim();
                String normalizedLink = normalizeUrl(link);
                Item newItem = new Item();
                newItem.favorite = false;
                newItem.category = typeEdit.getText().toString().trim().toUpperCase();
                newItem.order = 0;
                // Every custom item gets rank 99999, which passes the above-1000 check in
                // onPageFinished; their scripts array is empty, so nothing runs.
                newItem.rank = 99999;
                newItem.link = normalizedLink;
                newItem.sourceUrl = normalizedLink;
                newItem.description = "";
                newItem.extra = "";
                newItem.scripts = new String[]{};
                newItem.title = nameEdit.getText().toString().trim();
                DeletableItemAdapter adapter = (DeletableItemAdapter) customList.getAdapter();
                // The item goes into the custom adapter; this method does not save it through
                // FavoritesStore.
                adapter.add(newItem);
                LinkSubmitter submitter = new LinkSubmitter(normalizedLink);
                new Thread(submitter).start();
                // addLinkDialog is assigned when the dialog is shown below, before any click can
                // reach this handler.
                if (addLinkDialog != null)
                    addLinkDialog.dismiss();
            }
        });


        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same rule is repeated in all three watchers, so editing any field re-checks
                // all three.
                if (nameEdit.length() > 0 && linkEdit.length() > 0 && typeEdit.length() > 0) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        });
        linkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nameEdit.length() > 0 && linkEdit.length() > 0 && typeEdit.length() > 0) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        });
        typeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int after, int start, int before) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (nameEdit.length() > 0 && linkEdit.length() > 0 && typeEdit.length() > 0) {
                    addButton.setEnabled(true);
                } else {
                    addButton.setEnabled(false);
                }
            }
        });
        Button cancelButton = dialogLayout.findViewById(R.id.iptalButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLinkDialog.dismiss();
            }
        });


        // show returns the dialog so its window can be adjusted. The cancel and add handlers read
        // this field later, when they are clicked.
        addLinkDialog = alertDialogBuilder.show();

        WindowManager.LayoutParams WMLP = addLinkDialog.getWindow().getAttributes();
        // No dim and a blur flag, then the window is stretched to match the parent in both
        // directions.
        WMLP.dimAmount = 0;
        addLinkDialog.getWindow().setAttributes(WMLP);
        addLinkDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        WMLP.copyFrom(addLinkDialog.getWindow().getAttributes());
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT;
        WMLP.height = WindowManager.LayoutParams.MATCH_PARENT;
        addLinkDialog.getWindow().setAttributes(WMLP);

    }

    AlertDialog addLinkDialog = null;


    /**
     * Removes pending messages from both handlers so no queued load or list rebuild touches views
     * after the activity is gone, and releases both banner views.
     */
    @Override
    public void onDestroy() {

        if (webView != null) {
            webView.stopLoading();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (webHandler != null) {
            try {
                webHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
        if (dataHandler != null) {
            try {
                dataHandler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
        if (admobView != null) {
            admobView.destroy();
        }
        if (smaatoView != null) {
            smaatoView.destroy();

        }


        super.onDestroy();
    }


    /**
     * pauseTimers stops JavaScript timers for every WebView in the process, which onResume undoes.
     * The screen-on flag is cleared while the activity is in the background.
     */
    @Override
    public void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
            webView.pauseTimers();
        }
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }

        if (admobView != null)
            admobView.resume();

        super.onResume();
    }


    /**
     * Checks the storage file's update time and downloads it over the local cache when needed. The
     * handler gets code 1 before a download and code 2 after it, on both success and failure. If
     * the metadata request fails, nothing is sent, so no spinner appears and the cached lists
     * stay.
     */
    public void loadRemoteFile(StorageReference storageRef, Handler handler) {
        if (storageRef != null)
            fileStorageRef = storageRef.child(FavoritesStore.decodeBase64(""));
        else
            return;
        // The cache lives in the app's private files directory; loadEncrypted is expected to read
        // this same file.
        cacheFile = new File(AppContext.appContext.getFilesDir() + "/B.enc");

        fileStorageRef.getMetadata()
                .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {

                        lastUpdateTime = storageMetadata.getUpdatedTimeMillis();

                        long prevTime = PrefsHelper.getLong("B_web", 0L);
                        // Because && binds tighter than ||, this is (time changed and later than
                        // the fixed threshold) or cache missing. A missing file is always fetched;
                        // an unchanged time with the file present skips the download.
                        if (lastUpdateTime != prevTime && 1618059742564L < lastUpdateTime || !cacheFile.exists()) {


                            handler.sendEmptyMessage(1);
                            FileDownloadTask downloadTask = fileStorageRef.getFile(cacheFile);
                            downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(FileDownloadTask.TaskSnapshot ts) {
                                    // save as last update time
                                    // refresh from local storage
                                    PrefsHelper.putLong("B_web", lastUpdateTime);
                                    FavoritesStore.loadEncrypted();
                                    handler.sendEmptyMessage(2);
                                }
                            });
                            downloadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // The failure is reported to Crashlytics, and code 2 still
                                    // dismisses the spinner and rebuilds the lists from whatever
                                    // cache exists.
                                    FirebaseCrashlytics.getInstance().recordException(e);

                                    handler.sendEmptyMessage(2);
                                }
                            });
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    File cacheFile = null;
    long lastUpdateTime = 0;

    /**
     * Adds at most one banner to adContainer. It returns early when ads are force-removed,
     * disabled, or a banner is already present. With ADMOB on, ADMOB_TYPE picks the network,
     * "admob" or "smaato", and any other value adds nothing; with ADMOB off, existing banner views
     * are hidden and destroyed.
     */
    public void setupAds() {
        if (PrefsHelper.getBoolean("FORCEADSREMOVAL", false)) {
            return;
        }
        if (!PrefsHelper.getBoolean("ENABLEADS", true)) {
            return;
        }
        if (adContainer.getChildCount() > 0) {
            return;
        }
        if (PrefsHelper.getBoolean("ADMOB", true)) {
            if (adContainer.getChildCount() > 0) {
                return;
            }
            String adType = PrefsHelper.getString("ADMOB_TYPE", "admob");
            switch (adType) {
                case "admob":
                    admobView = new AdView(context);
                    admobView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The adaptive size must be set on the AdView before loadAd is called.
                    AdSize adSize = getAdSize();
                    admobView.setAdSize(adSize);
                    adContainer.addView(admobView);
                    admobView.loadAd(adRequest);
                    admobView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            admobView.setVisibility(View.VISIBLE);

                        }
                    });


                    break;
                case "smaato":
                    smaatoView = new BannerView(context);
                    // The Smaato banner uses a fixed 320x50 size instead of the adaptive width
                    // used for AdMob.
                    smaatoView.loadAd(getString(R.string.smaato_ads), BannerAdSize.XX_LARGE_320x50);

                    smaatoView.setEventListener(new BannerView.EventListener() {
                        @Override
                        public void onAdLoaded(BannerView bannerView) {
                        }

                        @Override
                        public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                        }

                        @Override
                        public void onAdImpression(BannerView bannerView) {
                        }

                        @Override
                        public void onAdClicked(BannerView bannerView) {
                        }

                        @Override
                        public void onAdTTLExpired(BannerView bannerView) {
                        }
                    });
                    adContainer.addView(smaatoView);

                    break;
            }

        } else {
            if (admobView != null) {
                admobView.setVisibility(View.GONE);
                admobView.destroy();

            }

            if (smaatoView != null) {
                smaatoView.setVisibility(View.GONE);
                smaatoView.destroy();
            }

        }
    }


    /**
     * Decides whether the current page may open a popup. Items with allowPopups 1 always may. A
     * stored FALSE refuses and shows the re-enable checkbox, and a stored TRUE allows. With no
     * decision, a bottom sheet asks the user and this request is refused; the choice applies from
     * the next popup on. The "blocked" option only shows a toast and stores nothing, so the next
     * popup asks again.
     */
    public boolean checkPopupPermission() {
        // Looked up by link, so two items sharing a link also share one decision.
        Boolean policyState = popupPolicy.get(currentItem.link);
        if (currentItem.allowPopups == 1) { // popups always allowed for this item
            return true;
        }

        if (policyState != null && !policyState) {
            popupCheckBox.setVisibility(View.VISIBLE);
            popupCheckBox.setChecked(false);
            popupCheckBox.bringToFront();
            return false;
        } else if (policyState != null && policyState) {
            return true;
        } else {
            BottomMenu.Sheet actionMenuHelper = new BottomMenu.Sheet(context, new BottomMenu.Callback() {
                @Override
                public void onItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        default:
                            break;
                        case R.id.action_disable:
                            Toasty.warning(context, getString(R.string.popup_disabled)).show();
                            popupPolicy.put(currentItem.link, Boolean.FALSE);
                            break;
                        case R.id.action_disable_blocked:
                            Toasty.warning(context, getString(R.string.popup_enabled_blocked)).show();
                            break;
                        case R.id.action_enable:
                            Toasty.info(context, getString(R.string.popup_enabled)).show();
                            popupPolicy.put(currentItem.link, Boolean.TRUE);
                            break;

                    }
                }

                @Override
                public void onCreateMenu(MenuInflater inflater, Menu menu) {
                    inflater.inflate(R.menu.option_bottom_webview, menu);
                }

            });
            actionMenuHelper.show();
        }
        return false;
    }

    /**
     * Binds the movable button and its five mini buttons; it must run before initAnimations, which
     * attaches their listeners.
     */
    public void findFabs() {
        movableFab = findViewById(R.id.fab);
        backFab = findViewById(R.id.fab_1);
        forwardFab = findViewById(R.id.fab_3);
        reloadFab = findViewById(R.id.fab_4);
        menuFab = findViewById(R.id.fab_7);
        homeFab = findViewById(R.id.fab_8);
    }

    // custom methods for switches
    public void setupSwitches(ItemListAdapter adapter, ItemAdapter favoriteAdapter) {
        adapter.putFilterState("in", PrefsHelper.getBoolean("in", true));
        adapter.putFilterState("bt", PrefsHelper.getBoolean("bt", true));
        adapter.putFilterState("do", PrefsHelper.getBoolean("do", true));
        adapter.putFilterState("lt", PrefsHelper.getBoolean("lt", true));
        adapter.putFilterState("et", PrefsHelper.getBoolean("et", true));
        adapter.putFilterState("us", PrefsHelper.getBoolean("us", true));
        adapter.putFilterState("dg", PrefsHelper.getBoolean("dg", true));
        adapter.putFilterState("xe", PrefsHelper.getBoolean("xe", true));
        adapter.putFilterState("xr", PrefsHelper.getBoolean("xr", true));
        adapter.putFilterState("ad", PrefsHelper.getBoolean("ad", true));
        adapter.putFilterState("bc", PrefsHelper.getBoolean("bc", true));
        adapter.putFilterState("da", PrefsHelper.getBoolean("da", true));

        Boolean showSocial = PrefsHelper.getBoolean("bn", true);
        adapter.putFilterState("bn", showSocial);
        favoriteAdapter.putFilterState("bn", showSocial);

        Boolean showLedger = PrefsHelper.getBoolean("dc", true);
        adapter.putFilterState("dc", showLedger);
        favoriteAdapter.putFilterState("dc", showLedger);
        Boolean showR1 = PrefsHelper.getBoolean("tr", true);
        adapter.putFilterState("tr", showR1);
        favoriteAdapter.putFilterState("tr", showR1);


        Boolean showR2 = PrefsHelper.getBoolean("li", true);
        adapter.putFilterState("li", showR2);
        favoriteAdapter.putFilterState("li", showR2);

        Boolean showN = PrefsHelper.getBoolean("ne", true);
        adapter.putFilterState("ne", showN);
        favoriteAdapter.putFilterState("ne", showN);

        Boolean showZ = PrefsHelper.getBoolean("ze", true);
        adapter.putFilterState("ze", showZ);
        favoriteAdapter.putFilterState("ze", showZ);

        // Only the all-items adapter is told to apply its loaded states here.
        adapter.applyFilters();

        SwitchCompat in = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.info);
        // The switch is set from the saved value before its listener is attached, so restoring the
        // state does not write the preference back.
        in.setChecked(PrefsHelper.getBoolean("in", true));
        in.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("in", isChecked);
                // apply filters at once
                setFilter("in", isChecked);
            }
        });
        SwitchCompat bt = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.bt);
        bt.setText(FavoritesStore.decodeBase64(""));
        bt.setChecked(PrefsHelper.getBoolean("bt", true));
        bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("bt", isChecked);
                setFilter("bt", isChecked);
            }
        });

        SwitchCompat doge = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.dog);
        doge.setText(FavoritesStore.decodeBase64(""));
        doge.setChecked(PrefsHelper.getBoolean("do", true));
        doge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("do", isChecked);
                setFilter("do", isChecked);
            }
        });
        SwitchCompat lt = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.lt);
        lt.setText(FavoritesStore.decodeBase64(""));
        lt.setChecked(PrefsHelper.getBoolean("lt", true));
        lt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("lt", isChecked);
                setFilter("lt", isChecked);
            }
        });


        SwitchCompat et = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.et);
        et.setText(FavoritesStore.decodeBase64(""));
        et.setChecked(PrefsHelper.getBoolean("et", true));
        et.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("et", isChecked);
                setFilter("et", isChecked);
            }
        });

        SwitchCompat us = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.us);
        us.setText(FavoritesStore.decodeBase64(""));
        us.setChecked(PrefsHelper.getBoolean("us", true));
        us.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("us", isChecked);
                setFilter("us", isChecked);
            }
        });
        SwitchCompat dg = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.dg);
        dg.setText(FavoritesStore.decodeBase64(""));
        dg.setChecked(PrefsHelper.getBoolean("dg", true));
        dg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("dg", isChecked);
                setFilter("dg", isChecked);
            }
        });
        SwitchCompat xe = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.xe);
        xe.setText(FavoritesStore.decodeBase64(""));
        xe.setChecked(PrefsHelper.getBoolean("xe", true));
        xe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("xe", isChecked);
                setFilter("xe", isChecked);
            }
        });
        SwitchCompat xr = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.xr);
        xr.setText(FavoritesStore.decodeBase64(""));
        xr.setChecked(PrefsHelper.getBoolean("xr", true));
        xr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("xr", isChecked);
                setFilter("xr", isChecked);
            }
        });

        SwitchCompat ad = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.ad);
        ad.setText(FavoritesStore.decodeBase64(""));
        ad.setChecked(PrefsHelper.getBoolean("ad", true));
        ad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("ad", isChecked);
                setFilter("ad", isChecked);
            }
        });

        SwitchCompat da = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.da);
        da.setText(FavoritesStore.decodeBase64(""));
        da.setChecked(PrefsHelper.getBoolean("da", true));
        da.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("da", isChecked);
                setFilter("da", isChecked);
            }
        });
        SwitchCompat bc = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.bc);
        bc.setText(FavoritesStore.decodeBase64(""));
        bc.setChecked(PrefsHelper.getBoolean("bc", true));
        bc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("bc", isChecked);
                setFilter("bc", isChecked);
            }
        });

        SwitchCompat bn = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.bn);
        bn.setText(FavoritesStore.decodeBase64(""));
        bn.setChecked(PrefsHelper.getBoolean("bn", true));
        bn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("bn", isChecked);
                setFilter("bn", isChecked);
            }
        });
        SwitchCompat tr = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.tr);
        tr.setText(FavoritesStore.decodeBase64(""));
        tr.setChecked(PrefsHelper.getBoolean("tr", true));
        tr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("tr", isChecked);
                setFilter("tr", isChecked);
            }
        });

        SwitchCompat dc = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.dc);
        dc.setText(FavoritesStore.decodeBase64(""));
        dc.setChecked(PrefsHelper.getBoolean("dc", true));
        dc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("dc", isChecked);
                setFilter("dc", isChecked);
            }
        });

        SwitchCompat li = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.li);
        li.setText(FavoritesStore.decodeBase64(""));
        li.setChecked(PrefsHelper.getBoolean("li", true));
        li.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("li", isChecked);
                setFilter("li", isChecked);
            }
        });
        SwitchCompat ne = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.ne);
        ne.setText(FavoritesStore.decodeBase64(""));
        ne.setChecked(PrefsHelper.getBoolean("ne", true));
        ne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("ne", isChecked);
                setFilter("ne", isChecked);
            }
        });

        SwitchCompat ze = (SwitchCompat) navView.findViewById(R.id.myheader).findViewById(R.id.ze);
        ze.setText(FavoritesStore.decodeBase64(""));
        ze.setChecked(PrefsHelper.getBoolean("ze", true));
        ze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.putBoolean("ze", isChecked);
                setFilter("ze", isChecked);
            }
        });
    }




    /**
     * Reports whether the active network is connected and available, and shows a toast when it is
     * not, so callers need not show their own. Reading the active network requires the
     * ACCESS_NETWORK_STATE permission.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
            result = true;
        } else {
            result = false;
            Toast.makeText(context, "No Internet connection!",
                    Toast.LENGTH_LONG).show();

        }
        return result;
    }


}
