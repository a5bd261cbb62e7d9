// Stand-in for the Google Mobile Ads SDK class InterstitialAd: never loads an ad, as an ad network with no fill would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Nothing is loaded; the listener, if any, is told there was no fill. */
    public void loadAd(AdRequest adRequest) {
        NoFill.report(adListener);
    }

    /**
     * This is always false here, while the SDK returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
