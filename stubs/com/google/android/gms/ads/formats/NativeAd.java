// Stand-in for the Google Mobile Ads SDK class NativeAd: only holds the nested Image type used for ad icons.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
