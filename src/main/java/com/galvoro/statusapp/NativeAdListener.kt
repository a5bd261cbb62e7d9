package com.galvoro.statusapp

class NativeAdListener: com.google.android.gms.ads.b_2() {

    override fun f() {
        super.f()
        interstitialAd.c(com.google.android.gms.ads.d_2.a_2().d())
    }

    override fun g(errorCode: Int) {
        super.g(errorCode)
        print("Native Ad failed to load!!")
    }

    /**
     * Delegates to f, so both callbacks call interstitialAd.c with a freshly built argument.
     */
    override fun k() {
        super.k()
        f()
    }

}
