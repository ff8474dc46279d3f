/*
 * Tests DeviceUtils both as a backup agent and as a set of static helpers. The manifest's agent
 * must back up the prefs file that holds the device id. UpdateDeviceId keeps the first id and
 * requests a backup only when it stores one. GetFreeDiskspace counts available bytes, OpenAppStore
 * prefers the Play Store app, and detectCleartextNetwork turns on StrictMode checks. Robolectric's
 * application is the context throughout.
 */
package com.garrolia.riverside;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    // Android creates the agent that the manifest names; it backs up the whole prefs file.
    @Test
    public void manifestAgentRegistersThePrefsHelper() throws Exception {
        // Reads android:backupAgent from the application element of the real manifest; the path is
        // relative, so the test must run from the module root.
        String agent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml"))
                .getDocumentElement().getElementsByTagName("application").item(0)
                .getAttributes().getNamedItem("android:backupAgent").getNodeValue();
        // asSubclass fails unless the agent extends DeviceUtils; create runs the agent's onCreate,
        // which is where its helpers are added.
        DeviceUtils deviceUtils = Robolectric.buildBackupAgent(Class.forName(agent).asSubclass(DeviceUtils.class)).create().get();

        // mHelpers is a private field of the framework's dispatcher, read here by reflection.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(deviceUtils.getDispatcher(), "mHelpers");
        assertEquals("[RSAndroidDevceId]", helpers.keySet().toString());
        SharedPreferencesBackupHelper helper = (SharedPreferencesBackupHelper) helpers.get("RSAndroidDevceId");
        // The helper backs up the whole RSAndroidShared prefs file, which is the file
        // UpdateDeviceId writes.
        assertArrayEquals(new String[] {"RSAndroidShared"}, ReflectionHelpers.getField(helper, "mPrefGroups"));
    }

    @Test
    public void firstDeviceIdWinsAndOnlyItsStoreAsksForBackup() {
        assertEquals("first", DeviceUtils.UpdateDeviceId(context, "first"));
        assertEquals("first", context.getSharedPreferences("RSAndroidShared", Context.MODE_PRIVATE).getString("RSAndroidDevceId", null));
        // The first store makes one dataChanged call. The count persists across BackupManager
        // instances, so a new instance can read it.
        assertEquals(1, shadowOf(new BackupManager(context)).getDataChangedCount());

        assertEquals("first", DeviceUtils.UpdateDeviceId(context, "second"));
        // The stored id is returned and nothing is written, so the count stays at 1.
        assertEquals(1, shadowOf(new BackupManager(context)).getDataChangedCount());
    }

    @Test
    public void freeDiskspaceCountsAvailableBlocksOfExternalFilesDir() {
        ShadowStatFs.registerStats(context.getExternalFilesDir(null), 5000, 2000, 1000);
        // The arguments are total, free and available blocks; the expected result is the 1000
        // available blocks times BLOCK_SIZE, not the 2000 free ones.
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, DeviceUtils.GetFreeDiskspace(context));
    }

    private void addStore(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Store";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // The entry matches only the market intent for com.example.game, so the tests below must
        // open that package.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.example.game")), info);
    }

    @Test
    public void appStoreOpensPlayStoreAppWhenItResolves() {
        addStore("com.other.store");
        // The Play Store is added second yet is still chosen, so the choice goes by package name,
        // not by list order.
        addStore("com.android.vending");
        DeviceUtils.OpenAppStore(context, "com.example.game");

        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", intent.getDataString());
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Store"), intent.getComponent());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // The flags are masked so that extra flags on the intent don't fail the check.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void appStoreFallsBackToBrowserAndOwnPackage() {
        addStore("com.other.store");
        DeviceUtils.OpenAppStore(context, "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(context).getNextStartedActivity().getDataString());

        DeviceUtils.OpenAppStore(context, null);
        // Both null and empty fall back to the app's own package.
        DeviceUtils.OpenAppStore(context, "");
        String own = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        assertEquals(own, shadowOf(context).getNextStartedActivity().getDataString());
        assertEquals(own, shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void cleartextNetworkDetectionIsOn() {
        try {
            DeviceUtils.detectCleartextNetwork();
            assertTrue(StrictMode.vmCleartextNetworkEnabled());
            assertTrue(StrictMode.vmFileUriExposureEnabled());
        } finally {
            // Restores the default policy even if an assertion fails, so it can't leak into other
            // tests.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }
}
