/*
 * Startup screen that records which of two messaging app packages are installed and picks a status
 * folder from them. It also publishes two SharedPreferences through AppGlobals and starts the
 * status service. It then checks permissions: if none need asking, folder preparation starts at
 * once, otherwise it waits for onRequestPermissionsResult, which either prompts again through a
 * dialog or starts it. PrepareFoldersTask creates the app's folders and loads the image and video
 * collections off the UI thread, then opens MainActivity and finishes the splash.
 */
package com.galvoro.statusapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * Displays a Nice App Logo and
 * initializes files and
 * some other Preparations
 */
@SuppressWarnings("ALL") //Suppress Warnings
public final class SplashActivity extends AppCompatActivity {
    //On Create is Called When Activity(Screen) is Displayed
    // On Create is Responsible for Initializing Data

    public final class PrepareFoldersTask extends AsyncTask<String, String, Boolean> {
        @SuppressWarnings("WrongThread")
        @Override
        protected Boolean doInBackground(String... p0) {
            // If the app directory is newly made, both saved-media folders are made in the same
            // pass; if it already existed, each is made only when missing. If mkdirs fails for the
            // app directory, neither subfolder is tried.
            File dir = new File(StatusFiles.getStatusAppDir());
            if (!dir.exists()) {
                if (dir.mkdirs()) {

                    dir = new File(StatusFiles.getSavedVideosDir());
                    dir.mkdirs();

                    dir = new File(StatusFiles.getSavedImagesDir());
                    dir.mkdirs();

                }
            } else {
                dir = new File(StatusFiles.getSavedVideosDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                dir = new File(StatusFiles.getSavedImagesDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            // Both collections are loaded here, off the UI thread, and stored in StatusFiles
            // before MainActivity starts in onPostExecute.
            StatusFiles.setAllImages(StatusFiles.loadImageCollection());
            StatusFiles.setAllVideos(StatusFiles.loadVideoCollection());


            // true on every path that completes; onPostExecute does not read it.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the UI thread once loading ends; finishing the splash keeps it from being
            // returned to with back.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }


    //onCreate is called on Creating This Activity
    //Prepare data in onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //Super Code : communicate with superclass
        setContentView(R.layout.activity_splash); //InflateLayout : Prepare ViewsContent

        //Check Installed Apps
        boolean whatsapp;
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and the
        // catch turns that into false.
        try {
            //Check if Normal WhatsApp is Installed
            getPackageManager().getPackageInfo("com.whatsapp", 0);
            whatsapp = true;
        } catch (Exception e) {
            //Catch any Exception and Ignore
            whatsapp = false;
        }
        StatusFiles.setWhatsAppInstalled(whatsapp);

        boolean business;
        try {
            //Check if WhatsApp Business is Installed
            getPackageManager().getPackageInfo("com.whatsapp.w4b", 0);
            business = true;
        } catch (Exception e) {
            //Catch any Exception and Ignore
            business = false;
        }
        // Both flags are stored before the folder choice below. It prefers the regular package
        // when both are installed and leaves the current folder unset here when neither is.
        StatusFiles.setBusinessInstalled(business);

        //Set App to Use The Status Folder
        if (StatusFiles.isWhatsAppInstalled()) {
            //Use Status Folder of WhatsApp if Installed Normally
            StatusFiles.setCurrentDir(StatusFiles.getWhatsAppStatusDir());
        } else if (StatusFiles.isBusinessInstalled()) {
            //Use Status Folder of WhatsApp Business if Installed
            StatusFiles.setCurrentDir(StatusFiles.getBusinessStatusDir());
        }
        //Access SharedPreferences
        SharedPreferences settingsSharedPreference = getSharedPreferences("settingsSharedPreferences", Context.MODE_PRIVATE);
        // Both preference files are private to the app and are handed to AppGlobals so other code
        // can reach them.
        AppGlobals.setSettingsPreferences(settingsSharedPreference); //Use A Global Variable to share Preference with entire Code
        SharedPreferences videosDurationPreferences = getSharedPreferences("videosDurationSharePreferences", Context.MODE_PRIVATE);
        AppGlobals.setVideosDurationPreferences(videosDurationPreferences);

        Context context = getApplicationContext();
        ServiceController.startStatusService(context);


        // true means a permission request is in flight, so folder preparation waits for
        // onRequestPermissionsResult instead.
        if (!requestStoragePermissions()) {
            new PrepareFoldersTask().execute(); //Executes on background Thread - Executes _ASYNCRONOUSLY_
        }
    }

    /**
     * On API 23 and up, returns true after requesting permissions if any checked one is denied.
     * Returns false when nothing needs asking, including below API 23, where permissions are
     * granted at install. FOREGROUND_SERVICE joins the request only on API 28 and up, where it
     * exists; the request code is 0.
     */
    public final boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED
                || this.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED ||
                this.checkSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED ||
                this.checkSelfPermission("android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_DENIED ||
                this.checkSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_DENIED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.INTERNET", "android.permission.FOREGROUND_SERVICE", "android.permission.WAKE_LOCK", "android.permission.ACCESS_NETWORK_STATE"}, 0);
            } else {
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.INTERNET", "android.permission.WAKE_LOCK", "android.permission.ACCESS_NETWORK_STATE"}, 0);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first denied result shows one non-cancelable dialog and returns, so folder
        // preparation does not start. Grant asks again, and Exit cancels the dialog and closes
        // every activity of the task through finishAffinity.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
                builder.setTitle("Storage Permission Required");
                builder.setMessage("Status App needs Storage Permissions to work properly.\n\nPlease grant the Permissions");
                builder.setIcon(R.drawable.folder);
                builder.setCancelable(false);
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        requestStoragePermissions(); //request again
                    }
                });
                builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finishAffinity();
                    }
                });
                builder.create().show();
                return;
            }
        }
        // An empty result array, which the platform delivers when the request is interrupted,
        // starts nothing.
        if (grantResults.length > 0) {
            new PrepareFoldersTask().execute(); //Executes on background Thread - Executes _ASYNCRONOUSLY_
        }
    }
}
