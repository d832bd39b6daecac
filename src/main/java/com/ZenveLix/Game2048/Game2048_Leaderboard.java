/*
 * Shows leaderboards for four periods (all time, daily, weekly, monthly), each with a top-ten
 * table and a player table, plus an optional ad banner. onCreate binds the views and wires four
 * radio buttons, each showing one period's scroll view and saving the choice under "radio". It
 * then starts a LeaderboardFetcher with the stored uid and resultHandler. When the handler gets a
 * message whose "result" flag is true, it parses the "data" JSON with Gson and passes each
 * period's two arrays to populateTopTen and populateYourRows. Those methods append styled rows and
 * highlight the entry named exactly the stored uid or nickname. setUpAds picks an AdMob or Smaato
 * banner from stored preferences; the lifecycle methods pause and resume the AdMob banner and
 * destroy both banners.
 */
package com.ZenveLix.Game2048;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ZenveLix.Game2048.leaderboard.LeaderboardEntry;
import com.ZenveLix.Game2048.leaderboard.LeaderboardFetcher;
import com.ZenveLix.Game2048.leaderboard.LeaderboardResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;

/**
 * Each period's pair of tables sits in its own scroll view, and only the scroll view of the last
 * radio button checked is made visible.
 */
public class Game2048_Leaderboard extends Activity{

    Button closeButton;
    AdView admobBanner;
    BannerView smaatoBanner;
    /**
     * Set to this activity in onCreate and used to build every row, text view and banner, so none
     * of those can be built before onCreate has run.
     */
    Context context;

    /**
     * The handler fills all eight tables from one response; rows are only appended, and nothing
     * here clears a table first.
     */
    TableLayout topTenAllTimeTable;
    TableLayout yourAllTimeTable;

    TableLayout topTenDailyTable;
    TableLayout yourDailyTable;

    TableLayout topTenWeeklyTable;
    TableLayout yourWeeklyTable;

    TableLayout topTenMonthlyTable;
    TableLayout yourMonthlyTable;

    /**
     * Checking one of these shows its period's scroll view, hides the other three and saves 1 to 4
     * under the "radio" preference.
     */
    RadioButton allTimeRadio;
    RadioButton dailyRadio;
    RadioButton weeklyRadio;
    RadioButton monthlyRadio;

    ScrollView allTimeScroll;
    ScrollView dailyScroll;
    ScrollView weeklyScroll;
    ScrollView monthlyScroll;
    /**
     * Holds at most one banner, because setUpAds returns early once it has a child.
     */
    LinearLayout adContainer;
    /**
     * Each header gets the board size appended in onCreate.
     */
    TextView headerTextOne;
    TextView headerTextTwo;
    TextView headerTextThree;
    TextView headerTextFour;

    private FirebaseAnalytics firebaseAnalytics;

    // Receives the fetched leaderboard JSON and fills the tables with it
    private Handler resultHandler = new Handler() {

        // Runs on the looper this Handler was bound to when the activity object was constructed,
        // which is the main thread, so the table views can be changed here.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            try{

                Bundle b = msg.getData();
                // Bundle.getBoolean returns false for a missing key, so a message without "result"
                // leaves every table untouched.
                Boolean result = b.getBoolean("result");

                if(result){
                    String json = b.getString ("data");
                    Gson gson = new Gson();

                    // A parse failure, or a null response when "data" is absent, throws here and
                    // is recorded to Crashlytics, so no table is filled and the screen does not
                    // crash.
                    LeaderboardResponse response = gson.fromJson(json, LeaderboardResponse.class);
                    // A null array for a period leaves its table empty, since both populate
                    // methods return early on null.
                    populateTopTen(response.top10, topTenAllTimeTable);
                    populateYourRows(response.top10Local, yourAllTimeTable);
                    populateTopTen(response.top10Day, topTenDailyTable);
                    populateYourRows(response.top10DayLocal, yourDailyTable);
                    populateTopTen(response.top10Week, topTenWeeklyTable);
                    populateYourRows(response.top10WeekLocal, yourWeeklyTable);
                    populateTopTen(response.top10Month, topTenMonthlyTable);
                    populateYourRows(response.top10MonthLocal, yourMonthlyTable);
                }
            }catch (Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

        }
    };

    /**
     * Appends up to ten rows, with rank, name and points columns, from the start of the array in
     * order. Rows alternate gold for odd counts and light green for even ones, and the player's
     * row is always light green. Any exception is recorded to Crashlytics and ends the loop,
     * leaving rows already added in place.
     */
    private void populateTopTen(LeaderboardEntry[] entries, TableLayout topTenTable){
        try{
            if(entries == null)
                return;

            int recordCount = 1;
            int maxRecords = 10;

            // Defaults to "1" when no UID is stored, the same default onCreate passes to the
            // fetcher.
            String uid = PrefsHelper.getString("UID", "1");
            // Without a nickname the uid stands in for it.
            String nickname = PrefsHelper.getString("NICK", uid);
            // The player's row is the entry named exactly the uid or the nickname. With uid "42"
            // and nickname "Ann", names "Ann" and "42" match, "2A" does not.
            java.util.List<String> lookUpName = java.util.Arrays.asList(uid, nickname);

            // Stops at the smaller of ten and the array length: 15 entries give 10 rows, 3 entries
            // give 3.
            while(recordCount<(maxRecords+1) && entries.length>=recordCount){
                LeaderboardEntry data = entries[recordCount - 1];
                // A null slot ends the whole table, not just that row, so entries after it are
                // never shown.
                if(data==null)
                    return;

                TableRow row = new TableRow(context);

                // recordCount starts at 1, so the first row is gold, the second light green, the
                // third gold again.
                if(recordCount%2!=0)
                    row.setBackgroundColor(getResources().getColor(R.color.gold));
                else
                    row.setBackgroundColor(getResources().getColor(R.color.lightGreen));

                row.setGravity(Gravity.CENTER);
                // Overrides the alternating colour so the player's row stands out; each of its
                // cells below is painted the same way.
                if(lookUpName.contains(data.name))
                    row.setBackgroundColor(getResources().getColor(R.color.lightGreen));

                TextView rankTextView = new TextView(context);
                rankTextView.setText(data.rank);
                rankTextView.setGravity(Gravity.LEFT);
                rankTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                rankTextView.setTypeface(Typeface.DEFAULT_BOLD);
                rankTextView.setTextColor(getResources().getColor(R.color.black));
                if(lookUpName.contains(data.name))
                    rankTextView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                row.addView(rankTextView);

                TextView nameTextView = new TextView(context);

                // Names longer than 20 characters keep only their first five, so a 25-character
                // name shows as those five characters followed by "...".
                if(data.name.length()>20)
                    nameTextView.setText(String.format("%s...", data.name.substring(0, 5)));
                else
                    nameTextView.setText(String.format("%s", data.name));

                nameTextView.setGravity(Gravity.LEFT);
                nameTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                nameTextView.setTextColor(getResources().getColor(R.color.black));
                // For the player's own row the displayed name is replaced by text built around the
                // nickname_not_set string resource.
                if(lookUpName.contains(data.name)){
                    nameTextView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                    nameTextView.setText(String.format("You (" + getString(R.string.nickname_not_set) + ")", data.name));
                }
                row.addView(nameTextView);

                TextView pointsTextView = new TextView(context);
                pointsTextView.setText(data.point);
                pointsTextView.setGravity(Gravity.RIGHT);
                pointsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                pointsTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                pointsTextView.setTextColor(getResources().getColor(R.color.black));
                if(lookUpName.contains(data.name))
                    pointsTextView.setBackgroundColor(getResources().getColor(R.color.lightGreen));
                row.addView(pointsTextView);

                // The row is added only after all three cells, so a failure partway through a row
                // adds nothing for that row.
                topTenTable.addView(row);
                recordCount++;
            }
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Uses the same ten-row limit, null handling and error recording as populateTopTen, but for
     * the player's table. The player's row uses point_4, and other rows alternate light_turquoise
     * for odd counts and positiveButtonBack for even ones.
     */
    private void populateYourRows(LeaderboardEntry[] entries, TableLayout yourTable){
        try{
            if(entries == null)
                return;

            int recordCount = 1;
            int maxRecords = 10;

            String uid = PrefsHelper.getString("UID", "1");
            String nickname = PrefsHelper.getString("NICK", uid);
            java.util.List<String> lookUpName = java.util.Arrays.asList(uid, nickname);

            while(recordCount<(maxRecords+1) && entries.length>=recordCount){
                LeaderboardEntry data = entries[recordCount - 1];
                if(data==null)
                    return;
                TableRow row = new TableRow(context);

                // The player check comes first so its colour wins over the alternating one.
                if(lookUpName.contains(data.name))
                    row.setBackgroundColor(getResources().getColor(R.color.point_4));
                else if(recordCount%2==0)
                    row.setBackgroundColor(getResources().getColor(R.color.positiveButtonBack));
                else
                    row.setBackgroundColor(getResources().getColor(R.color.light_turquoise));
                row.setGravity(Gravity.CENTER);

                TextView rankTextView = new TextView(context);
                rankTextView.setTypeface(Typeface.DEFAULT_BOLD);
                rankTextView.setText(data.rank);
                rankTextView.setGravity(Gravity.LEFT);
                rankTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                rankTextView.setTextColor(getResources().getColor(R.color.black));
                if(lookUpName.contains(data.name))
                    rankTextView.setBackgroundColor(getResources().getColor(R.color.point_4));
                row.addView(rankTextView);

                TextView nameTextView = new TextView(context);

                if(data.name.length()>20)
                    nameTextView.setText(String.format("%s...", data.name.substring(0, 5)));
                else
                    nameTextView.setText(String.format("%s", data.name));

                nameTextView.setGravity(Gravity.LEFT);
                nameTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                nameTextView.setTextColor(getResources().getColor(R.color.black));
                if(lookUpName.contains(data.name)){
                    nameTextView.setBackgroundColor(getResources().getColor(R.color.point_4));
                    // The player's own name gets a " (you)" suffix, so "Ann" becomes "Ann (you)",
                    // or is shown as just "You" when longer than 20 characters.
                    if(data.name.length()>20)
                        nameTextView.setText("You");
                    else
                        nameTextView.setText(String.format("%s (you)", data.name));
                }
                row.addView(nameTextView);

                TextView pointsTextView = new TextView(context);
                pointsTextView.setText(data.point);
                pointsTextView.setGravity(Gravity.RIGHT);
                pointsTextView.setTextSize(getResources().getDimension(R.dimen.textsize));
                pointsTextView.setTextColor(getResources().getColor(R.color.black));
                if(lookUpName.contains(data.name))
                    pointsTextView.setBackgroundColor(getResources().getColor(R.color.point_4));
                pointsTextView.setTypeface(Typeface.DEFAULT_BOLD);
                row.addView(pointsTextView);

                yourTable.addView(row);
                recordCount++;
            }
        }
        catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Converts the screen width from pixels to density-independent pixels for the adaptive banner;
     * for example, 1080 px at density 3.0 gives a width of 360.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Adds one banner to adContainer unless preferences turn ads off. FORCEADSREMOVAL set to true,
     * or ENABLEADS set to false, returns without touching any banner, while ADMOB set to false
     * hides and destroys banners already created. Must run after adContainer is bound.
     */
    public void setUpAds(){
        boolean adRemoved = PrefsHelper.getBoolean("FORCEADSREMOVAL", false);
        if(adRemoved)
            return;

        boolean adRemovalEnable = PrefsHelper.getBoolean("ENABLEADS", true);
        if(!adRemovalEnable)
            return;

        boolean enableAdMob = PrefsHelper.getBoolean("ADMOB", true);

        if(enableAdMob) {
            // Keeps a second banner from being stacked when setUpAds runs again.
            if(adContainer.getChildCount()>0)
                return;

            String adType = PrefsHelper.getString("ADMOB_TYPE","admob");
            // An ADMOB_TYPE other than "admob" or "smaato" adds no banner at all.
            switch (adType)
            {
                case "admob":
                    admobBanner = new AdView(context);
                    admobBanner.setAdUnitId(this.getString(R.string.banner_ad_unit_id));
                    AdRequest adRequest =
                            new AdRequest.Builder()
                                    .build();
                    AdSize adSize = buildAdSize();
                    admobBanner.setAdSize(adSize);
                    adContainer.addView(admobBanner);
                    // The listener is attached after loadAd is called; it makes the banner visible
                    // once an ad has loaded.
                    admobBanner.loadAd(adRequest);

                    admobBanner.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            admobBanner.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                case "smaato":
                    smaatoBanner = new BannerView(context);
                    // The Smaato banner is loaded before it joins the container, and every one of
                    // its listener callbacks is empty.
                    smaatoBanner.loadAd(this.getString(R.string.smaato_ads), BannerAdSize.XX_LARGE_320x50);
                    smaatoBanner.setEventListener(new BannerView.EventListener() {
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
                    adContainer.addView(smaatoBanner);
                    break;
            }
        }
        else {
            // Both branches check for null because a banner field is only set when its provider
            // was chosen.
            if(admobBanner!=null){
                admobBanner.setVisibility(View.GONE);
                admobBanner.destroy();
            }

            if(smaatoBanner!=null){
                smaatoBanner.setVisibility(View.GONE);
                smaatoBanner.destroy();
            }
        }
    }

    // Sets up the views, restores the selected period tab and starts fetching this user's leaderboard
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboardlayout);
        context = this;

        headerTextOne = findViewById(R.id.textView4);
        headerTextTwo = findViewById(R.id.textView5);
        headerTextThree = findViewById(R.id.textView511);
        headerTextFour = findViewById(R.id.textView5111);

        // Appends the board size in brackets to each header's layout text, so a board size of 4
        // adds " (4x4)".
        headerTextOne.setText(String.format("%s (%s)", headerTextOne.getText(), Game2048_Activity.boardSize + "x" + Game2048_Activity.boardSize));
        headerTextTwo.setText(String.format("%s (%s)", headerTextTwo.getText(), Game2048_Activity.boardSize + "x" + Game2048_Activity.boardSize));
        headerTextThree.setText(String.format("%s (%s)", headerTextThree.getText(), Game2048_Activity.boardSize + "x" + Game2048_Activity.boardSize));
        headerTextFour.setText(String.format("%s (%s)", headerTextFour.getText(), Game2048_Activity.boardSize + "x" + Game2048_Activity.boardSize));

        closeButton = findViewById(R.id.closeButton);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Logs a screen_view event named "Leaderboard" each time the activity is created.
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "Leaderboard");
        firebaseAnalytics.logEvent("screen_view", bundle);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing runs onDestroy, which releases the banners and queued handler
                // messages.
                finish();
            }
        });

        // Bound here so setUpAds, called at the end of onCreate, has a container to add to.
        adContainer = findViewById(R.id.adView);

        topTenAllTimeTable = findViewById(R.id.leaderboardTopTen);
        yourAllTimeTable = findViewById(R.id.leaderboardYou);
        topTenAllTimeTable.setStretchAllColumns(true);
        yourAllTimeTable.setStretchAllColumns(true);

        topTenDailyTable = findViewById(R.id.leaderboardTopTenDaily);
        yourDailyTable = findViewById(R.id.leaderboardYouDaily);
        topTenDailyTable.setStretchAllColumns(true);
        yourDailyTable.setStretchAllColumns(true);

        topTenWeeklyTable = findViewById(R.id.leaderboardTopTenWeekly);
        yourWeeklyTable = findViewById(R.id.leaderboardYouWeekly);
        topTenWeeklyTable.setStretchAllColumns(true);
        yourWeeklyTable.setStretchAllColumns(true);

        topTenMonthlyTable = findViewById(R.id.leaderboardTopTenMontly);
        yourMonthlyTable = findViewById(R.id.leaderboardYouMonthly);
        topTenMonthlyTable.setStretchAllColumns(true);
        yourMonthlyTable.setStretchAllColumns(true);

        allTimeScroll = findViewById(R.id.scrollViewAllTime);
        dailyScroll = findViewById(R.id.scrollViewDaily);
        weeklyScroll = findViewById(R.id.scrollViewWeekly);
        monthlyScroll = findViewById(R.id.scrollViewMonthly);

        allTimeRadio = findViewById(R.id.radioButtonalltime);
        // The four listeners are registered before the saved choice is restored below, so that
        // setChecked fires the matching listener and sets the scroll views' visibility. Each
        // listener acts only on b being true; unchecking does nothing.
        allTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    allTimeScroll.setVisibility(View.VISIBLE);
                    dailyScroll.setVisibility(View.GONE);
                    weeklyScroll.setVisibility(View.GONE);
                    monthlyScroll.setVisibility(View.GONE);
                    PrefsHelper.putInt("radio",1);
                }
            }
        });
        dailyRadio = findViewById(R.id.radioButtondaily);
        dailyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    allTimeScroll.setVisibility(View.GONE);
                    dailyScroll.setVisibility(View.VISIBLE);
                    weeklyScroll.setVisibility(View.GONE);
                    monthlyScroll.setVisibility(View.GONE);
                    PrefsHelper.putInt("radio",2);
                }
            }
        });
        weeklyRadio = findViewById(R.id.radioButtonweekly);
        weeklyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    allTimeScroll.setVisibility(View.GONE);
                    dailyScroll.setVisibility(View.GONE);
                    weeklyScroll.setVisibility(View.VISIBLE);
                    monthlyScroll.setVisibility(View.GONE);
                    PrefsHelper.putInt("radio",3);
                }
            }
        });
        monthlyRadio = findViewById(R.id.radioButtonmonthly);
        monthlyRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    allTimeScroll.setVisibility(View.GONE);
                    dailyScroll.setVisibility(View.GONE);
                    weeklyScroll.setVisibility(View.GONE);
                    monthlyScroll.setVisibility(View.VISIBLE);
                    PrefsHelper.putInt("radio",4);
                }
            }
        });

        // Defaults to 1 (all time); a stored value outside 1 to 4 checks no radio, leaving the
        // scroll views as the layout defines them.
        int currentSelection = PrefsHelper.getInt("radio",1);
        switch (currentSelection){
            case 1:
                allTimeRadio.setChecked(true);
                break;
            case 2:
                dailyRadio.setChecked(true);
                break;

            case 3:
                weeklyRadio.setChecked(true);
                break;

            case 4:
                monthlyRadio.setChecked(true);
                break;
        }

        // The fetcher reports through resultHandler, which writes into the table fields assigned
        // above.
        final String uid = PrefsHelper.getString("UID", "1");
        final LeaderboardFetcher leaderboardFetcher = new LeaderboardFetcher(uid, resultHandler);
        leaderboardFetcher.fetch();
        setUpAds();
    }

    @Override
    public void onDestroy() {
        // Destroys whichever banners exist, then drops queued handler messages so a pending result
        // is not dispatched to this finished activity; any error from the removal is ignored.
        if(admobBanner!=null)
            admobBanner.destroy();
        if(smaatoBanner!=null)
            smaatoBanner.destroy();
        if(resultHandler!=null) {
            try {
                resultHandler.removeCallbacksAndMessages(null);
            }catch (Exception ex){

            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the AdMob banner while the screen is in the background; the call is skipped when
        // no AdMob banner was created.
        if(admobBanner!=null)
            admobBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes the AdMob banner paused in onPause, again only if one exists.
        if(admobBanner!=null)
            admobBanner.resume();
        super.onResume();
    }
}
