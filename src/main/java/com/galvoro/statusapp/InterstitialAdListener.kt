/*
 * Reloads the shared interstitial ad whenever it is closed or the user leaves the app through it,
 * building a fresh request each time. A failed load only prints a line to standard output.
 */
package com.galvoro.statusapp

import com.galvoro.statusapp.StatusFiles.interstitialAd

class InterstitialAdListener: com.google.android.gms.ads.AdListener() {

    override fun onAdClosed() {
        super.onAdClosed()
        interstitialAd.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        super.onAdFailedToLoad(errorCode)
        print("Native Ad failed to load!!")
    }

    /**
     * Delegates to onAdClosed, so both callbacks call interstitialAd.loadAd with a freshly built argument.
     */
    override fun onAdLeftApplication() {
        super.onAdLeftApplication()
        onAdClosed()
    }

}
