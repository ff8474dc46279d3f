/*
 * Shows modal native Android alert dialogs over the current Unity activity and reports the user's
 * choice to a CallbackFunc as a numeric string code. Each show method hands its work to the UI
 * thread, dismisses any dialog tracked in the shared static field, then builds, stores and shows a
 * new non-cancelable dialog. A key listener turns the back key into the same code as the cancel
 * button, or into "0" on the single-button popup.
 */
package com.garrolia.nativemessage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class AndroidNativePopUpsManager {

    /**
     * The dialog last created by a show method, or null after dismissCurrentAlert; shared by all
     * three show methods.
     */
    static AlertDialog alertDialog;

    /**
     * Reports "0" for yes, "1" for neutral, and "2" for cancel or the back key.
     */
    public static void showDialogNeutral(final String title, final String message, final String yesStr, final String cancelStr, final String neutralStr, final CallbackFunc func){
        // Android views may only be built and shown on the UI thread, so the whole dialog setup
        // runs there.
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            // Dismissing first keeps a single tracked dialog; otherwise the old one would stay
            // visible with no reference left to close it.
            dismissCurrentAlert();
            alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

            // Returning true consumes every key, so back is handled only here: it reports the
            // cancel code and dismisses the dialog.
            alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    func.Callback("2");
                    dialog.dismiss();
                }
                return true;
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yesStr, (dialog, which) -> func.Callback("0"));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, neutralStr, (dialog, which) -> func.Callback("1"));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelStr, (dialog, which) -> func.Callback("2"));

            alertDialog.show();
        });
    }

    /**
     * Reports "0" for yes, and "1" for cancel or the back key.
     */
    public static void showDialogConfirm(final String title, final String message, final String yesStr, final String cancelStr, final CallbackFunc func){
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            dismissCurrentAlert();
            alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    func.Callback("1");
                    dialog.dismiss();
                }
                return true;
            });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yesStr, (dialog, which) -> func.Callback("0"));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelStr, (dialog, which) -> func.Callback("1"));

            alertDialog.show();
        });
    }

    /**
     * Both the button and the back key report "0", so the caller sees one outcome.
     */
    public static void showInfoPopup(final String title, final String message, final String yesStr, final CallbackFunc func){
        UnityPlayer.currentActivity.runOnUiThread(() -> {
            dismissCurrentAlert();
            alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setCancelable(false);

            alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    func.Callback("0");
                    dialog.dismiss();
                }
                return true;
            });

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesStr, (dialog, which) -> func.Callback("0"));

            alertDialog.show();
        });
    }

    /**
     * Does nothing when no dialog is tracked.
     */
    public static void dismissCurrentAlert(){
        if(alertDialog != null){
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Free bytes in this process's Java heap, not device memory.
     */
    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

}
