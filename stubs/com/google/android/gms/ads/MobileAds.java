// Stand-in for the Google Mobile Ads SDK class MobileAds: initialization starts no ad services.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // No ad services to start.
    }
}
