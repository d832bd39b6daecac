/*
 * Binds a shared list of SkuDetails to rows. Each row shows text from the details, a date one
 * period from now and, when a past purchase matches, whether its cached expiry has passed.
 * submitPurchases indexes history records by e() and passes them, the message handler and the
 * cachedSubscriptions map to a PurchaseExpiryUpdater. Messages 1 and 2 on that handler set the
 * ENABLEADS preference, notify the AdsToggleListener and rebind every row. Tapping a row's option
 * or picture opens a menu whose subscribe item reaches the OnSubscribeListener only while
 * ENABLEADS is true.
 */
package com.ZenveLix.Game2048.subscription;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenveLix.Game2048.AppContext;
import com.ZenveLix.Game2048.PrefsHelper;
import com.ZenveLix.Game2048.R;
import com.ZenveLix.Game2048.subscription.purchase.PurchaseExpiryUpdater;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import es.dmoral.toasty.Toasty;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * [RecyclerView.Adapter] that can display a subscription
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so items the caller adds show up after the
     * next notifyDataSetChanged.
     */
    private final List<SkuDetails> skuDetails;
    private final OnSubscribeListener listener;
    private Context context;

    private List<PurchaseHistoryRecord> purchaseHistory = null;
    /**
     * Entries from earlier submitPurchases calls stay, and a record whose key is already present
     * replaces the older one.
     */
    private HashMap<String, PurchaseHistoryRecord> purchasesByToken = new HashMap<>();

    AdsToggleListener callback;
    /**
     * Passed to each PurchaseExpiryUpdater and read in onBindViewHolder by a history record's c();
     * with no entry the row's active label is hidden.
     */
    HashMap<String, CachedSubscription> cachedSubscriptions = new HashMap<>();
    /**
     * The no-argument Handler runs messages on the Looper of the thread that builds the adapter.
     * Because dispatchMessage is overridden, the branches below run after the normal handling of
     * every message.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            //1 re-enables ads, 2 disables them
            if (msg.what == 1) {
                try {
                    PrefsHelper.putBoolean("ENABLEADS", true);
                    callback.onAdsEnabled();
                } catch (Exception e) {

                }
            } else if (msg.what == 2) {
                PrefsHelper.putBoolean("ENABLEADS", false);
                callback.onAdsDisabled();
            }
            // Runs for every message whatever its what value, so all rows are rebound against the
            // current cachedSubscriptions contents.
            SubscriptionAdapter.this.notifyDataSetChanged();
        }
    };

    public SubscriptionAdapter(Context context, List<SkuDetails> mValues, OnSubscribeListener subscribeListener, AdsToggleListener adsListener) {
        skuDetails = mValues;
        listener = subscribeListener;
        this.context = context;
        this.callback = adsListener;
    }

    private void showOptionsMenu(View view, final SkuDetails details) {
        PopupMenu menu = new PopupMenu(context, view);

        menu.getMenuInflater().inflate(R.menu.option_subscribe, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.subscribe) {
                    // ENABLEADS counts as true when unset. After handler message 2 sets it false,
                    // a new subscribe tap only shows the error toast.
                    if (PrefsHelper.getBoolean("ENABLEADS", true) == true) {
                        listener.onSubscribe(details);
                    } else {
                        Toasty.error(context, context.getString(R.string.aktif_abone_var), Toast.LENGTH_LONG).show();

                    }
                }
                // Returning true marks every item click as handled, not only subscribe.
                return true;
            }

        });
        menu.show();

    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_subscription, parent, false);
        return new SubscriptionViewHolder(view);
    }

    /**
     * Each call starts a new PurchaseExpiryUpdater over the given list, sharing this adapter's
     * handler and cache. An empty list adds no keys but still starts an updater.
     */
    public void submitPurchases(List<PurchaseHistoryRecord> purchases) {
        this.purchaseHistory = purchases;

        for (PurchaseHistoryRecord purchase : this.purchaseHistory) {
            purchasesByToken.put(purchase.e(), purchase);
        }
        PurchaseExpiryUpdater updater = new PurchaseExpiryUpdater(purchases, this.handler, cachedSubscriptions);

        updater.startCheck();
    }


    @Override
    public int getItemCount() {
        return skuDetails.size();
    }

    @Override
    public void onBindViewHolder(final SubscriptionViewHolder holder, int position) {
        // Stored on the holder so the click listeners below open the menu for whichever item this
        // holder currently shows.
        holder.skuDetails = skuDetails.get(position);
        holder.nameView.setText(skuDetails.get(position).g());
        holder.descriptionView.setText(skuDetails.get(position).a());
        Calendar calendar = Calendar.getInstance();

        // Only the four listed values move the calendar. For example "P3M" sets it three months
        // after now, while any other value leaves it at the bind time.
        switch (skuDetails.get(position).f()) {
            case "P1M":
                calendar.add(Calendar.MONTH, 1);
                break;
            case "P3M":
                calendar.add(Calendar.MONTH, 3);
                break;
            case "P6M":
                calendar.add(Calendar.MONTH, 6);
                break;
            case "P1Y":
                calendar.add(Calendar.YEAR, 1);
                break;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");


        // A row matches a past purchase when its e() equals a history record's e().
        PurchaseHistoryRecord record = purchasesByToken.get(skuDetails.get(position).e());
        long current = Calendar.getInstance().getTimeInMillis();
        //Check if it was subscribed in the past
        if (record != null) {
            holder.activeView.setVisibility(View.VISIBLE);
            CachedSubscription subscription = cachedSubscriptions.get(record.c());
            // Only an expiry strictly earlier than now counts as expired. An expiry 1000 ms before
            // current takes this red branch, while one equal to current falls to the green branch.
            if (subscription != null && subscription.getExpiryTime() < current) {
                long expiry = subscription.getExpiryTime();

                holder.activeView.setText(String.format("%s -%s", AppContext.appContext.getResources().getString(R.string.uyelik_expired), sdf.format(expiry)));
                holder.activeView.setTextColor(AppContext.appContext.getResources().getColor(R.color.watermelon_red));
            } else if (subscription != null) {
                long expiry = subscription.getExpiryTime();

                holder.activeView.setText(String.format("%s - %s", AppContext.appContext.getResources().getString(R.string.uyelik_active), sdf.format(expiry)));
                holder.activeView.setTextColor(AppContext.appContext.getResources().getColor(R.color.tablegreen));

            } else {
                holder.activeView.setVisibility(View.GONE);
            }
        } else {
            holder.activeView.setVisibility(View.GONE);
        }
        // The date is formatted by sdf in the device's default time zone.
        holder.periodView.setText(String.format("%s - %s", skuDetails.get(position).f(), sdf.format(calendar.getTime())));
        holder.priceView.setText(String.format("%s %s", skuDetails.get(position).c(), skuDetails.get(position).d()));

        // New listeners are set on every bind, replacing the ones from the item this recycled
        // holder showed before.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu(view, holder.skuDetails);

            }
        });
        holder.picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsMenu(view, holder.skuDetails);
            }
        });

    }

    public interface OnSubscribeListener {
        void onSubscribe(SkuDetails details);
    }

    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameView;
        public final TextView priceView;
        public final ImageView picView;
        public final TextView descriptionView;
        public final ImageView optionButton;
        public final TextView periodView;
        public final TextView activeView;
        public SkuDetails skuDetails;

        public SubscriptionViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) view.findViewById(R.id.name);
            descriptionView = view.findViewById(R.id.description);
            periodView = view.findViewById(R.id.period);
            priceView = (TextView) view.findViewById(R.id.price);
            optionButton = view.findViewById(R.id.option);
            picView = view.findViewById(R.id.pic);
            activeView = view.findViewById(R.id.active);
        }

    }
}
