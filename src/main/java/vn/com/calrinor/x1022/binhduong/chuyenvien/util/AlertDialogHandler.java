package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

/**
 * The app's message and confirmation dialogs. The context must be an Activity. A null listener
 * makes its button just close the dialog.
 */
public class AlertDialogHandler {

    /**
     * A message with one OK button, returned unshown. It cannot be cancelled with Back or an outside
     * touch, so the OK listener always runs when the dialog goes away.
     */
    public static AlertDialog buildAlert(Context context, String message,
                                         DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.action_ok, okListener)
                .create();
    }

    public static void showAlert(Context context, String message,
                                 DialogInterface.OnClickListener okListener) {
        buildAlert(context, message, okListener).show();
    }

    /**
     * Asks the user to change a system setting: the positive button runs settingsListener (which
     * opens the settings screen), the negative one closes the dialog.
     */
    public static void showSettingAlert(Context context, String message,
                                        DialogInterface.OnClickListener settingsListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.action_ok, settingsListener)
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * A titled question with two buttons. Only the buttons close it: an outside touch does not.
     */
    public static void showConfirmationDialog(Context context, String title, String message,
                                              String positiveText, String negativeText,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
