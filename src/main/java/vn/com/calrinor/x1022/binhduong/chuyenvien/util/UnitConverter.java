package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class UnitConverter {

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
