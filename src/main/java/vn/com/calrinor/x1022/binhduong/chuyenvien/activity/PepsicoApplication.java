/*
 * Declares an Application subclass that adds nothing to the platform default.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Application;

public class PepsicoApplication extends Application {
}
