/*
 * Drives the launch path and MainActivity under Robolectric. Each test uses Host to install the
 * named packages and place status files, launches, and then checks four things: the shared
 * singletons StatusFiles and AppGlobals, the grids, drawer and tabs, back handling, and the
 * services or activities that were started. Assertions read those singletons right after the UI
 * action that should have changed them, so the order of the steps within a test matters.
 * Host.settle() sits between a click and any assertion on its result.
 */
package com.galvoro.statusapp

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The launch and the main screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Counts adapter rows of a grid, section headers included: one image under its New Statuses
     * header gives 2.
     */
    private fun MainActivity.gridSize(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun launchLoadsTheWhatsAppFolderAndOpensTheMainScreen() {
        // Only WhatsApp is installed, so its status folder becomes currentDir; one image and one
        // video are placed in it.
        Host.prepare("com.whatsapp")
        Host.status(StatusFiles.whatsAppStatusDir, "a.jpg", 1000)
        Host.status(StatusFiles.whatsAppStatusDir, "b.mp4", 2000)
        val main = Host.launch() as MainActivity

        assertEquals(StatusFiles.whatsAppStatusDir, StatusFiles.currentDir)
        assertNotNull(AppGlobals.settingsPreferences)
        assertNotNull(AppGlobals.videosDurationPreferences)
        assertTrue(File(StatusFiles.savedImagesDir).isDirectory && File(StatusFiles.savedVideosDir).isDirectory)
        // Files are split by extension: allImages holds only a.jpg and allVideos only b.mp4.
        assertEquals(listOf(File(StatusFiles.whatsAppStatusDir, "a.jpg").path), StatusFiles.allImages.items.map { it.file })
        assertEquals(1, StatusFiles.allVideos.items.size)
        // Two rows: the New Statuses header and a.jpg.
        assertEquals(2, main.gridSize(R.id.imagesgv))
        // Every notification setting starts off, so no service start is queued at launch.
        assertNull("no notification setting is on", shadowOf(main.application).peekNextStartedService())
    }

    @Test
    fun launchStartsTheServiceWhenANotificationSettingIsOn() {
        Host.prepare("com.whatsapp")
        // The flag is written before launch, under the preference file and key the launch reads,
        // so the service start depends only on stored settings.
        Host.app().getSharedPreferences("settingsSharedPreferences", 0).edit().putBoolean("notification_state", true).commit()
        Host.launch()
        // The service intent carries the startService action and one boolean extra per setting.
        val service = shadowOf(Host.app()).nextStartedService
        assertEquals("startService", service.action)
        assertTrue(service.getBooleanExtra("notificationState", false))
    }

    @Test
    fun deniedPermissionAsksAgainOrExits() {
        // With grant = false storage stays denied, so SplashActivity has to request it.
        Host.prepare("com.whatsapp", grant = false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // Answers every requested permission with -1 (Android's PERMISSION_DENIED), which brings
        // up the explanation dialog.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Storage Permission Required", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)

        // The positive button issues a fresh request, so the last requested permission is a
        // different object than before.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.settle()
        assertTrue("Grant asks again", request !== shadowOf(splash).lastRequestedPermission)
        // The negative button finishes the splash; draining every started activity shows
        // MainActivity was never launched.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Host.settle()
        assertTrue(splash.isFinishing)
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun withoutWhatsAppTheToastAndTheOverlayShow() {
        // With no package installed, a toast and the full-screen overlay take the place of the
        // grids.
        Host.prepare()
        val main = Host.launch()
        assertEquals("Whatsapp is not Installed!!", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, main.findViewById<FrameLayout>(R.id.whatsapp_not_exists_fl).visibility)
    }

    @Test
    fun withOnlyBusinessItsFolderIsUsedAndItsEntrySelected() {
        // Only the business app is installed, so its folder is used even though the WhatsApp
        // folder is the one used in the first test.
        Host.prepare("com.whatsapp.w4b")
        Host.status(StatusFiles.businessStatusDir, "b.jpg", 1000)
        val main = Host.launch()
        assertEquals(StatusFiles.businessStatusDir, StatusFiles.currentDir)
        assertEquals(1, StatusFiles.allImages.items.size)
        // The WhatsApp drawer entry is hidden and the business entry is drawn in colorAccent as
        // the selected one.
        assertEquals(View.GONE, main.findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).visibility)
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), main.findViewById<TextView>(R.id.drawer_business_tv).currentTextColor)
        assertEquals(View.GONE, main.findViewById<FrameLayout>(R.id.whatsapp_not_exists_fl).visibility)
    }

    @Test
    fun tabsSwitchPagesAndTintTheSelectedIcon() {
        Host.prepare("com.whatsapp")
        val main = Host.launch()
        val tabs = main.findViewById<TabLayout>(R.id.tabs_main)
        // Tabs are told apart by their tags, with images first.
        assertEquals(listOf("imagesTab", "videosTab"), (0..1).map { tabs.getTabAt(it)!!.tag })
        tabs.getTabAt(1)!!.view.performClick()
        Host.settle()
        assertEquals(1, main.findViewById<ViewPager2>(R.id.container).currentItem)
        // Each tab's custom icon is tinted with SRC_IN: colorAccent for the selected tab and
        // R.color.test for the other.
        fun tint(i: Int) = tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(R.id.tab_item_iv).colorFilter
        assertEquals(PorterDuffColorFilter(ContextCompat.getColor(main, R.color.colorAccent), PorterDuff.Mode.SRC_IN), tint(1))
        assertEquals(PorterDuffColorFilter(ContextCompat.getColor(main, R.color.test), PorterDuff.Mode.SRC_IN), tint(0))
    }

    @Test
    fun drawerSwitchesTheFolderAndOpensItsEntries() {
        // Both apps are installed. The two business images get different modification times so
        // that the newest-first order can be checked.
        Host.prepare("com.whatsapp", "com.whatsapp.w4b")
        Host.status(StatusFiles.whatsAppStatusDir, "w.jpg", 1000)
        Host.status(StatusFiles.businessStatusDir, "b1.jpg", 1000)
        Host.status(StatusFiles.businessStatusDir, "b2.jpg", 2000)
        val main = Host.launch() as MainActivity
        val drawer = main.findViewById<DrawerLayout>(R.id.root_view)
        val panel = main.findViewById<View>(R.id.main_drawer)
        main.findViewById<ImageButton>(R.id.main_drawer_but).performClick()
        Host.slide(drawer)
        assertTrue(drawer.isDrawerOpen(panel))

        // Picking an entry closes the drawer, switches currentDir and reloads the lists.
        main.findViewById<LinearLayout>(R.id.drawer_business_layout).performClick()
        Host.slide(drawer)
        Host.settle()
        assertFalse(drawer.isDrawerOpen(panel))
        assertEquals(StatusFiles.businessStatusDir, StatusFiles.currentDir)
        // b2 was modified at 2000 and b1 at 1000, so the newer one comes first.
        assertEquals(listOf("b2.jpg", "b1.jpg"), StatusFiles.allImages.items.map { File(it.file).name })
        // Three rows: the header plus two images.
        assertEquals(3, main.gridSize(R.id.imagesgv))
        // The entry that is no longer selected goes back to colorPrimaryText.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryText), main.findViewById<TextView>(R.id.drawer_whatsapp_tv).currentTextColor)

        main.findViewById<LinearLayout>(R.id.drawer_whatsapp_layout).performClick()
        Host.settle()
        assertEquals(listOf("w.jpg"), StatusFiles.allImages.items.map { File(it.file).name })
        assertEquals(ContextCompat.getColor(main, R.color.colorAccent), main.findViewById<TextView>(R.id.drawer_whatsapp_tv).currentTextColor)

        // Settings starts SettingsActivity, rate opens a market URI for the app's own package, and
        // share wraps a text intent in a chooser.
        main.findViewById<LinearLayout>(R.id.drawer_settings_layout).performClick()
        Host.settle()
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.findViewById<LinearLayout>(R.id.drawer_rate_layout).performClick()
        assertEquals("market://details?id=com.galvoro.statusapp", shadowOf(main).nextStartedActivity.dataString)
        main.findViewById<LinearLayout>(R.id.drawer_share_layout).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Try Status App"))
    }

    @Test
    fun backClosesTheDrawerThenAsksTwiceBeforeLeaving() {
        Host.prepare("com.whatsapp")
        val main = Host.launch()
        val drawer = main.findViewById<DrawerLayout>(R.id.root_view)
        main.findViewById<ImageButton>(R.id.main_drawer_but).performClick()
        Host.slide(drawer)
        // The first back press only closes the open drawer and leaves the activity running.
        main.onBackPressed()
        Host.slide(drawer)
        assertFalse(drawer.isDrawerOpen(main.findViewById<View>(R.id.main_drawer)))
        assertFalse(main.isFinishing)

        // With the drawer closed, one back press is not enough to leave; the second one finishes
        // the activity.
        main.onBackPressed()
        Host.settle()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theNotificationsIntentRefreshesBothGrids() {
        Host.prepare("com.whatsapp")
        // Goes through SplashActivity so that MainActivity is started by the intent the splash
        // really sends.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.settle()
        val controller = Host.start(shadowOf(splash).nextStartedActivity)
        val main = controller.get() as MainActivity
        Host.status(StatusFiles.whatsAppStatusDir, "new.jpg", 1000)
        Host.status(StatusFiles.whatsAppStatusDir, "new.mp4", 1000)
        // Files added after launch show up once the notification extra arrives through
        // onNewIntent. The image grid becomes the header plus new.jpg, and new.mp4 lands in
        // allVideos.
        controller.newIntent(Intent(main, MainActivity::class.java).putExtra("comingFromNotification", true))
        Host.settle()
        assertEquals(2, main.gridSize(R.id.imagesgv))
        assertEquals(1, StatusFiles.allVideos.items.size)

        Host.status(StatusFiles.whatsAppStatusDir, "newer.jpg", 2000)
        controller.destroy()
        // A new MainActivity created with the extra also reloads. newer.jpg (2000) sorts before
        // new.jpg (1000), which gives three rows.
        val fresh = Host.start(Intent(main, MainActivity::class.java).putExtra("comingFromNotification", true)).get() as MainActivity
        assertEquals(listOf("newer.jpg", "new.jpg"), StatusFiles.allImages.items.map { File(it.file).name })
        assertEquals(3, fresh.gridSize(R.id.imagesgv))

        // A new process, where nothing that the launch sets up exists yet.
        for (name in listOf("pagerFragmentAdapter", "allImages", "allVideos")) StatusFiles::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        AppGlobals.settingsPreferences = null
        AppGlobals.videosDurationPreferences = null
        // With the lists, adapter and preferences gone, the notification path rebuilds them and
        // shows the same three image rows and one video.
        val cold = Host.start(Intent(main, MainActivity::class.java).putExtra("comingFromNotification", true)).get() as MainActivity
        assertEquals(3, cold.gridSize(R.id.imagesgv))
        assertEquals(1, StatusFiles.allVideos.items.size)
    }
}
