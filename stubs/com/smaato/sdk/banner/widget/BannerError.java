// Stand-in for Smaato's BannerError: only named in EventListener.onAdFailedToLoad, which the
// stand-in BannerView never calls.
package com.smaato.sdk.banner.widget;

public enum BannerError {
}
