/*
 * Checks the rules beneath the screens. These cover where list sections begin, how status copies
 * are saved and when they fail, how video durations are stored and formatted, and when the status
 * service may start or stop. The last test checks how often a ready interstitial is shown. Most
 * tests call StatusFiles and ServiceController directly, while Host prepares the folders and the
 * application.
 */
package com.galvoro.statusapp

import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The rules the app rests on: section starts, copies, durations, service and interstitial rules. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun sectionsStartAfterTheNewStatusesHeader() {
        // Section indexes are the grid positions of the headers, or -1 when a section is empty.
        // With three new images the saved header sits at 1 + 3 = 4, while items holds only the
        // five files.
        fun image(name: String) = ImageItem(name, false, false)
        fun video(name: String) = VideoItem(name, false, false, "00:01")
        val both = StatusImageList(arrayListOf(image("a"), image("b"), image("c")), arrayListOf(image("d"), image("e")))
        assertEquals(listOf(0, 4, 5), listOf(both.newStartIndex, both.savedStartIndex, both.items.size))
        // With no new statuses, the saved header moves to position 0.
        val savedOnly = StatusImageList(arrayListOf(), arrayListOf(image("d")))
        assertEquals(listOf(-1, 0), listOf(savedOnly.newStartIndex, savedOnly.savedStartIndex))
        val newOnly = VideoCollection(arrayListOf(video("a")), arrayListOf())
        assertEquals(listOf(0, -1), listOf(newOnly.newIndex, newOnly.savedIndex))
        // Video items keep new before saved, and two new videos put the saved header at 1 + 2 = 3.
        val videos = VideoCollection(arrayListOf(video("a"), video("b")), arrayListOf(video("c")))
        assertEquals(listOf("a", "b", "c"), videos.items.map { it.file })
        assertEquals(3, videos.savedIndex)
    }

    @Test
    fun copiesAreNeverOverwrittenAndFailuresKeepNothing() {
        Host.prepare()
        val source = Host.status(StatusFiles.whatsAppStatusDir, "s.jpg", 1000)
        // The result codes, as the assertions read them, are 1 for failure, 0 for copied and 2 for
        // already saved. Without the saved folder the copy fails.
        assertEquals("no saved images folder yet", 1, StatusFiles.saveImageCopy(source.path))
        File(StatusFiles.savedImagesDir).mkdirs()
        assertEquals(0, StatusFiles.saveImageCopy(source.path))
        // Saving the same source a second time is refused instead of overwriting the copy.
        assertEquals(2, StatusFiles.saveImageCopy(source.path))
        assertEquals("a source that is gone", 1, StatusFiles.saveImageCopy(File(StatusFiles.whatsAppStatusDir, "gone.jpg").path))
        // A source that cannot be read also returns 1.
        assertEquals("a source whose read fails", 1, StatusFiles.copyFile(File("/proc/self/mem"), File(StatusFiles.savedImagesDir, "part.jpg")))
        // Only the first copy remains and it holds the source's text, so the failed copies left no
        // partial file behind.
        assertEquals("s.jpg", File(StatusFiles.savedImagesDir).listFiles()!!.single().readText())
    }

    @Test
    fun durationsRoundTripThroughThePreferences() {
        val preferences = Host.app().getSharedPreferences("videosDurationSharePreferences", 0)
        // An empty preference file parses to an empty map.
        assertEquals(emptyMap<String, String>(), StatusFiles.parseDurations(preferences))
        // Durations are stored as one path|duration line per video under the durations key.
        preferences.edit().putString("durations", "/a/b.mp4|01:15\n/c.mp4|01:02:05\n").commit()
        assertEquals(mapOf("/a/b.mp4" to "01:15", "/c.mp4" to "01:02:05"), StatusFiles.parseDurations(preferences))
        // Under an hour the format is mm:ss (3599000 ms gives 59:59); from an hour on it is
        // hh:mm:ss (36000000 ms gives 10:00:00).
        assertEquals(listOf("00:00", "59:59", "10:00:00"), listOf(0L, 3599000L, 36000000L).map { StatusFiles.formatDuration(it) })
    }

    @Test
    fun theServiceStopsOnlyWhenEverySettingIsOff() {
        Host.prepare("com.whatsapp")
        Host.launch()
        val app = shadowOf(Host.app())
        // While save-new-statuses is on, a stop request is ignored; once every setting is off, a
        // start request is ignored instead.
        AppGlobals.settingsPreferences.edit().putBoolean("notification_save_new_statuses_state", true).commit()
        ServiceController.stopStatusService(Host.app())
        assertEquals(null, app.peekNextStartedService())
        ServiceController.startStatusService(Host.app())
        assertEquals("startService", app.nextStartedService.action)
        AppGlobals.settingsPreferences.edit().putBoolean("notification_save_new_statuses_state", false).commit()
        ServiceController.startStatusService(Host.app())
        assertEquals(null, app.peekNextStartedService())
    }

    @Test
    fun aLoadedInterstitialShowsOnEverySecondBack() {
        var shown = 0
        StatusFiles.interstitialAd = object : InterstitialAd(Host.app()) {
            override fun isLoaded() = true
            override fun show() { shown++ }
        }
        // Five calls show the ad three times, on calls one, three and five.
        repeat(5) { StatusFiles.showInterstitialIfReady() }
        assertEquals(3, shown)
    }
}
