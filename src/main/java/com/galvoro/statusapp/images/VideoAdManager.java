/*
 * Keeps one AdLoader and a loaded flag in static fields shared across the app. The flag starts
 * false, and getVideosRvAdLoader throws IllegalStateException until setVideosRvAdLoader has stored
 * a non-null loader.
 */
package com.galvoro.statusapp.images;

import com.google.android.gms.ads.AdLoader;

public final class VideoAdManager {
    public static boolean adLoaded;
    public static AdLoader videosRvAdLoader;

    public static final AdLoader getVideosRvAdLoader() {
        AdLoader adLoader = videosRvAdLoader;
        if (adLoader == null) {
            throw new IllegalStateException("lateinit property videosRvAdLoader has not been initialized");
        }

        return adLoader;
    }

    public static final boolean isAdLoaded() {
        return adLoaded;
    }

    public static final void setAdLoaded(boolean loaded) {
        adLoaded = loaded;
    }

    public static final void setVideosRvAdLoader(AdLoader adLoader) {
        videosRvAdLoader = adLoader;
    }
}
