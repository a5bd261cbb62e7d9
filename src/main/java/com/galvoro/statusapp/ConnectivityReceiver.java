/*
 * Reacts to connectivity broadcasts. When StatusFiles reports a network, it requests up to five
 * native ads each for the image and video lists, but only for a list with none loaded yet. It also
 * requests the interstitial ad.
 */
package com.galvoro.statusapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.galvoro.statusapp.images.NativeAdUtilsKt;
import com.galvoro.statusapp.images.VideoAdManager;

/**
 * Receives Connectivity(Internet Connection) Changes
 * and Loads Ads
 */
@SuppressWarnings("ALL")
public final class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is loaded while offline. Each of the three loads below sits in its own try, so
        // an exception in one is printed and the next still runs.
        if (StatusFiles.isNetworkConnected(context)) {

            // Load RVs and Interstitials on Internet Connected
            try {
                if (!NativeAdUtilsKt.isLoaded()) {
                    NativeAdUtilsKt.getImagesRvAdLoader().loadAds(new AdRequest.Builder().build(), 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (!VideoAdManager.isAdLoaded()) {
                    VideoAdManager.getVideosRvAdLoader().loadAds(new AdRequest.Builder().build(), 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                StatusFiles.getInterstitialAd().loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
