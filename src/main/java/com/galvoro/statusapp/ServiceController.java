/*
 * Starts or stops StatusAppService from three boolean settings, each read with a default of false.
 * Start sends a "startService" intent carrying all three flags when at least one is on, and stop
 * sends a "stopService" intent only when all three are off. Both pass their intent to
 * restartService on the shared service instance. Both throw IllegalStateException if the settings
 * preferences were never set.
 */
package com.galvoro.statusapp;

import android.content.Context;
import android.content.Intent;

import com.galvoro.statusapp.Services.StatusAppService;

public final class ServiceController {
    public static final void startStatusService(Context context) {
        boolean areSettingsChosen = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_state",
                        false);
        boolean saveStatusesState = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_save_new_statuses_state",
                        false);
        boolean deleteStatusesState = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_delete_saved_statuses_state",
                        false);
        // Example: notification off, save on and delete off still sends the start intent, with
        // extras false, true and false.
        if (areSettingsChosen || saveStatusesState || deleteStatusesState) {
            Intent intent = new Intent(context, StatusAppService.class);
            intent.setAction("startService");
            intent.putExtra("notificationState", areSettingsChosen);
            intent.putExtra("saveStatusesState", saveStatusesState);
            intent.putExtra("deleteStatusesState", deleteStatusesState);
            AppGlobals.getStatusService().restartService(context, intent);
        }
    }

    public static final void stopStatusService(Context context) {
        boolean areSettingsChosen = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_state",
                        false);
        boolean saveStatusesState = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_save_new_statuses_state",
                        false);
        boolean deleteStatusesState = AppGlobals.getSettingsPreferences()
                .getBoolean("notification_delete_saved_statuses_state", false);
        // This is the exact inverse of the start condition, so for any given settings only one of
        // the two methods sends an intent.
        if (!areSettingsChosen && !saveStatusesState && !deleteStatusesState) {
            Intent intent = new Intent(context, StatusAppService.class);
            intent.setAction("stopService");
            AppGlobals.getStatusService().restartService(context, intent);
        }
    }
}
