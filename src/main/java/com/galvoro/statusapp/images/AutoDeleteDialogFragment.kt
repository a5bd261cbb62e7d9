/*
 * Asks the user how many days to keep saved statuses before they are auto-deleted, starting from
 * the stored value or 7. Confirming saves the setting, pushes it into the running status service,
 * starts that service, refreshes the hosting SettingsActivity and posts a brief notification.
 * Closing stops the service instead. However the dialog closes, onDismiss copies the outcome onto
 * the activity's delete-statuses switch, so the host must be a SettingsActivity that contains that
 * switch.
 */
package com.galvoro.statusapp.images

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.fragment.app.DialogFragment
import com.galvoro.statusapp.AppGlobals
import com.galvoro.statusapp.R
import com.galvoro.statusapp.SettingsActivity
import com.galvoro.statusapp.ServiceController

class AutoDeleteDialogFragment: DialogFragment() {

    /**
     * Result handed to onDismiss; it only becomes true on a confirmed entry, so closing the dialog
     * by any other means leaves the switch unchecked.
     */
    private var deleteStatusesChecked: Boolean = false

    private fun hideSoftKeyboard(activity: Activity) {
        try {
            val inputMethodManager = activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            // When no view has focus, the !! throws and the catch below only logs it, leaving the
            // keyboard as it is.
            inputMethodManager.hideSoftInputFromWindow(
                activity.currentFocus!!.windowToken, 0
            )
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }


    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_settings_auto_delete_durtion_dialog, group, false)

        val settingsPreferences = AppGlobals.settingsPreferences
        // Falls back to 7 days when no duration has been saved yet.
        val duration = settingsPreferences.getInt("notification_delete_saved_statuses_duration", 7)
	    (rootView.findViewById(R.id.autodelete_dialog_duration_et) as EditText).setText(duration.toString())

	    val closeBut = (rootView.findViewById(R.id.autodelete_dialog_close_but) as Button)
        closeBut.setOnClickListener {
	        // Reset here as well, in case an earlier confirm in the same dialog had set it.
	        deleteStatusesChecked = false
            dismiss()
            ServiceController.stopStatusService(context!!)
        }


        val okBut = (rootView.findViewById(R.id.autodelete_dialog_done_but) as Button)
        okBut.setOnClickListener {
            val durationEt = rootView.findViewById(R.id.autodelete_dialog_duration_et) as EditText
            // Only emptiness is checked here; the text is parsed with toInt in the lines below.
            if (durationEt.text.isEmpty()) {
                Toast.makeText(context,
                    "You must enter duration",
                    Toast.LENGTH_LONG)
                    .show()
            } else {
                AppGlobals.settingsPreferences.edit().putBoolean("notification_delete_saved_statuses_state", true).apply()
                AppGlobals.settingsPreferences.edit().putInt("notification_delete_saved_statuses_duration", (rootView.findViewById(R.id.autodelete_dialog_duration_et) as EditText).text.toString().toInt()).apply()
                hideSoftKeyboard(activity!!)
                // The service fields are updated before startStatusService, so the service has the
                // new values when it is started or restarted.
                AppGlobals.statusService.deleteStatuses = true
                AppGlobals.statusService.autoDeleteDays = (rootView.findViewById(R.id.autodelete_dialog_duration_et) as EditText).text.toString().toInt()

                ServiceController.startStatusService(activity!!)
                // Must be set before dismiss below, because onDismiss reads it to set the switch.
                deleteStatusesChecked = true
                (activity!! as SettingsActivity).updateChannelSettingsVisibility()
                dismiss()


                val notificationManager = activity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                val builder: NotificationCompat.Builder = NotificationCompat.Builder(context!!, "CheckNewStatusesService_NOTIFICATION_Channel_ID")
                builder.setContentTitle("Saved Statuses Auto Delete")
                builder.setContentText("Saved statuses will be deleted automatically.")
                builder.setSmallIcon(R.drawable.statusapp_logo_raw)
                // The notification removes itself after 10 × 1000 = 10,000 ms.
                builder.setTimeoutAfter(10 * 1000L)

                // A fixed ID, so confirming again replaces the earlier notification instead of
                // adding a second one.
                notificationManager.notify(6003, builder.build())

            }
        }

        return rootView
    }

	override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs for every way the dialog closes, so the switch always ends up matching
        // deleteStatusesChecked.
        super.onDismiss(dialog)
	    (activity!!.findViewById(R.id.settings_delete_statuses_switch) as Switch).isChecked = deleteStatusesChecked
    }
}
