package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class ProgressHandler {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final boolean show, final View mProgressView, Context context) {
        // Fades the progress view in or out with the ViewPropertyAnimator APIs.
        int shortAnimTime = 200;
        // Falls back to 200 ms when there is no context to read the system short animation time
        // from.
        if(context != null)
            shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        if(mProgressView != null) {
            // A shown view is made visible before the fade starts so it is seen while its alpha
            // rises; a hidden one stays visible while it fades out, and the end listener hides it.
            if (show) mProgressView.setVisibility(View.VISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
