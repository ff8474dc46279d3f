/*
 * Checks the pop-up manager's contract with the game: which string code each button or the Back
 * key reports, that only one dialog is open at a time, and what getFreeMemory returns. Each test
 * gets a new activity through UnityPlayer.currentActivity. It reads the manager's static
 * alertDialog to reach the dialog the manager built, and it records callback values in codes in
 * the order they arrive. Because alertDialog is static, tearDown closes whatever a test leaves
 * open.
 */
package com.garrolia.nativemessage;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidNativePopUpsManagerTest {
    /**
     * Callback values in arrival order; each test gets a new list, because JUnit builds a new
     * instance for each test.
     */
    private final List<String> codes = new ArrayList<>();
    private final CallbackFunc func = codes::add;

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // This also sets alertDialog back to null, so no dialog carries over into the next test.
        AndroidNativePopUpsManager.dismissCurrentAlert();
    }

    // Shows a dialog, which must not be cancelable, and presses the button with that label.
    private static void press(Runnable show, int which, String label) {
        show.run();
        AlertDialog dialog = AndroidNativePopUpsManager.alertDialog;
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        // Lets the work queued on the main looper by the click run before the next show or the
        // final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Back reports on key down only and closes the dialog; other keys are consumed silently.
    private static void pressBack(Runnable show) {
        show.run();
        AlertDialog dialog = AndroidNativePopUpsManager.alertDialog;
        // Volume up is consumed and leaves the dialog open.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(dialog.isShowing());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eachDialogReportsItsButtonsAndBack() {
        Runnable neutral = () -> AndroidNativePopUpsManager.showDialogNeutral("T", "M", "Yes", "Cancel", "No", func);
        press(neutral, BUTTON_POSITIVE, "Yes");
        press(neutral, BUTTON_NEUTRAL, "No");
        press(neutral, BUTTON_NEGATIVE, "Cancel");
        pressBack(neutral);
        Runnable confirm = () -> AndroidNativePopUpsManager.showDialogConfirm("T", "M", "Yes", "Cancel", func);
        press(confirm, BUTTON_POSITIVE, "Yes");
        press(confirm, BUTTON_NEGATIVE, "Cancel");
        pressBack(confirm);
        Runnable info = () -> AndroidNativePopUpsManager.showInfoPopup("T", "M", "OK", func);
        press(info, BUTTON_POSITIVE, "OK");
        pressBack(info);
        // Neutral dialog: Yes gives 0, No gives 1, Cancel gives 2 and Back gives 2. Confirm: Yes
        // gives 0, Cancel gives 1 and Back gives 1. Info: OK gives 0 and Back gives 0. In each
        // case Back gives the same code as the dialog's last button.
        assertEquals(Arrays.asList("0", "1", "2", "2", "0", "1", "1", "0", "0"), codes);
    }

    @Test
    public void eachShowReplacesTheOpenDialogAndDismissClearsIt() {
        // Starts with no dialog open, whatever earlier tests did.
        AndroidNativePopUpsManager.dismissCurrentAlert();
        AndroidNativePopUpsManager.showInfoPopup("T", "M", "OK", func);
        AlertDialog first = AndroidNativePopUpsManager.alertDialog;
        AndroidNativePopUpsManager.showDialogConfirm("T", "M", "Yes", "Cancel", func);
        AlertDialog second = AndroidNativePopUpsManager.alertDialog;
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        AndroidNativePopUpsManager.dismissCurrentAlert();
        assertFalse(second.isShowing());
        assertNull(AndroidNativePopUpsManager.alertDialog);
        // A second dismiss with nothing open must not throw.
        AndroidNativePopUpsManager.dismissCurrentAlert();
        // Neither replacing a dialog nor dismissing one reports a code.
        assertTrue(codes.isEmpty());
    }

    @Test
    public void freeMemoryIsTheFreeJavaHeap() {
        long free = AndroidNativePopUpsManager.getFreeMemory();
        // These bounds match Runtime.freeMemory, which never exceeds totalMemory.
        assertTrue(free > 0 && free <= Runtime.getRuntime().totalMemory());
    }
}
