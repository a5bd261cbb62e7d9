// Stand-in for the Google Mobile Ads SDK class AdView: a banner container that stays empty, as with an ad network with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No banner is served, so the view shows nothing. */
    public void loadAd(AdRequest adRequest) {
    }
}
