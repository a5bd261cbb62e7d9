/*
 * Drives the status service, its daily alarm and the app's broadcast receivers under Robolectric.
 * Each test starts the service only through the intents ServiceController sends, so it follows the
 * same path as the app. Every test calls Host.prepare first to reset the folders, static counters
 * and ad flags. It then writes settings to the shared preferences before the service reads them.
 * File events are mostly fed by calling the service's private FileObserver objects by hand.
 * Results are read from the notification and alarm manager shadows, the saved folders, the
 * service's static counters, the log and captured standard output.
 */
package com.galvoro.statusapp

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.FileObserver
import android.util.Log
import com.galvoro.statusapp.Services.MyFirebaseMessagingService
import com.galvoro.statusapp.Services.StatusAppService
import com.google.firebase.messaging.RemoteMessage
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
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeUnit

/** The status service, the auto-delete alarm and the receivers. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * A getter, so the shadow is looked up on each use rather than when the test object is built.
     */
    private val notifications get() = shadowOf(Host.app().getSystemService(NotificationManager::class.java))

    /** Sets the settings as the settings screen does and starts the service from the intent ServiceController sends. */
    private fun startService(vararg settings: String): StatusAppService {
        // The app is launched before any setting is written. commit stores the settings
        // synchronously, so they are in place before the service starts.
        Host.launch()
        val editor = AppGlobals.settingsPreferences.edit()
        for (setting in settings) editor.putBoolean(setting, true)
        editor.commit()
        ServiceController.startStatusService(Host.app())
        // Robolectric records the start request instead of running it. The test therefore builds
        // the service from that intent and runs create and one start command by hand.
        val intent = shadowOf(Host.app()).nextStartedService
        return Robolectric.buildService(StatusAppService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Reads a private field by name through reflection, so renaming the observer fields in
     * StatusAppService breaks these tests.
     */
    private fun observer(service: StatusAppService, field: String): FileObserver =
        StatusAppService::class.java.getDeclaredField(field).apply { isAccessible = true }.get(service) as FileObserver

    @Test
    fun newStatusesAreNotifiedSavedAndTheNotificationOpensTheApp() {
        Host.prepare("com.whatsapp", "com.whatsapp.w4b")
        Host.status(StatusFiles.whatsAppStatusDir, "s.jpg", 1000)
        Host.status(StatusFiles.whatsAppStatusDir, "s.mp4", 1000)
        Host.status(StatusFiles.businessStatusDir, "b.jpg", 1000)
        val service = startService("notification_state", "notification_save_new_statuses_state")
        // The foreground notification (5999) and the new-status notification (5998) use different
        // ids, so the new-status notification appears beside the foreground one.
        assertEquals(5999, shadowOf(service).lastForegroundNotificationId)
        val manager = Host.app().getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel("CheckNewStatusesService_NOTIFICATION_Channel_ID"))
        assertNotNull(manager.getNotificationChannel("STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID"))

        val statuses = observer(service, "statusObserver")
        // CREATE and MOVED_TO both count as new files, and the .txt name is ignored. The counts
        // therefore end at one image and one video.
        statuses.onEvent(FileObserver.CREATE, "s.jpg")
        statuses.onEvent(FileObserver.MOVED_TO, "s.mp4")
        statuses.onEvent(FileObserver.CREATE, "notes.txt")
        val notification = notifications.getNotification(5998)
        assertEquals("New Statuses Detected", shadowOf(notification).contentTitle)
        // A count of one gives the singular noun. After the business image below, the image count
        // of two gives Images.
        assertEquals(" 1 Image &  1 Video. View statuses now", shadowOf(notification).contentText)
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE))
        // Saving is on, so each counted file is copied once: one SAI_ file for the image and one
        // SAV_ file for the video. single() fails if a folder holds any other number of files.
        assertEquals(listOf("SAI_", "SAV_"), listOf(StatusFiles.savedImagesDir, StatusFiles.savedVideosDir).map { File(it).list()!!.single().take(4) })

        // The business folder has its own observer but shares the counters and the notification
        // id. Its event therefore updates the same notification: the title changes and images go
        // from 1 to 2.
        observer(service, "businessObserver").onEvent(FileObserver.CREATE, "b.jpg")
        assertEquals("New Business Statuses Detected", shadowOf(notifications.getNotification(5998)).contentTitle)
        assertEquals(" 2 Images &  1 Video. View statuses now", shadowOf(notifications.getNotification(5998)).contentText)

        // Sending the content intent opens MainActivity with comingFromNotification set. After
        // that, both static counters read zero.
        notifications.getNotification(5998).contentIntent.send()
        Host.settle()
        val opened = shadowOf(Host.app()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.getBooleanExtra("comingFromNotification", false))
        assertEquals(0, StatusAppService.imageCount + StatusAppService.videoCount)

        // A new event raises the image count again. The dismiss receiver, given a bare intent,
        // brings it back to zero.
        statuses.onEvent(FileObserver.CREATE, "s.jpg")
        StatusAppService.NotificationDismissedReceiver().onReceive(Host.app(), Intent())
        assertEquals(0, StatusAppService.imageCount)

        // The stop request arrives through the same start-command path, marked only by its action.
        // The service stops itself.
        service.onStartCommand(Intent(service, StatusAppService::class.java).setAction("stopService"), 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /**
     * Uses the real file observer instead of calling onEvent. A second start command must not add
     * a second watcher on the folder, and a destroyed service must leave none.
     */
    @Test
    fun aRestartWatchesEachFolderOnceAndAStoppedServiceNoLonger() {
        Host.prepare("com.whatsapp")
        // The counter is static and outlives earlier tests, so it is zeroed before the real event
        // arrives.
        StatusAppService.imageCount = 0
        val service = startService("notification_state")
        ServiceController.startStatusService(Host.app())
        service.onStartCommand(shadowOf(Host.app()).nextStartedService, 0, 2)
        Host.status(StatusFiles.whatsAppStatusDir, "n.jpg", 1000)
        // Polls up to ten seconds for the first event, then waits another half second. This gives
        // a duplicate watcher time to count the same file, which would make the count 2.
        val end = System.currentTimeMillis() + 10000
        while (StatusAppService.imageCount == 0 && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(500)
        assertEquals("one observer for the folder", 1, StatusAppService.imageCount)

        service.onStartCommand(Intent(service, StatusAppService::class.java).setAction("stopService"), 0, 3)
        service.onDestroy()
        // A file written after onDestroy must leave the count at 1. The one-second wait gives any
        // leftover watcher time to react.
        Host.status(StatusFiles.whatsAppStatusDir, "m.jpg", 2000)
        Thread.sleep(1000)
        assertEquals("none once the service is gone", 1, StatusAppService.imageCount)
    }

    @Test
    fun savingAloneCopiesOnlyJpgAndMp4Files() {
        Host.prepare("com.whatsapp")
        // Modified times are 0, 1000, 2000 and 3000 ms, one per file, so no two files share a
        // time.
        for ((i, name) in listOf("leaf.jpeg", "notes.txt", "s.jpg", "s.mp4").withIndex()) Host.status(StatusFiles.whatsAppStatusDir, name, 1000L * i)
        val service = startService("notification_save_new_statuses_state")
        val statuses = observer(service, "statusObserver")
        // Only saving is on here. The .jpeg and .txt events produce no copy, and single() shows
        // exactly one .jpg and one .mp4 were saved.
        for (name in listOf("leaf.jpeg", "notes.txt", "s.jpg", "s.mp4")) statuses.onEvent(FileObserver.CREATE, name)
        assertEquals(listOf("SAI_", "SAV_"), listOf(StatusFiles.savedImagesDir, StatusFiles.savedVideosDir).map { File(it).list()!!.single().take(4) })
    }

    @Test
    fun autoDeleteAlarmRepeatsDailyDeletesOldSavedFilesAndGoesWhenTurnedOff() {
        Host.prepare("com.whatsapp")
        val service = startService("notification_delete_saved_statuses_state")
        val alarms = shadowOf(Host.app().getSystemService(AlarmManager::class.java))
        // Turning auto-delete on schedules a repeating RTC_WAKEUP alarm one day apart. Its
        // PendingIntent targets AutoDeleteAlarmReceiver.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals(StatusAppService.AutoDeleteAlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)

        // As in a new process, only the stored choice tells the days.
        AppGlobals.statusService.autoDeleteDays = 7
        AppGlobals.settingsPreferences.edit().putInt("notification_delete_saved_statuses_duration", 3).commit()
        fun file(dir: String, name: String, days: Long) =
            File(dir, name).apply { writeText(name); setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)) }
        // The 5-day-old files are past the stored limit of 3 days and are deleted, while the
        // 1-day-old files stay. The in-memory value of 7 would have kept all four.
        val old = listOf(file(StatusFiles.savedImagesDir, "SAI_old.jpg", 5), file(StatusFiles.savedVideosDir, "SAV_old.mp4", 5))
        val recent = listOf(file(StatusFiles.savedImagesDir, "SAI_new.jpg", 1), file(StatusFiles.savedVideosDir, "SAV_new.mp4", 1))
        // The receiver gets the intent saved in the alarm's PendingIntent, as the alarm would
        // deliver it.
        StatusAppService.AutoDeleteAlarmReceiver().onReceive(Host.app(), shadowOf(alarm.operation).savedIntent)
        assertEquals(listOf(false, false, true, true), (old + recent).map { it.exists() })

        // With auto-delete off but notifications on, the service keeps running, and this start
        // command alone must cancel the alarm.
        AppGlobals.settingsPreferences.edit().putBoolean("notification_delete_saved_statuses_state", false).putBoolean("notification_state", true).commit()
        ServiceController.startStatusService(Host.app())
        service.onStartCommand(shadowOf(Host.app()).nextStartedService, 0, 2)
        assertNull("auto-delete off cancels the alarm", alarms.peekNextScheduledAlarm())

        // Auto-delete on with notifications off makes start 3 schedule the alarm again. The stop
        // intent is then delivered by hand like the earlier start intents.
        AppGlobals.settingsPreferences.edit().putBoolean("notification_delete_saved_statuses_state", true).putBoolean("notification_state", false).commit()
        ServiceController.startStatusService(Host.app())
        service.onStartCommand(shadowOf(Host.app()).nextStartedService, 0, 3)
        AppGlobals.settingsPreferences.edit().putBoolean("notification_delete_saved_statuses_state", false).commit()
        ServiceController.stopStatusService(Host.app())
        service.onStartCommand(shadowOf(Host.app()).nextStartedService, 0, 4)
        assertNull("stopping the service cancels it too", alarms.peekNextScheduledAlarm())
    }

    @Test
    fun connectivityAsksTheAdLoadersForAds() {
        // Ad load failures show up only as a printed line, so System.out is swapped for a buffer.
        // The finally block restores it even when an assertion fails.
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            Host.prepare("com.whatsapp")
            // Clearing the videos loader makes the first broadcast find it not yet built. Opening
            // the videos tab later builds it.
            com.galvoro.statusapp.images.VideoAdManager.videosRvAdLoader = null
            val main = Host.launch()
            // The buffer is emptied after launch, so only failures caused by the connectivity
            // broadcast are counted.
            out.reset()
            ConnectivityReceiver().onReceive(Host.app(), Intent("android.net.conn.CONNECTIVITY_CHANGE"))
            Host.settle()
            // n matches split the text into n + 1 pieces, so subtracting one counts them. Here the
            // expected count is 2: the images loader and the interstitial.
            assertEquals("the images loader and the interstitial, not the unbuilt videos loader", 2, out.toString().split("Native Ad failed to load!!").size - 1)

            // Selecting the second tab builds the videos loader, so the next broadcast reaches
            // three loaders.
            main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_main).getTabAt(1)!!.select()
            Host.settle()
            out.reset()
            ConnectivityReceiver().onReceive(Host.app(), Intent("android.net.conn.CONNECTIVITY_CHANGE"))
            Host.settle()
            assertEquals("both native-ad loaders and the interstitial", 3, out.toString().split("Native Ad failed to load!!").size - 1)
        } finally {
            System.setOut(console)
        }
    }

    @Test
    fun pushMessagesAndTokensAreLogged() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).get()
        // RemoteMessage takes from as the sender and keeps the gcm.-prefixed keys out of the data
        // map, using gcm.n.body as the notification body. Only offer=new is left as data.
        val message = RemoteMessage(Bundle().apply {
            putString("from", "sender-1")
            putString("offer", "new")
            putString("gcm.n.e", "1")
            putString("gcm.n.body", "Hello")
        })
        service.onMessageReceived(message)
        service.onNewToken("token")
        val logs = ShadowLog.getLogsForTag("MyFirebaseMsgService").map { it.msg }
        assertEquals(listOf("From: sender-1", "Message data payload: {offer=new}", "Message Notification Body: Hello", "Refreshed token", "sendRegistrationTokenToServer()"), logs)
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("MyFirebaseMsgService")[0].type)
    }
}
