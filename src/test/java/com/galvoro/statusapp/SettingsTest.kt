/*
 * Exercises SettingsActivity, reached the way a user reaches it. openSettings launches the main
 * screen, clicks the drawer's settings entry and starts the activity from the intent that click
 * produced. Each switch test then checks the same chain in order: the stored boolean, the matching
 * flag on AppGlobals.statusService, the intent sent to the service, the posted notification and
 * whether the Android 8 channel entry shows. The dialog tests find fragments by tag in the support
 * fragment manager and click inside their views.
 */
package com.galvoro.statusapp

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/** The settings screen and its dialogs. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Opens Settings from the drawer of the main screen. */
    private fun openSettings(): AppCompatActivity {
        Host.prepare("com.whatsapp")
        val main = Host.launch()
        main.findViewById<LinearLayout>(R.id.drawer_settings_layout).performClick()
        Host.settle()
        // Starting from the real intent gives the activity the same extras the drawer sends.
        return Host.start(shadowOf(main).nextStartedActivity).get() as AppCompatActivity
    }

    /**
     * Missing keys read as false, so a setting that was never touched counts as off.
     */
    private fun preference(name: String) = AppGlobals.settingsPreferences.getBoolean(name, false)

    /**
     * Reads the posted notification with that id from the shadow NotificationManager.
     */
    private fun notification(id: Int) = shadowOf(Host.app().getSystemService(NotificationManager::class.java)).getNotification(id)

    /**
     * Pops the next queued service intent; each call consumes one.
     */
    private fun nextService(): Intent = shadowOf(Host.app()).nextStartedService

    /**
     * The entry that leads to the notification channel settings is visible while a notification
     * setting is on and gone once it is turned off.
     */
    private fun channelEntry(settings: AppCompatActivity) = settings.findViewById<TextView>(R.id.settings_android8_show_hide_notification).visibility

    /**
     * requireView throws if the fragment has no view yet, so callers settle after the click that
     * shows the dialog.
     */
    private fun dialog(settings: AppCompatActivity, tag: String) =
        (settings.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    @Test
    fun newStatusesSwitchStartsAndStopsTheService() {
        val settings = openSettings()
        val switch = settings.findViewById<Switch>(R.id.settings_notification_switch)
        // Turning the switch on stores the preference, sets showNotifications, starts the service
        // with notificationState and posts the New Statuses Notification.
        switch.performClick()
        assertTrue(preference("notification_state"))
        assertTrue(AppGlobals.statusService.showNotifications)
        val start = nextService()
        assertEquals("startService", start.action)
        assertTrue(start.getBooleanExtra("notificationState", false))
        assertEquals("New Statuses Notification", shadowOf(notification(6001)).contentTitle)
        assertEquals(View.VISIBLE, channelEntry(settings))

        // Turning it off with nothing else on sends stopService and hides the channel entry.
        switch.performClick()
        assertFalse(preference("notification_state"))
        assertFalse(AppGlobals.statusService.showNotifications)
        assertEquals("stopService", nextService().action)
        assertEquals(View.GONE, channelEntry(settings))
    }

    @Test
    fun saveNewStatusesSwitchStartsTheServiceWithSaving() {
        val settings = openSettings()
        // Saving uses its own service extra and its own notification.
        settings.findViewById<Switch>(R.id.settings_save_statuses_switch).performClick()
        assertTrue(preference("notification_save_new_statuses_state"))
        assertTrue(AppGlobals.statusService.saveStatuses)
        assertTrue(nextService().getBooleanExtra("saveStatusesState", false))
        assertEquals("New Statuses Saver", shadowOf(notification(6002)).contentTitle)
        assertEquals(View.VISIBLE, channelEntry(settings))
    }

    @Test
    fun autoDeleteAsksForTheDuration() {
        val settings = openSettings()
        val switch = settings.findViewById<Switch>(R.id.settings_delete_statuses_switch)
        // The switch does not turn the setting on by itself. It opens the duration dialog, which
        // is prefilled with 7.
        switch.performClick()
        Host.settle()
        var view = dialog(settings, "settingsAutoDeleteDurtionDialogFragment")
        val duration = view.findViewById<EditText>(R.id.autodelete_dialog_duration_et)
        assertEquals("7", duration.text.toString())
        // An empty duration is rejected with a toast and the setting stays off.
        duration.setText("")
        view.findViewById<Button>(R.id.autodelete_dialog_done_but).performClick()
        assertEquals("You must enter duration", ShadowToast.getTextOfLatestToast())
        assertFalse(preference("notification_delete_saved_statuses_state"))

        // A valid duration stores both the flag and the day count, passes them to the service and
        // leaves the switch checked.
        duration.setText("3")
        view.findViewById<Button>(R.id.autodelete_dialog_done_but).performClick()
        Host.settle()
        assertTrue(preference("notification_delete_saved_statuses_state"))
        assertEquals(3, AppGlobals.settingsPreferences.getInt("notification_delete_saved_statuses_duration", 0))
        assertTrue(AppGlobals.statusService.deleteStatuses)
        assertEquals(3, AppGlobals.statusService.autoDeleteDays)
        assertTrue(nextService().getBooleanExtra("deleteStatusesState", false))
        assertEquals("Saved Statuses Auto Delete", shadowOf(notification(6003)).contentTitle)
        assertTrue(switch.isChecked)
        assertEquals(View.VISIBLE, channelEntry(settings))

        // Switching off clears only the flag. The stored duration remains and prefills the dialog
        // the next time it opens.
        switch.performClick()
        assertFalse(preference("notification_delete_saved_statuses_state"))
        assertEquals("with nothing on, turning it off stops the service", "stopService", nextService().action)
        switch.performClick()
        Host.settle()
        view = dialog(settings, "settingsAutoDeleteDurtionDialogFragment")
        assertEquals("3", view.findViewById<EditText>(R.id.autodelete_dialog_duration_et).text.toString())
        // Closing the dialog without Done unchecks the switch and keeps the setting off.
        view.findViewById<Button>(R.id.autodelete_dialog_close_but).performClick()
        Host.settle()
        assertFalse(switch.isChecked)
        assertFalse(preference("notification_delete_saved_statuses_state"))
    }

    @Test
    fun aboutFeedbackVersionAndUp() {
        val settings = openSettings()
        // The version label joins the app name with the version name.
        assertEquals("Status App V1.0", settings.findViewById<TextView>(R.id.settings_about_tv).text)

        settings.findViewById<LinearLayout>(R.id.settings_about_layout).performClick()
        Host.settle()
        val about = dialog(settings, "aboutDialogFragment")
        assertEquals("Status App V1.0", about.findViewById<TextView>(R.id.about_fragment_app_name_version).text)
        assertEquals("contact@developer.example", about.findViewById<TextView>(R.id.about_fragment_developer_email).text)
        // Contacting opens a chooser whose wrapped mail intent carries a subject.
        about.findViewById<Button>(R.id.about_fragment_contact_developer).performClick()
        val mail = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Sample software", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        about.findViewById<Button>(R.id.about_fragment_close).performClick()
        Host.settle()

        settings.findViewById<LinearLayout>(R.id.settings_feedback_layout).performClick()
        Host.settle()
        val feedback = dialog(settings, "feedbackDialogFragment")
        val rows = feedback.findViewById<RecyclerView>(R.id.feedback_rv)
        // There are five question rows, and answer 0 reads the pull-to-refresh hint.
        assertEquals(5, rows.adapter!!.itemCount)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        val answer = row.findViewById<TextView>(R.id.feedback_item_answer_tv)
        assertEquals("Pull the screen to refresh.", answer.text)
        // Clicking the expand button shows the answer, and clicking the question row then hides it
        // again.
        row.findViewById<View>(R.id.feedback_item_question_ib).performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        row.findViewById<View>(R.id.feedback_item_question_layout).performClick()
        assertEquals(View.GONE, answer.visibility)
        // The report intent's text includes lines for the version name and the version code.
        feedback.findViewById<Button>(R.id.feedback_contact_but).performClick()
        val report = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version: 1.0\nVersion Code: 1\n"))

        // The action bar shows the up arrow, and selecting home finishes the activity.
        assertTrue(settings.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        settings.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(settings.isFinishing)
    }
}
