/*
 * Holds app-wide state in static fields: two SharedPreferences handles supplied through their
 * setters, and one StatusAppService created when the class loads. Each preferences getter throws
 * IllegalStateException until its setter has stored a non-null value, so setup code has to run
 * before any caller reads them.
 */
package com.galvoro.statusapp;

import android.content.SharedPreferences;

import com.galvoro.statusapp.Services.StatusAppService;

public final class AppGlobals {
    public static SharedPreferences settingsPreferences;
    public static SharedPreferences videosDurationPreferences;
    /**
     * Created once at class load, so the getter hands out this same instance on every call.
     */
    public static final StatusAppService statusService = new StatusAppService();

    public static final SharedPreferences getSettingsPreferences() {
        SharedPreferences sharedPreferences = settingsPreferences;
        if (sharedPreferences != null)
            return sharedPreferences;
        throw new IllegalStateException("lateinit property settingsSharedPreferences has not been initialized");
    }

    public static final StatusAppService getStatusService() {
        return statusService;
    }

    public static final SharedPreferences getVideosDurationPreferences() {
        SharedPreferences sharedPreferences = videosDurationPreferences;
        if (sharedPreferences != null)
            return sharedPreferences;
        throw new IllegalStateException("lateinit property videosDurationSharePreferences has not been initialized");
    }

    public static final void setSettingsPreferences(SharedPreferences sharedPreferences) {
        settingsPreferences = sharedPreferences;
    }

    public static final void setVideosDurationPreferences(SharedPreferences sharedPreferences) {
        videosDurationPreferences = sharedPreferences;
    }
}
