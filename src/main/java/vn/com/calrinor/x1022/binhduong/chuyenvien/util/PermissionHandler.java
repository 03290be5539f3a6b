/*
 * Checks and requests Android runtime permissions for an activity, and shows a rationale snackbar
 * that asks again. Below Android 6.0 (API 23) permissions are granted at install time, so checks
 * report true and nothing is requested. mayRequestPermissions combines both steps: it returns true
 * when all permissions are held, and otherwise it starts a request whose answer reaches the
 * activity later under the given request code.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

public class PermissionHandler {

    /**
     * True only if every listed permission is granted; an empty array counts as granted.
     */
    public static boolean checkRequiredPermissions(String[] permissions, Activity mActivity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }else {
            for(String permission: permissions){
                if(ActivityCompat.checkSelfPermission(mActivity, permission)!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        }
    }
    public static void requestRequiredPermissions(String[] permissions, Activity mActivity, int permissionCode){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mActivity.requestPermissions(permissions, permissionCode);
        }
    }

    /**
     * A false return means the request dialog was started, not that access was denied; the caller
     * must wait for the activity's permission result callback carrying permissionCode.
     */
    public static boolean mayRequestPermissions(String[] permissions,Activity mActivity, int permissionCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkRequiredPermissions(permissions, mActivity)) {
            return true;
        }

        requestRequiredPermissions(permissions, mActivity, permissionCode);
        return false;
    }
    /**
     * The snackbar stays until the user taps OK, which sends the same request again with the same
     * code.
     */
    public static void showPermissionRationale(View view, String[] permissions, Activity mActivity, int permissionCode) {
        Snackbar.make(view, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                .setAction(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.M)
                    public void onClick(View v) {
                        requestRequiredPermissions(permissions, mActivity, permissionCode);
                    }
                }).show();
    }
}
