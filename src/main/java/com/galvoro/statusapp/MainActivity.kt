/*
 * Main screen: a ViewPager2 with images and videos pages behind two custom-view tabs, a drawer
 * that switches the status source, opens settings, rating and sharing, and double-press back to
 * exit. State shared with the fragments lives in StatusFiles and AppGlobals: currentDir picks the
 * source folder, pagerFragmentAdapter holds the two fragments, and allImages and allVideos hold
 * the loaded collections. Drawer switches and notification intents post singleton Runnables on a
 * fragment's SwipeRefreshLayout, and those Runnables call reloadImages or refreshVideos.
 * handleIntent runs in onCreate before pagerFragmentAdapter is replaced, and it runs again from
 * onNewIntent.
 */
package com.galvoro.statusapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.galvoro.statusapp.AppGlobals.settingsPreferences
import com.galvoro.statusapp.AppGlobals.videosDurationPreferences
import com.galvoro.statusapp.StatusFiles.mainActivityDestroyed
import com.galvoro.statusapp.StatusFiles.allImages
import com.galvoro.statusapp.StatusFiles.allVideos
import com.galvoro.statusapp.StatusFiles.businessStatusDir
import com.galvoro.statusapp.StatusFiles.currentDir
import com.galvoro.statusapp.StatusFiles.interstitialAd
import com.galvoro.statusapp.StatusFiles.isNetworkConnected
import com.galvoro.statusapp.StatusFiles.isWhatsAppInstalled
import com.galvoro.statusapp.StatusFiles.isBusinessInstalled
import com.galvoro.statusapp.StatusFiles.selectionMode
import com.galvoro.statusapp.StatusFiles.pagerFragmentAdapter
import com.galvoro.statusapp.StatusFiles.whatsAppStatusDir
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class MainActivity : AppCompatActivity() {

    /**
     * Holds the most recent back-press Snackbar. It is lateinit, so reading isShown before the
     * first assignment throws; onBackPressed catches that, and the first press only shows the
     * Snackbar.
     */
    lateinit var sb: Snackbar

    /**
     * One instance per activity, so the object registered in onCreate is the same one unregistered
     * in onDestroy; unregistering a receiver that was never registered throws.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    /**
     * Acts only when the extras carry comingFromNotification set to true; a missing key reads as
     * false, and a null intent or null extras do nothing. The two preference globals are set
     * first. Each grid is then refreshed through a posted Runnable or, when that fails, its
     * collection is reloaded into StatusFiles.
     */
    fun handleIntent(intent: Intent?) {

        if (intent != null && intent.extras != null) {
            if (intent.extras!!.getBoolean("comingFromNotification", false)) {

                settingsPreferences = getSharedPreferences("settingsSharedPreferences", Context.MODE_PRIVATE)
                videosDurationPreferences = getSharedPreferences("videosDurationSharePreferences", Context.MODE_PRIVATE)

                // requireView throws while the fragment has no view, and the adapter throws in a new
                // process, where none is made yet. The catch then loads the collection itself, and
                // the grid is built from it, so each grid is refreshed exactly once.
                try {
                    // post queues ImagesGridRefresh on the main thread's message queue, so the
                    // reload runs after this method returns rather than inside it.
                    pagerFragmentAdapter.imagesFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).post(ImagesGridRefresh)
                } catch (ex: Exception) {
                    // The loaded collection replaces allImages outright; onCreate later reads its
                    // items when deciding whether to show the not-installed overlay.
                    allImages = StatusFiles.loadImageCollection()
                }

                try {
                    pagerFragmentAdapter.videosFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).post(VideosGridRefresh)
                } catch (ex: Exception) {
                    allVideos = StatusFiles.loadVideoCollection()
                }

            }
        }
    }

    /**
     * When the first DrawerLayout call on main_drawer returns true, back goes only to the drawer.
     * Otherwise the outcome depends on selectionMode.
     */
    override fun onBackPressed() {

        if (findViewById<DrawerLayout>(R.id.root_view).isDrawerOpen(findViewById<RelativeLayout>(R.id.main_drawer)))
            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))
        else {
            run {
                when (selectionMode) {
                    0 -> {
                        try {
                            // isShown is true only while the Snackbar from a previous press is
                            // still on screen. A second press within LENGTH_LONG therefore calls
                            // finishAffinity, which finishes this activity and the ones below it
                            // with the same affinity.
                            if (sb.isShown)
                                finishAffinity()
                        }
                        catch (ex: Exception) {}

                        // Any press outside selection mode that reaches here replaces sb with a new
                        // Snackbar. The next press is then checked against that one.
                        sb = Snackbar.make(findViewById<DrawerLayout>(R.id.root_view), getString(R.string.press_back_again), Snackbar.LENGTH_LONG)
                        sb.setAction("Action", null)
                        sb.show()
                    }
                    // Modes 1 and 2 reuse the selection back button's click handler, so back there
                    // follows that button's logic. Any other value falls back to the default
                    // behaviour.
                    1, 2 -> findViewById<ImageButton>(R.id.selection_backbut).performClick()
                    else -> super.onBackPressed()
                }
            }
        }
    }

    /**
     * Order matters here. The mediator's attach creates the tabs from the pager adapter, so custom
     * views and tags can only be applied after it. getTabAt(0) and getTabAt(1) are non-null only
     * when the adapter has at least two pages.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        handleIntent(intent)

        com.google.android.gms.ads.MobileAds.initialize(applicationContext)
        RequestConfiguration.Builder().setTestDeviceIds(listOf("YOUR_TEST_DEVICE_ID"))

        // The toast shows if isWhatsAppInstalled is false. The overlay shows only if allImages and
        // allVideos are both empty.
        if (!isWhatsAppInstalled) {
            Toast.makeText(this, "Whatsapp is not Installed!!", Toast.LENGTH_LONG).show()
            // Example: with WhatsApp missing and both collections empty, the toast and the
            // full-screen overlay both show; if either collection has any items, only the toast
            // does.
            if (allImages.items.isEmpty() && allVideos.items.isEmpty()) {
                findViewById<FrameLayout>(R.id.whatsapp_not_exists_fl).visibility = View.VISIBLE
            }
        }
        findViewById<ImageButton>(R.id.selection_spinner_open_but).setOnClickListener { findViewById<Spinner>(R.id.selection_spinner).performClick() }

        //Initialize The ViewPager2 Adapter
        pagerFragmentAdapter = MainPagerAdapter(this)
        // The new adapter replaces the global, so later refresh Runnables and the drawer handlers
        // reach the fragments this adapter creates.
        findViewById<ViewPager2>(R.id.container).adapter = pagerFragmentAdapter

        //Attach TabLayout with ViewPager2
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabs_main), findViewById<ViewPager2>(R.id.container), TabNameConfigurator).attach()

        //Using Custom Views For TabItems and Adding Tags to TabItems
        val imagesTabView = layoutInflater.inflate(R.layout.tab_item, null, false)
        imagesTabView.findViewById<ImageView>(R.id.tab_item_iv).setImageResource(R.drawable.picture)
        // Tab 0 starts in the accent colour and tab 1 in R.color.test, matching the colours the
        // listener below applies on select and unselect.
        imagesTabView.findViewById<ImageView>(R.id.tab_item_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        // The !! assumes attach already built this tab; with fewer pages getTabAt returns null and
        // this line throws.
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(0)!!.setCustomView(imagesTabView)
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(0)!!.setTag("imagesTab")
        val videosTabView = layoutInflater.inflate(R.layout.tab_item, null, false)
        videosTabView.findViewById<ImageView>(R.id.tab_item_iv).setImageResource(R.drawable.movie)
        videosTabView.findViewById<ImageView>(R.id.tab_item_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.test), PorterDuff.Mode.SRC_IN)
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)!!.setCustomView(videosTabView)
        findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)!!.setTag("videosTab")

        //Add OnTabSelectedListener to recolor the tab icons and switch to the fragment
        findViewById<TabLayout>(R.id.tabs_main).clearOnTabSelectedListeners()
        // clearOnTabSelectedListeners also removes the listener that attach added to move the
        // pager. onTabSelected therefore calls setCurrentItem itself; without that call, tapping a
        // tab would only recolour it.
        findViewById<TabLayout>(R.id.tabs_main).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Both tabs get custom views above, so customView!! holds for them; a null tab or
                // a tab without a custom view throws here.
                val view: View = tab!!.customView!!
                view.findViewById<ImageView>(R.id.tab_item_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.test), PorterDuff.Mode.SRC_IN)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                val view: View = tab.customView!!
                view.findViewById<ImageView>(R.id.tab_item_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
                findViewById<ViewPager2>(R.id.container).setCurrentItem(tab.position)
            }
        })

        // Registered at runtime for the connectivity-change action; the matching
        // unregisterReceiver is in onDestroy.
        registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        // Hamburger button opens or closes the drawer

        findViewById<ImageButton>(R.id.main_drawer_but).setOnClickListener {
            // Same open check as onBackPressed: closes the drawer when it is open, otherwise opens
            // it.
            if (findViewById<DrawerLayout>(R.id.root_view).isDrawerOpen(findViewById<RelativeLayout>(R.id.main_drawer)))
                findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))
            else
                findViewById<DrawerLayout>(R.id.root_view).openDrawer(findViewById<RelativeLayout>(R.id.main_drawer))
        }


        // Only one drawer entry can be hidden. With isBusinessInstalled, not isWhatsAppInstalled,
        // the business entry is the only source left and is shown as selected.
        if (!isBusinessInstalled)
            // Example: with neither app installed, only the business entry is hidden, and the
            // WhatsApp entry stays with its default look.
            findViewById<LinearLayout>(R.id.drawer_business_layout).visibility = View.GONE
        else if (!isWhatsAppInstalled) {
            findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.drawer_business_layout).setBackgroundResource(R.drawable.selected_drawer_item_background)
            findViewById<TextView>(R.id.drawer_business_tv).setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<ImageView>(R.id.drawer_business_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        }

        // Selecting WhatsApp closes the drawer at once and runs the switch 250 ms later on the
        // main thread. The currentDir check makes a tap on the source that is already selected do
        // nothing.
        findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).setOnClickListener {

            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))

            Handler().postDelayed(object : Runnable {
                override fun run() {

                    if (currentDir != whatsAppStatusDir) {
                        pagerFragmentAdapter.imagesFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isRefreshing = true
                        try {
                            // The videos page may have no view yet; a failure here is ignored and
                            // the switch still goes ahead.
                            pagerFragmentAdapter.videosFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isRefreshing = true
                        }
                        catch (e: Exception) {}
                        // currentDir is set before the refresh Runnables are posted, so it already
                        // holds the new folder when they run.
                        currentDir = whatsAppStatusDir
                        findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).setBackgroundResource(R.drawable.selected_drawer_item_background)
                        findViewById<TextView>(R.id.drawer_whatsapp_tv).setTextColor(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                        findViewById<ImageView>(R.id.drawer_whatsapp_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

                        // Resolving selectableItemBackground gives the theme's default item
                        // background, which returns the business entry to its unselected look.
                        var typedValue: TypedValue = TypedValue()
                        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                        findViewById<LinearLayout>(R.id.drawer_business_layout).setBackgroundResource(typedValue.resourceId)
                        findViewById<TextView>(R.id.drawer_business_tv).setTextColor(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryText))
                        findViewById<ImageView>(R.id.drawer_business_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryText), PorterDuff.Mode.SRC_IN)

                        pagerFragmentAdapter.imagesFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).post(WhatsappImagesRefresh)
                        try {
                            // If the videos fragment has no view, refreshIfChanged is called on it
                            // directly instead of posting a refresh.
                            pagerFragmentAdapter.videosFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).post(WhatsappVideosRefresh)
                        }catch (ex: Exception) {
                            pagerFragmentAdapter.videosFragment.refreshIfChanged()
                        }
                    }
                }
            }, 250)
        }

        findViewById<LinearLayout>(R.id.drawer_business_layout).setOnClickListener {


            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))

            Handler().postDelayed(object : Runnable {
                override fun run() {

                    // Mirror of the WhatsApp handler with the roles swapped: it selects
                    // businessStatusDir, highlights the business entry and resets the WhatsApp
                    // entry.
                    if (currentDir != businessStatusDir) {
                        pagerFragmentAdapter.imagesFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isRefreshing = true
                        try {
                            pagerFragmentAdapter.videosFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isRefreshing = true
                        }
                        catch (e: Exception) {}
                        currentDir = businessStatusDir
                        findViewById<LinearLayout>(R.id.drawer_business_layout).setBackgroundResource(R.drawable.selected_drawer_item_background)
                        findViewById<TextView>(R.id.drawer_business_tv).setTextColor(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorAccent))
                        findViewById<ImageView>(R.id.drawer_business_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorAccent), PorterDuff.Mode.SRC_IN)

                        var typedValue: TypedValue = TypedValue()
                        theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                        findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).setBackgroundResource(typedValue.resourceId)
                        findViewById<TextView>(R.id.drawer_whatsapp_tv).setTextColor(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryText))
                        findViewById<ImageView>(R.id.drawer_whatsapp_iv).setColorFilter(androidx.core.content.ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryText), PorterDuff.Mode.SRC_IN)

                        pagerFragmentAdapter.imagesFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).post(BusinessImagesRefresh)
                        try {
                            pagerFragmentAdapter.videosFragment.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).post(BusinessVideosRefresh)
                        }catch (ex: Exception) {
                            pagerFragmentAdapter.videosFragment.refreshIfChanged()
                        }
                    }
                }
            }, 250)

        }

        findViewById<LinearLayout>(R.id.drawer_settings_layout).setOnClickListener {

            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))

            // The settings activity starts 250 ms after the drawer begins closing.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                }
            }, 250)

        }

        findViewById<LinearLayout>(R.id.drawer_rate_layout).setOnClickListener {
            // The market scheme opens the store listing for this app's package. If no app handles
            // it, ActivityNotFoundException is caught and only logged, and the drawer still
            // closes.
            val uri: Uri = Uri.parse("market://details?id=${packageName}")
            val goToMarket: Intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            }
            catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))
        }

        findViewById<LinearLayout>(R.id.drawer_share_layout).setOnClickListener {
            try {
                // Any failure while building or starting the share chooser is caught and logged;
                // the drawer closes either way.
                val shareIntent: Intent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Status App")
                val shareText: String = "Try Status App\n"+
                        "Simply save & share Whatsapp statuses\n\n" +
                        "https://play.google.com/store/apps/details?id=com.galvoro.statusapp\n"
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareText)
                startActivity(Intent.createChooser(shareIntent, "Share with"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            findViewById<DrawerLayout>(R.id.root_view).closeDrawer(findViewById<RelativeLayout>(R.id.main_drawer))
        }

        // A new interstitial is created on every onCreate. Its first loadAd happens only when
        // the network is connected; later calls come from InterstitialAdListener.
        interstitialAd = com.google.android.gms.ads.InterstitialAd(this)
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID")
        interstitialAd.setAdListener(InterstitialAdListener())

        if (isNetworkConnected(this))
            interstitialAd.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())

    }

    /**
     * Pairs with registerReceiver in onCreate, then sets mainActivityDestroyed, which only
     * onResume sets back to false.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(connectivityReceiver)
        mainActivityDestroyed = true
    }

    /**
     * Handles intents delivered to an instance that is already running. handleIntent reads the
     * intent passed in, since getIntent still returns the starting intent unless setIntent is
     * called.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleIntent(intent)

    }

    override fun onResume() {
        super.onResume()
        // mainActivityDestroyed is false while resumed and true after destroy.
        mainActivityDestroyed = false
    }

}
