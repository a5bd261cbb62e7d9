/*
 * Runs a sticky foreground service that watches the status folders with FileObserver and, for each
 * new .jpg or .mp4, posts a running-count notification, copies the file, or both, according to
 * flags read from the start intent. onStartCommand reads those flags, creates the two notification
 * channels, enters the foreground, replaces any earlier observers and then arms or cancels a daily
 * alarm. The counts and the latest image path live in the companion object: the observers add to
 * them, and the click and dismiss receivers reset them to zero. AutoDeleteAlarmReceiver runs from
 * that alarm and deletes saved files older than the stored number of days.
 */
package com.galvoro.statusapp.Services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.galvoro.statusapp.AppGlobals
import com.galvoro.statusapp.MainActivity
import com.galvoro.statusapp.R
import com.galvoro.statusapp.StatusFiles
import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

class StatusAppService : Service() {

    /**
     * Set by startFolderObservers only when the matching app is installed; otherwise it keeps
     * whatever an earlier start left in it.
     */
    private var statusObserver : StatusFolderObserver? = null
    private var businessObserver : StatusFolderObserver? = null
    private lateinit var notificationManager: NotificationManager
    /**
     * Both observers read this one field, because StatusFolderObserver is an inner class of this
     * service instance.
     */
    private var canStopWatching = false
    /**
     * These flags are set from the start intent's extras, so a later intent without extras keeps
     * the values of the earlier start.
     */
    var showNotifications = false
    var saveStatuses = false
    /**
     * Decides whether scheduleAutoDelete arms the daily alarm or cancels it.
     */
    var deleteStatuses = false
    /**
     * Holds the intent of the last restartService call, so that run can be stopped before the next
     * one starts.
     */
    private lateinit var serviceIntent: Intent
    var autoDeleteDays = 7


    /**
     * Builds a resource URI from the raw resource id. The channel uses it on API 26 and up, and
     * each notification builder uses it on older versions.
     */
    private val notificationSoundUri : Uri = Uri.parse("android.resource://com.galvoro.statusapp/" + R.raw.notification_sound)
    /**
     * No binding is offered, so the service is driven only through start intents.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**Observer for a specific folder*/
    inner class StatusFolderObserver(private val context: Context, private val folderPath : String,private val clickIntent : PendingIntent?,private val dismissIntent :PendingIntent?, private val soundUri: Uri) : FileObserver(folderPath) {
        /**
         * Used only to pick the title. Any folder path containing "business", in any case, gets
         * the business title.
         */
        private val isBusiness = folderPath.contains("business",true)

        /**
         * FileObserver delivers events on its own thread, not the main thread. Events other than
         * MOVED_TO and CREATE are ignored.
         */
        override fun onEvent(event: Int, path: String?) {
            println("Observer: Event detected")
            when (event) {
                // A file counts whether it is written in place or moved into the folder.
                FileObserver.MOVED_TO, FileObserver.CREATE -> {
                    println("New Status: $path")
                    if (showNotifications) {
                        val contentTitle = if (!isBusiness) {
                            "New Statuses Detected"
                        } else {
                            "New Business Statuses Detected"
                        }
                        // The text is rebuilt from the running totals on each event, not from this
                        // event alone.
                        var contentText = ""

                        val builder = NotificationCompat.Builder(context, "CheckNewStatusesService_NOTIFICATION_Channel_ID")
                        // The checks are substring matches tried in order, so a name containing
                        // both ".mp4" and ".jpg" counts as a video. With notifications on, a file
                        // matching neither ends onEvent here, so the save step below never runs
                        // for it.
                        when {
                            path!!.contains(".mp4") -> {
                                // The counts live in the companion, so both observers add to one
                                // shared total.
                                videoCount += 1
                            }
                            path.contains(".jpg") -> {
                                imageCount += 1
                                // Only the newest image path is kept, and it becomes the big
                                // picture below.
                                latestImagePath = "$folderPath/$path"
                            }
                            else -> {
                                return
                            }
                        }
                        // Example: with 2 images and 1 video the text becomes " 2 Images &  1
                        // Video. View statuses now", with a leading space and a double space after
                        // the ampersand.
                        if (imageCount > 0) {
                            contentText += " ${imageCount}" + " ${if (imageCount > 1) "Images" else "Image"}"
                        }
                        if (videoCount > 0) {
                            if (imageCount > 0) {
                                contentText+= " & "
                            }
                            contentText += " ${videoCount}" + " ${if (videoCount > 1) "Videos" else "Video"}"
                        }
                        contentText += ". View statuses now"

                        builder.setContentTitle(contentTitle)
                        builder.setContentText(contentText)
                        builder.setSmallIcon(R.drawable.statusapp_logo_raw)
                        // A tap removes the notice, and its click broadcast then resets the
                        // totals.
                        builder.setAutoCancel(true)
                        builder.setContentIntent(clickIntent)
                        // Swiping the notice away fires NotificationDismissedReceiver, which
                        // zeroes the totals so the next notice starts fresh.
                        builder.setDeleteIntent(dismissIntent)
                        builder.priority = NotificationCompat.PRIORITY_DEFAULT
                        builder.setSound(soundUri)
                        builder.setLights(ContextCompat.getColor(context,R.color.colorAccent),1000,750)
                        builder.setVibrate(longArrayOf(1, 2, 3))

                        if (imageCount > 0) {
                            // The file is checked again here because it may have been moved or
                            // deleted since its event arrived.
                            if (File(latestImagePath).exists()) {
                                val bigImage =
                                    NotificationCompat.BigPictureStyle()
                                // BitmapFactory.decodeFile returns null for a file it cannot
                                // decode.
                                bigImage.bigPicture(
                                    BitmapFactory.decodeFile(
                                        latestImagePath
                                    )
                                )
                                bigImage.bigLargeIcon(BitmapFactory.decodeResource(context.resources,R.drawable.statusapp_logo_circle))
                                bigImage.setBigContentTitle(contentTitle)
                                bigImage.setSummaryText(contentText)
                                builder.setStyle(bigImage)
                            }
                        }

                        val notification = builder.build()
                        // Reusing the fixed id 5998 makes each notice replace the previous one
                        // instead of stacking, which is why the text carries totals.
                        notificationManager.notify(
                            5998,
                            notification
                        )
                    }

                    // This step does not depend on showNotifications; with notifications off,
                    // every MOVED_TO or CREATE event reaches it.
                    if(saveStatuses){
                        // A .jpg is saved as an image and an .mp4 as a video; nothing else is saved.
                        if(path!!.contains(".jpg")){
                            StatusFiles.saveImageCopy("$folderPath/$path")
                        }else if(path.contains(".mp4")){
                            StatusFiles.saveVideoCopy("$folderPath/$path")
                        }
                    }
                }
            }

        }

        /**
         * While canStopWatching is false, a stop request re-arms the observer instead of stopping
         * it. restartService clears the flag before it stops the old service; stopFolderObservers
         * sets it for its own stop.
         */
        override fun stopWatching() {
            if(canStopWatching) {
                super.stopWatching()
            }else{
                this.startWatching()
            }
        }

    }

    /**
     * Builds the two broadcast PendingIntents once and hands them to both observers. With
     * notifications off they stay null, since only the notification uses them.
     */
    private fun startFolderObservers(context: Context) {
        val clickIntent = if(showNotifications) {
            PendingIntent.getBroadcast(this, 0, Intent(this, NotificationClickedReceiver::class.java), 0)
        }else{
            null
        }
        val dismissNotificationIntent = if(showNotifications){
            PendingIntent.getBroadcast(this,50,Intent(this,NotificationDismissedReceiver::class.java),0)
        }else{
            null
        }
        // An observer is made only for an installed app, so a folder that belongs to neither app
        // is not watched.
        if(StatusFiles.isWhatsAppInstalled) {
            statusObserver = StatusFolderObserver(
                context,
                StatusFiles.whatsAppStatusDir,
                clickIntent,
                dismissNotificationIntent,
                notificationSoundUri
            )
            statusObserver!!.startWatching()
        }
        // The business folder observer depends on isBusinessInstalled, not isWhatsAppInstalled.
        if(StatusFiles.isBusinessInstalled){
            businessObserver = StatusFolderObserver(context,StatusFiles.businessStatusDir,clickIntent,dismissNotificationIntent,notificationSoundUri)
            businessObserver!!.startWatching()
        }
    }

    /**
     * Stops the observers for good, so that a restart or the end of the service leaves none of
     * them watching.
     */
    private fun stopFolderObservers() {
        canStopWatching = true
        statusObserver?.stopWatching()
        businessObserver?.stopWatching()
        // Lowered again so that any stray stop on the next start's observers re-arms them.
        canStopWatching = false
    }

    /**
     * Runs on stopSelf or stopService, including the one in restartService, so the observers of a
     * stopped run do not keep watching.
     */
    override fun onDestroy() {
        stopFolderObservers()
        super.onDestroy()
    }

    /**
     * Channels exist only on API 26 and up. Creating a channel with an existing id makes no
     * duplicate, so this runs on every start command.
     */
    private fun createNotificationChannels(){
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            val notificationChannel =
                NotificationChannel(
                    "CheckNewStatusesService_NOTIFICATION_Channel_ID",
                    "StatusApp New Statuses Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            notificationChannel.setSound(notificationSoundUri, audioAttributes)
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(1, 2, 3)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = ContextCompat.getColor(applicationContext,R.color.colorAccent)

            // This minimum-importance channel carries the ongoing foreground notice.
            // StatusAppNotificationShowHideReceiver opens its settings page.
            val notificationChannelForShowHide =
                NotificationChannel(
                    "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID",
                    "StatusApp Notification Channel",
                    NotificationManager.IMPORTANCE_MIN
                )
            notificationChannelForShowHide.setSound(notificationSoundUri, audioAttributes)
            notificationChannelForShowHide.enableVibration(true)
            notificationChannelForShowHide.vibrationPattern = longArrayOf(1, 2, 3)

            val systemManager = getSystemService(NotificationManager::class.java)!!
            systemManager.createNotificationChannel(notificationChannel)
            systemManager.createNotificationChannel(notificationChannelForShowHide)
        }
    }

    /**
     * Clears the totals and brings MainActivity forward with the comingFromNotification extra set.
     */
    class NotificationClickedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            imageCount = 0
            videoCount = 0
            latestImagePath = ""
            val newIntent = Intent(context, MainActivity::class.java)
            // This flag is needed because a receiver's context is not an activity.
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            newIntent.action = Intent.ACTION_MAIN
            newIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            newIntent.putExtra("comingFromNotification", true)
            context!!.startActivity(newIntent)
        }
    }
    /**
     * Looks only at the direct children of the two saved folders. A folder that is missing or
     * unreadable adds nothing, because a null from listFiles becomes an empty list.
     */
    class AutoDeleteAlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The days chosen in the auto-delete dialog, as stored, so that a new process uses them too.
            val days = context!!.getSharedPreferences("settingsSharedPreferences", Context.MODE_PRIVATE)
                .getInt("notification_delete_saved_statuses_duration", 7)
            // The saved images and videos.
            val files = listOf(StatusFiles.savedImagesDir, StatusFiles.savedVideosDir).flatMap { File(it).listFiles().orEmpty().asList() }
            if (!files.isNullOrEmpty()) {
                println("Files List:")
                for (file in files) {
                    val filePath = file.absolutePath
                    println(filePath)
                    // The time is read per file, so the cutoff moves slightly during a long scan.
                    val currentTimeMills = System.currentTimeMillis()
                    // With 7 days, a file is deleted once it is more than 604,800,000 ms older
                    // than now.
                    if (currentTimeMills > file.lastModified() + TimeUnit.DAYS.toMillis(days.toLong())){
                        // The result is not checked; a file left in place is tried again at the
                        // next alarm.
                        file.delete()
                    }
                }
            }
        }
    }

    /**
     * Process-wide state shared by every observer and both reset receivers. It resets to zero
     * whenever the process is recreated.
     */
    companion object {
        var imageCount = 0
        var videoCount = 0
        var latestImagePath = ""
    }
    /**
     * Resets the totals without opening the app.
     */
    class NotificationDismissedReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            imageCount = 0
            videoCount = 0
            latestImagePath = ""
        }
    }

    /**
     * Opens the system settings page for the ongoing notice's channel. That settings action exists
     * only on API 26 and up.
     */
    class StatusAppNotificationShowHideReceiver : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)

            context!!.startActivity(intent
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    /**
     * On a null intent, as after a sticky restart, the flags are used exactly as they are on this
     * instance.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("StatusApp Service","onStartCommand Called")

        if (intent != null && intent.action != null) {
            if(intent.action == "stopService"){
                Log.d("StatusApp Service","Stopping Service")
                print("Service here: Stop Intent")
                // startForeground is called first because a service started with
                // startForegroundService must call it, even when it is about to stop.
                startForeground(5999,NotificationCompat.Builder(this, "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID").build())
                // The service stops only when every setting is off, so the auto-delete alarm goes too.
                deleteStatuses = false
                // With deleteStatuses now false, this cancels the daily alarm.
                scheduleAutoDelete()
                stopForeground(true)
                stopSelf()
                // START_NOT_STICKY keeps the system from recreating the service after this stop.
                return START_NOT_STICKY
            }
            Log.d("StatusApp Service","Starting Service")
            print("Service here: Start Intent")
            intent.extras?.also{
                showNotifications = it.getBoolean("notificationState",false)
                saveStatuses = it.getBoolean("saveStatusesState",false)
                deleteStatuses = it.getBoolean("deleteStatusesState",false)
                print(
                    "service here: notificationState: $showNotifications\n" +
                            "saveStatusesState: $saveStatuses\n" +
                            "deleteStatusesState: $deleteStatuses"
                )
            }
        }

        // Fetched before any observer is created, since the observers' notify call reads this
        // lateinit field.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        createNotificationChannels()

        // Tapping the ongoing notice sends this broadcast, which opens the channel settings.
        val pendingIntent = PendingIntent.getBroadcast(this,1,
            Intent(this, StatusAppNotificationShowHideReceiver::class.java),0)

        // Each branch enters the foreground under id 5999, the id the stop path also uses. Only
        // the API 26+ branch adds the text and the tap action.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(
                this,
                "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID")
                .setContentTitle("Status App")
                .setContentText("Tap here to hide this notification")
                .setSmallIcon(R.drawable.statusapp_logo_raw)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()

            startForeground(5999, notification)
        }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.N_MR1){
            val notification = NotificationCompat.Builder(
                this,
                "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID")
                .setContentTitle("Status App")
                .setSmallIcon(R.drawable.statusapp_logo_raw)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()

            startForeground(5999, notification)
        }else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N){
            // DummyService takes the same id 5999 and then stops, and its stopForeground(true)
            // removes the notice under that id.
            startForeground(5999, NotificationCompat.Builder(this).build())
            startService(Intent(this,
                DummyService::class.java))
        }

        // Observers are needed only when a new file should trigger a notification or a copy.
        // Those of an earlier start are stopped first, so no folder is watched twice.
        stopFolderObservers()
        if(showNotifications||saveStatuses) {
            startFolderObservers(this)
        }

        // Runs on every start so the alarm follows the latest deleteStatuses value.
        scheduleAutoDelete()

        // START_STICKY asks the system to recreate the service after it is killed, handing it a
        // null intent.
        return START_STICKY
    }

    /**
     * Enters the foreground under id 5999 and stops at once. The stopForeground(true) in onDestroy
     * then removes the notification with that id.
     */
    class DummyService : Service(){
        override fun onBind(intent: Intent?): IBinder? {
            return null
        }
        override fun onCreate() {
            super.onCreate()
            startForeground(5999, NotificationCompat.Builder(this).build())
            stopSelf()
        }

        override fun onDestroy() {
            super.onDestroy()
            stopForeground(true)
        }
    }

    /**
     * Stops the run from this instance's previous call, if any, then starts the new intent. On API
     * 26 and up, the started service must then call startForeground, which onStartCommand does.
     */
    fun restartService(context: Context,startIntent: Intent){
        canStopWatching = false
        if(this::serviceIntent.isInitialized) {
            context.stopService(serviceIntent)
        }
        serviceIntent = startIntent
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent)
        }else{
            context.startService(startIntent)
        }
    }

    private fun scheduleAutoDelete(){
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(this,AutoDeleteAlarmReceiver::class.java)
        // The same intent and request code are used each time, so this finds the same
        // PendingIntent. That lets setRepeating replace the earlier alarm and lets cancel remove
        // it.
        val pendingIntent = PendingIntent.getBroadcast(applicationContext,234324243,alarmIntent,0)
        if(deleteStatuses) {
            // The trigger is today at 00:00:01 local time, with the current milliseconds kept.
            // Started at 14:00, that moment has already passed, so the first alarm fires at once.
            val calendar = Calendar.getInstance()

            calendar.set(Calendar.HOUR_OF_DAY,0)
            calendar.set(Calendar.MINUTE,0)
            calendar.set(Calendar.SECOND,1)

            // It then repeats once a day.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                AlarmManager.INTERVAL_DAY,
                pendingIntent)
        }else{
            alarmManager.cancel(pendingIntent)
        }
    }
}
