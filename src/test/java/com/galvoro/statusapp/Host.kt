/*
 * All tests in a run share this state: one paused executor that receives AsyncTask work, the
 * shadowed external storage root and the installed packages. prepare resets the app's folders,
 * selections and ad flags and routes AsyncTask work into the paused executor. settle later drains
 * that executor together with the main looper, and onRealThreads lifts the routing for a single
 * action. The remaining helpers use reflection to fire listeners that touch input or an ad network
 * would fire. They also start activities from the intents the app records.
 */
package com.galvoro.statusapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvoro.statusapp.images.VideoAdManager
import com.galvoro.statusapp.images.loaded
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.util.concurrent.PausedExecutorService
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.time.Duration

/**
 * Does the host's part for the tests and StartApp: the installed packages, the granted
 * permissions, the status files, the background work and the main looper.
 */
object Host {
    /**
     * AsyncTask work queued here waits until settle runs it, so tests decide when background
     * results reach the main thread.
     */
    val background = PausedExecutorService()

    fun app() = RuntimeEnvironment.getApplication()

    /**
     * Empties the app's folders and marks the given packages installed. StatusFiles keeps the
     * external storage folder of the first test, so each test is given that folder again.
     */
    fun prepare(vararg packages: String, grant: Boolean = true) {
        // Set again on every prepare, so each test begins with AsyncTask work held here.
        ShadowPausedAsyncTask.overrideExecutor(background)
        ShadowEnvironment.setExternalStorageDirectory(File(StatusFiles.statusAppDir).parentFile!!.toPath())
        val app = RuntimeEnvironment.getApplication()
        for (name in packages) shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        // Passing grant = false leaves all six permissions ungranted.
        if (grant) shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET, Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE
        )
        // The app's own folder is deleted with its contents and not recreated, so saved images and
        // videos start absent. Both status folders are recreated empty.
        for (dir in listOf(StatusFiles.whatsAppStatusDir, StatusFiles.businessStatusDir, StatusFiles.statusAppDir)) {
            File(dir).deleteRecursively()
        }
        File(StatusFiles.whatsAppStatusDir).mkdirs()
        File(StatusFiles.businessStatusDir).mkdirs()
        // Selections and ad flags are process-wide and would otherwise carry over from an earlier
        // test.
        StatusFiles.selectedImages.clear()
        StatusFiles.selectedVideos.clear()
        loaded = false
        VideoAdManager.adLoaded = false
    }

    /** Writes a status file; an .mp4 and its saved copy get a duration from the media metadata shadow. */
    fun status(dir: String, name: String, modified: Long, durationMs: Long = 75000): File {
        val file = File(dir, name)
        file.parentFile!!.mkdirs()
        file.writeBytes(name.toByteArray())
        // Tests rely on this time for order; the grid lists a file at 3000 ms before one at 1000
        // ms.
        file.setLastModified(modified)
        if (name.endsWith(".mp4")) {
            addDuration(file, durationMs)
            // Metadata is keyed by path. The copy the app saves as SAV_ plus the formatted time
            // therefore gets the duration in advance, and a saved copy under any other name would
            // have none.
            addDuration(File(StatusFiles.savedVideosDir, "SAV_" + StatusFiles.formatFileTime(modified) + ".mp4"), durationMs)
        }
        return file
    }

    fun addDuration(file: File, durationMs: Long) {
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs.toString())
    }

    /** Runs the background tasks and the main looper until neither has work left. */
    fun settle() {
        // Runs at most 20 rounds. Each round advances the looper 300 ms and then runs the queued
        // tasks. It returns once a round runs no task and the looper, idled again, queues none.
        // Work that keeps requeuing itself simply ends after the 20th round.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            if (background.runAll() == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                if (!background.hasQueuedTasks()) return
            }
        }
    }

    /**
     * Runs the action with AsyncTask on its own threads, as on a device, then runs the main looper
     * until the condition holds, for ten seconds at most, and tells whether it held.
     */
    fun onRealThreads(action: () -> Unit, condition: () -> Boolean): Boolean {
        // A null override lets AsyncTask use its own threads. The finally restores the paused
        // executor even if the action or the wait throws.
        ShadowPausedAsyncTask.overrideExecutor(null)
        try {
            action()
            val end = System.currentTimeMillis() + 10000
            // The looper advances in 50 ms steps with a 20 ms real sleep, so results posted from
            // other threads get handled. The last check decides the result, even after a timeout.
            while (!condition() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }
            return condition()
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(background)
        }
    }

    /** Delivers native ads with no assets to a loader's listener, as an ad network with fill would. */
    fun deliverAds(loader: AdLoader, count: Int) {
        // getDeclaredField throws NoSuchFieldException if AdLoader has no field of this name.
        val field = AdLoader::class.java.getDeclaredField("loadedListener").apply { isAccessible = true }
        repeat(count) {
            (field.get(loader) as UnifiedNativeAd.OnUnifiedNativeAdLoadedListener).onUnifiedNativeAdLoaded(object : UnifiedNativeAd() {
                override fun getHeadline(): String? = null
                override fun getBody(): String? = null
                override fun getCallToAction(): String? = null
                override fun getPrice(): String? = null
                override fun getStore(): String? = null
                override fun getAdvertiser(): String? = null
                override fun getIcon(): NativeAd.Image? = null
                override fun getStarRating(): Double? = null
                override fun getMediaContent(): MediaContent? = null
                override fun destroy() {}
            })
        }
    }

    /** Draws the frames of a drawer's slide, which the renderer would do. */
    fun slide(drawer: DrawerLayout) {
        // 40 frames of 16 ms cover 640 ms of looper time.
        repeat(40) {
            drawer.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    /** Answers Yes in the latest dialog. */
    fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The cast expects the latest dialog to be an androidx AlertDialog. The settle then lets
        // the confirmed work finish.
        settle()
    }

    /** Pulls a SwipeRefreshLayout down far enough to refresh. */
    fun pull(refresh: SwipeRefreshLayout) {
        // Calls the listener straight from SwipeRefreshLayout's private mListener instead of
        // simulating a drag.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
    }

    /** Starts SplashActivity as the launcher does and returns the activity it opens. */
    fun launch(): Activity {
        // setup takes the splash activity through create, start and resume. settle then lets it
        // start the next activity, whose intent is read from the splash shadow.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle()
        return start(shadowOf(splash).nextStartedActivity).get()
    }

    /** Starts the activity of an intent that the app sent, as the system would. */
    fun start(intent: Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        settle()
        return controller
    }
}
