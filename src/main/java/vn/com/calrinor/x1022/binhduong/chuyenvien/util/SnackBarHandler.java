/*
 * Shows Snackbars with a fixed background colour for each purpose: plain, error, success, and one
 * with a tappable action. Each method builds, recolours and shows in one call, so callers pick
 * only the variant, anchor view, message and duration.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackBarHandler {

    public static void show(View view, String message, int time) {
        Snackbar snackbar = Snackbar.make(view, message, time);
        snackbar.getView().setBackgroundColor(Color.parseColor("#00388D")); // change Snackbar's background color;
        snackbar.show();
    }

    public static void showError(View view, String message, int time) {
        Snackbar snackbar = Snackbar.make(view, message, time);
        snackbar.getView().setBackgroundColor(Color.parseColor("#EB1D39")); // change Snackbar's background color;
        snackbar.show();
    }

    /**
     * The action label gets its own text colour, and listener runs when it is tapped; time goes
     * straight to Snackbar.make as the duration.
     */
    public static void showWithAction(View view, String message, String action, View.OnClickListener listener, int time) {
        Snackbar snackbar = Snackbar.make(view, message, time);
        snackbar.getView().setBackgroundColor(Color.parseColor("#f16074")); // change Snackbar's background color;
        snackbar.setAction(action, listener);
        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
        snackbar.show();
    }

    public static void showSuccess(View view, String message, int time) {
        Snackbar snackbar = Snackbar.make(view, message, time);
        snackbar.getView().setBackgroundColor(Color.parseColor("#39B54A")); // change Snackbar's background color;
        snackbar.show();
    }
}
