/*
 * Keeps one device identifier in a private shared-preferences file, saves that file through
 * Android backup, and provides a few device helpers. The backup system creates the agent and calls
 * onCreate to register the preferences file. UpdateDeviceId reads and writes that same file, and
 * the file name and key are shared by both paths. Other helpers report free external storage, open
 * an app's store page, set a StrictMode VM policy, or end the process.
 */
package com.garrolia.riverside;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.StatFs;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.util.List;

public class DeviceUtils extends BackupAgentHelper {
    // The name of the SharedPreferences file
    static final String SHARED = "RSAndroidShared";

    // A key to uniquely identify the set of backup data
    static final String UID = "RSAndroidDevceId";

    static final String TAG = "RSAndroidBackup";

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // The helper backs up the whole SHARED preferences file, and UID also names this data set
        // within the backup.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, SHARED);
        addHelper(UID, helper);
    }

    // Update deviceId in shared preferences
    public static String UpdateDeviceId(Context context, String deviceId) {
        Log.d(TAG, "UpdateDeviceId " + deviceId);

        SharedPreferences prefs = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);

        // The first stored ID always wins and the argument is then ignored: a call with "a" stores
        // and returns "a", and a later call with "b" still returns "a".
        if( prefs.contains(UID) ) {
            String deviceIdInPrefs = prefs.getString(UID, "");
            Log.d(TAG, "There is DeviceID in sharedPrefs: " + deviceIdInPrefs);

            return deviceIdInPrefs;
        } else {

            Log.d(TAG, "Create new sharedPref");

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(UID, deviceId);
            // commit writes synchronously, so the value is on disk before the backup request is
            // made.
            editor.commit();

            // A backup is requested only when a new ID has been written.
            new BackupManager(context).dataChanged();

            return deviceId;
        }
    }

    // Get free space
    public static long GetFreeDiskspace(Context context) {
        File storage = context.getExternalFilesDir(null);

        StatFs statFs = new StatFs(storage.getPath());
        long blockSizeLong = statFs.getBlockSizeLong();
        long blocksLong = statFs.getAvailableBlocksLong();

        // Available blocks times block size gives free bytes: 1000 blocks of 4096 bytes gives
        // 4,096,000.
        return blocksLong * blockSizeLong;
    }

    // Open AppStore
    public static void OpenAppStore(Context context, String packageName) {
        // A null or empty name falls back to this app's own package.
        if (packageName == null || packageName.isEmpty()) {
            packageName = context.getPackageName();
        }

        // Launch the Play Store app from within your app,  open page app installation.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        boolean marketFound = false;

        // find market app
        for (ResolveInfo r : list) {
            // Only the first activity from the store package is used, pinned with setComponent so
            // no chooser appears.
            if (r.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                ActivityInfo info = r.activityInfo;
                ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);

                // NEW_TASK lets a non-Activity context start the activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(name);

                // launcher market app
                context.startActivity(intent);

                marketFound = true;
                break;
            }
        }

        // market not found - launcher browser
        if (!marketFound) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    // Enable StrictMode VM checks, including cleartext network detection
    public static void detectCleartextNetwork() {
        // This replaces the whole VM policy, and violations are only logged.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectActivityLeaks()
                .detectFileUriExposure()
                .detectCleartextNetwork()
                .penaltyLog()
                .build());
    }

    // Force exit
    public static void ForceExit() {
        Log.i(TAG, "ForceExit");

        // Exit status 0 ends the whole process at once.
        System.exit(0);
    }
}
