/*
 * Checks form input: phone-number lengths, minimum password length, email pattern and blank
 * strings.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.util.Log;
import android.util.Patterns;

public class ValidationHandler {

    /**
     * Checks only length, 10 to 14 characters inclusive, so any characters pass. Null throws
     * NullPointerException, as in the other length checks.
     */
    public static boolean isValidMobilePhoneNumber(String mobilePhoneNumber) {
        return mobilePhoneNumber.length() >= 10 && mobilePhoneNumber.length() <= 14;
    }

    public static boolean isValidPassword(String password) {
        return password.length() >= 4;
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber.length() >= 7 && phoneNumber.length() <= 10;
    }

    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Null or blank input fails only when nullable is true. With nullable false, every input
     * returns true, including null.
     */
    public static boolean isStringValid(String input, boolean nullable) {
        Log.d("VẠLAS", String.valueOf(nullable));
        if(nullable) {
            return !(input == null || input.trim().isEmpty());
        }
        else return true;
    }
}
