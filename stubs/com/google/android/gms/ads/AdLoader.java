// Stand-in for the Google Mobile Ads SDK class AdLoader: loads no native ads, as an ad network with no fill would.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final AdListener adListener;
    /** Never called here; held as a network with fill would hold it, so a test can deliver ads. */
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;

    private AdLoader(AdListener adListener, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener) {
        this.adListener = adListener;
        this.loadedListener = loadedListener;
    }

    /** Requests one ad; none is delivered and the listener, if any, is told there was no fill. */
    public void loadAd(AdRequest adRequest) {
        NoFill.report(adListener);
    }

    /** Requests several ads; none is delivered and the listener, if any, is told there was no fill. */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        NoFill.report(adListener);
    }

    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** Handed to the loader: with no fill, this listener is never called. */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            // The context, ad unit id and native ad options are dropped here, while the SDK uses
            // them to build its request.
            return new AdLoader(adListener, loadedListener);
        }
    }
}
