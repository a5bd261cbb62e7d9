/*
 * Provides two UI helpers for the images screen. One switches the tab bar and pager between normal
 * browsing and a mode where swiping and tab taps are off. The other fills a native ad layout from
 * the ad's assets. It also holds two top-level values shared across the package: a loaded flag and
 * the AdLoader for the images list. populateNativeAdView expects the ad layout to contain each
 * listed id with the widget type it is cast to.
 */
package com.galvoro.statusapp.images

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.tabs.TabLayout
import com.galvoro.statusapp.R

/**
 * A process-wide top-level flag that Java callers read through isLoaded(). Nothing here sets it,
 * and the test host resets it to false before each test.
 */
@get:JvmName("isLoaded")
var loaded = false;
/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var imagesRvAdLoader: AdLoader

/**
 * Turning it off hides the tabs, removes the pager's bottom margin and blocks both swiping and tab
 * taps; turning it on undoes each step. Every step sets a value rather than toggling it, so
 * calling twice with the same flag changes nothing further.
 */
fun setPagerAndTabsEnabled(context: Context, tabLayout: TabLayout, viewPager: ViewPager2, enabled: Boolean) {
    viewPager.isUserInputEnabled = enabled
    // The value is in dp and is converted to pixels below. At density 2.0, 52 dp becomes 104 px.
    val tabLayoutMargin = 52
    // The cast throws ClassCastException unless the pager's parent supplies MarginLayoutParams.
    // The same object is edited in both branches and then reassigned.
    val layoutParams: ViewGroup.MarginLayoutParams = viewPager.layoutParams as ViewGroup.MarginLayoutParams
    if (enabled) {
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            tabLayoutMargin.toFloat(), context.resources.displayMetrics).toInt()
        tabLayout.visibility = View.VISIBLE
        // The bottom margin is reserved only while the tabs are shown. Hiding the tabs gives that
        // space back to the pager.
        layoutParams.setMargins(0, 0, 0, margin)
    } else {
        tabLayout.visibility = View.GONE
        layoutParams.setMargins(0, 0, 0, 0)
    }
    // The params are assigned back so the pager lays out again with the new margin.
    viewPager.layoutParams = layoutParams

    // This assumes the first child of the TabLayout is a LinearLayout holding one child per tab.
    // Any other layout makes this cast throw.
    val slidingTabStrip: LinearLayout = tabLayout.getChildAt(0) as LinearLayout

    slidingTabStrip.isEnabled = enabled
    val tabCount: Int = tabLayout.tabCount

    // Disabling the strip does not disable its children, so each tab view has its own click flag
    // switched.
    for (i in 0 until tabCount) {
        slidingTabStrip.getChildAt(i).isClickable = enabled   //enable or disable tab click
    }
}



fun populateNativeAdView(context: Context, nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
    // Set the ad asset views.
    adView.headlineView = adView.findViewById(R.id.ad_headline)
    adView.bodyView = adView.findViewById(R.id.ad_body)
    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
    adView.iconView = adView.findViewById(R.id.ad_icon)
    adView.priceView = adView.findViewById(R.id.ad_price)
    adView.starRatingView = adView.findViewById(R.id.ad_rating)
    adView.storeView = adView.findViewById(R.id.ad_store)
    adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

    // A null asset hides its view. Otherwise the view must be the widget type it is cast to, or a
    // ClassCastException is thrown.
    if(nativeAd.headline == null) {
        adView.headlineView.visibility = View.GONE
    } else {
        (adView.headlineView as TextView).text = nativeAd.headline
    }



    if (nativeAd.body == null) {
        adView.bodyView.visibility = View.GONE
    } else {
        (adView.bodyView as TextView).text = nativeAd.body
    }

    if (nativeAd.callToAction == null) {
        adView.callToActionView.visibility = View.GONE
    } else {
        (adView.callToActionView as Button).text = nativeAd.callToAction
    }


    if (nativeAd.price == null) {
        adView.priceView.visibility = View.GONE
    } else {
        (adView.priceView as TextView).text = nativeAd.price
    }

    if (nativeAd.store == null) {
        adView.storeView.visibility = View.GONE
    } else {
        (adView.storeView as TextView).text = nativeAd.store
    }

    if (nativeAd.advertiser == null) {
        adView.advertiserView.visibility = View.GONE
    } else {
        (adView.advertiserView as TextView).text = nativeAd.advertiser
    }


    // Glide loads the icon from the ad's own drawable, tied to the context passed in.
    if (nativeAd.icon == null) {
        adView.iconView.visibility = View.GONE
    } else {
        // Load the icon with a cross fade and rounded corners
        val iconRequest = Glide.with(context).load(nativeAd.icon.drawable)
        iconRequest.transition(DrawableTransitionOptions.withCrossFade())
        // Glide's RoundedCorners takes its radius in pixels, not dp, so the 10 px corners look
        // smaller on denser screens.
        iconRequest.centerCrop().transform(CenterCrop(), RoundedCorners(10)).into(adView.iconView as ImageView)
    }

    if (nativeAd.starRating == null) {
        adView.starRatingView.visibility = View.GONE
    } else {
        (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
    }

    // Registers the populated view with this native ad.
    adView.setNativeAd(nativeAd)
}
