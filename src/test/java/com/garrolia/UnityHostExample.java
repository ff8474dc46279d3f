/*
 * Plays the Unity host against the plug-in under Robolectric: it builds an activity, stores it in
 * UnityPlayer.currentActivity as the host would, then calls each pop-up and device helper in turn
 * and prints what comes back. Each show call is followed by press, which finds the newest dialog
 * and clicks one of its buttons, so shows and presses must alternate. The last pop-up is closed by
 * the game rather than by a press.
 */
package com.garrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.garrolia.nativemessage.AndroidNativePopUpsManager;
import com.garrolia.nativemessage.CallbackFunc;
import com.garrolia.riverside.DeviceUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: does the Unity host's part (sets UnityPlayer.currentActivity to the game's activity)
 * and calls the plug-in as a Unity script does. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Every button press arrives here as a string code; for the three presses below, the
        // output reads 1, then 0, then 0.
        CallbackFunc func = value -> System.out.println("Callback: " + value);

        AndroidNativePopUpsManager.showDialogNeutral("Quit", "Save before quitting?", "Save", "Cancel", "Quit", func);
        press(DialogInterface.BUTTON_NEUTRAL);
        AndroidNativePopUpsManager.showDialogConfirm("Buy", "Buy 100 coins?", "Buy", "Cancel", func);
        press(DialogInterface.BUTTON_POSITIVE);
        AndroidNativePopUpsManager.showInfoPopup("Info", "Level complete", "OK", func);
        press(DialogInterface.BUTTON_POSITIVE);
        AndroidNativePopUpsManager.showInfoPopup("Info", "Closed by the game", "OK", func);
        // Closes the open pop-up without a press; the manager test shows that no code is reported
        // in this case.
        AndroidNativePopUpsManager.dismissCurrentAlert();
        System.out.println("getFreeMemory: " + AndroidNativePopUpsManager.getFreeMemory());

        System.out.println("UpdateDeviceId: " + DeviceUtils.UpdateDeviceId(activity, "device-1"));
        // The first stored id wins, so this prints device-1 again.
        System.out.println("UpdateDeviceId again: " + DeviceUtils.UpdateDeviceId(activity, "device-2"));
        System.out.println("GetFreeDiskspace: " + DeviceUtils.GetFreeDiskspace(activity));
        DeviceUtils.OpenAppStore(activity, "com.garrolia.riverside");
        System.out.println("OpenAppStore opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        DeviceUtils.detectCleartextNetwork();
        System.out.println("detectCleartextNetwork: done");
    }

    private static void press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Pressing " + dialog.getButton(which).getText());
        dialog.getButton(which).performClick();
        // Runs the work the click queued on the main looper before the next dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
