// Stand-in for Google Play Billing's SkuDetails: one product of the stand-in's product list.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String title;
    private final String description;
    private final String price;
    private final String currency;
    private final String period;

    SkuDetails(String sku, String type, String title, String description, String price,
               String currency, String period) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.period = period;
    }

    String type() {
        return type;
    }

    /** Description. */
    public String a() {
        return description;
    }

    /** Price text. */
    public String c() {
        return price;
    }

    /** Currency code. */
    public String d() {
        return currency;
    }

    /** SKU id. */
    public String e() {
        return sku;
    }

    /** Subscription period in ISO 8601 form, e.g. "P1M" or "P1Y". */
    public String f() {
        return period;
    }

    /** Title. */
    public String g() {
        return title;
    }
}
