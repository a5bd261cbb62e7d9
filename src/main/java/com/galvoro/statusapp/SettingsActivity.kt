/*
 * Builds the settings screen that turns three background features on and off, keeping each switch
 * in step with a stored flag in AppGlobals.settingsPreferences. Each switch handler writes its
 * flag, copies it onto AppGlobals.statusService where one exists, calls ServiceController to start
 * and then possibly stop the status service, and finally calls updateChannelSettingsVisibility.
 * That method reads the same three flags back, so the order of writing first and refreshing last
 * matters: the row reflects the value just saved. The screen also opens the about and feedback
 * dialogs, shows the app version, and maps the up button to back navigation.
 */
package com.galvoro.statusapp

import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.galvoro.statusapp.images.AboutFragment
import com.galvoro.statusapp.images.AutoDeleteDialogFragment
import com.galvoro.statusapp.images.FeedbackFragment

class SettingsActivity : androidx.appcompat.app.AppCompatActivity() {
    /**
     * This will set the visibility of channel settings and set appropriate click action to it
     */
    fun updateChannelSettingsVisibility() {
        // All three keys default to false, so a flag never written counts as off; these are the
        // same keys the switch handlers write.
        val isCreateStatusNotificationEnabled = AppGlobals.settingsPreferences.getBoolean("notification_state", false)

        val isSaveNewStatusesNotificationEnabled = AppGlobals.settingsPreferences.getBoolean(
            "notification_save_new_statuses_state",
            false
        )

        val isDeleteStatusesNotificationEnabled = AppGlobals.settingsPreferences.getBoolean(
            "notification_delete_saved_statuses_state",
            false
        )

        // Channel settings exist only from Android 8 on, and the intent action below needs that
        // level; on older versions the row is left as the layout declares it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The row is hidden only when all three flags are off; for example, with only the save
            // flag true the condition is false and the row is shown.
            if (!isCreateStatusNotificationEnabled && !isSaveNewStatusesNotificationEnabled && !isDeleteStatusesNotificationEnabled) {
                // If there is no active notification, hide the channel settings
                findViewById<TextView>(R.id.settings_android8_show_hide_notification).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.settings_android8_show_hide_notification).visibility = View.VISIBLE
                // This runs on every call, and setting a listener replaces the one set before, so
                // repeated refreshes leave a single click action.
                findViewById<TextView>(R.id.settings_android8_show_hide_notification).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Opens the system page for one notification channel of this package,
                            // named by the channel ID extra; the new-task flag lets the system
                            // settings screen start in its own task.
                            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                                .putExtra(
                                    Settings.EXTRA_CHANNEL_ID,
                                    "STATUS_APP_SHOW_HIDE_NOTIFICATION_Channel_ID"
                                )
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                        }
                    })
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById below, since without the layout those lookups return
        // null and the property accesses on them would throw.
        setContentView(R.layout.activity_settings)

        //Show up button
        if (supportActionBar != null) {
            // The null check comes first because an activity may have no action bar; the up arrow
            // shown here is handled in onOptionsItemSelected.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        //get current notification state
        val isNotificationEnabled = AppGlobals.settingsPreferences.getBoolean("notification_state", false)

        //set the switch state according to notification state
        findViewById<Switch>(R.id.settings_notification_switch).isChecked = isNotificationEnabled

        // Enable/disable service
        findViewById<Switch>(R.id.settings_notification_switch).setOnCheckedChangeListener(
            object :
                CompoundButton.OnCheckedChangeListener {
                // The switch's initial state is set before this listener is attached, so restoring
                // the saved value at startup does not write preferences or restart the service;
                // only later changes reach here.
                override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                    //store the state to preferences
                    AppGlobals.settingsPreferences.edit().putBoolean(
                        "notification_state",
                        isChecked
                    ).apply()
                    AppGlobals.statusService.showNotifications = isChecked

                    // start service in order to set the new settings
                    ServiceController.startStatusService(this@SettingsActivity)

                    // When unchecked, the stop below ends the service only if the other switches
                    // are off too; otherwise the start above keeps it running for them.
                    if (!isChecked) {
                        ServiceController.stopStatusService(this@SettingsActivity)
                    } else {
                        //Post a notification
                        val notificationManager =
                            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        // Posts a short confirmation notification; ID 6001 differs from the 6002
                        // used by the save switch, so turning both on shows two notifications
                        // rather than one replacing the other.
                        val notificationBuilder =
                            NotificationCompat.Builder(this@SettingsActivity, "CheckNewStatusesService_NOTIFICATION_Channel_ID")
                        notificationBuilder.setContentTitle("New Statuses Notification")
                        notificationBuilder.setContentText("You will be notified if new statuses detected.")
                        notificationBuilder.setSmallIcon(R.drawable.statusapp_logo_raw)
                        notificationBuilder.setTimeoutAfter(10000) // show for 10 seconds only
                        notificationManager.notify(
                            6001,
                            notificationBuilder.build()
                        )
                    }

                    // Called after the flag is written, so the channel row sees the new state; for
                    // example, turning this off while the other two are off hides the row.
                    updateChannelSettingsVisibility()
                }

            })

        // Read and applied before this switch's listener is attached, as with the first switch, so
        // setting the initial check does not run the handler.
        val isSaveNewStatusesEnabled = AppGlobals.settingsPreferences.getBoolean("notification_save_new_statuses_state", false)

        //set the switch state according to notification state
        findViewById<Switch>(R.id.settings_save_statuses_switch).isChecked = isSaveNewStatusesEnabled

        // Enable/disable feature
        findViewById<Switch>(R.id.settings_save_statuses_switch).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                //store the state to preferences
                AppGlobals.settingsPreferences.edit().putBoolean("notification_save_new_statuses_state", isChecked).apply()
                // Follows the same steps as the first switch: stored flag, service field, start,
                // then stop when turned off.
                AppGlobals.statusService.saveStatuses = isChecked
                // start service in order to set the new settings
                ServiceController.startStatusService(this@SettingsActivity)

                if (!isChecked) {
                    ServiceController.stopStatusService(this@SettingsActivity)
                } else {
                    //Post a notification
                    val notificationManager =
                        getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    val notificationBuilder =
                        NotificationCompat.Builder(this@SettingsActivity, "CheckNewStatusesService_NOTIFICATION_Channel_ID")
                    notificationBuilder.setContentTitle("New Statuses Saver")
                    notificationBuilder.setContentText("New statuses will be saved automatically.")
                    notificationBuilder.setSmallIcon(R.drawable.statusapp_logo_raw)
                    notificationBuilder.setTimeoutAfter(10000) // show for 10 seconds only
                    // Confirmation under ID 6002, on the same channel as the first switch's
                    // notification and timed out after 10 seconds like it.
                    notificationManager.notify(
                        6002,
                        notificationBuilder.build()
                    )
                }

                updateChannelSettingsVisibility()
            }
        })

        // Enable/disable delete old statuses service
        val isDeleteSavedStatusesEnabled = AppGlobals.settingsPreferences.getBoolean("notification_delete_saved_statuses_state", false)
        // set the state according to last value
        findViewById<Switch>(R.id.settings_delete_statuses_switch).isChecked = isDeleteSavedStatusesEnabled

        //handle state changing
        findViewById<Switch>(R.id.settings_delete_statuses_switch).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                // Turning on only opens AutoDeleteDialogFragment; on that path this handler writes
                // no flag and does not call the service controller.
                if (isChecked) {
                    val dialog = AutoDeleteDialogFragment()
                    dialog.show(supportFragmentManager, "settingsAutoDeleteDurtionDialogFragment")

                } else {
                    // Stored first, then the service restarts with the new settings, or stops
                    // when nothing is on, as the other switches do.
                    AppGlobals.settingsPreferences.edit().putBoolean("notification_delete_saved_statuses_state", false).apply()
                    ServiceController.startStatusService(this@SettingsActivity)
                    ServiceController.stopStatusService(this@SettingsActivity)

                }
                // Runs on both paths; on the checked path this handler has written no flag, so the
                // row reflects whatever is stored at the moment it runs.
                updateChannelSettingsVisibility()
            }

        })
//Update the visibility of channel settings
        updateChannelSettingsVisibility()

        // Show about dialog fragment
        findViewById<LinearLayout>(R.id.settings_about_layout).setOnClickListener {
            val dialog = AboutFragment()
            // Shown through supportFragmentManager under a tag, so the fragment manager can find
            // this dialog by that tag.
            dialog.show(supportFragmentManager, "aboutDialogFragment")
        }

        // Show app version
        findViewById<TextView>(R.id.settings_about_tv).text =
            "Status App V" + packageManager.getPackageInfo(packageName, 0).versionName

        findViewById<LinearLayout>(R.id.settings_feedback_layout).setOnClickListener {
            // Opens the same way as the about dialog, as a dialog fragment under its own tag.
            val dialog = FeedbackFragment()
            dialog.show(supportFragmentManager, "feedbackDialogFragment")
        }
    }

    /**
     * item is declared nullable but dereferenced with !!, so a null item would throw; home is the
     * up arrow enabled in onCreate and acts as a plain back press, returning true to mark the
     * event handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
