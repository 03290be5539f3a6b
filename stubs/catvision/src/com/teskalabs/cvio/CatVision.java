// Stand-in for the CatVision.io screen-sharing SDK's CatVision: asks Android for screen capture and reports the session through the SDK's broadcasts; it shares nothing with anyone.
package com.teskalabs.cvio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class CatVision {

    private static final String ACTION_CVIO_SHARE_STARTED = "com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STARTED";
    private static final String ACTION_CVIO_SHARE_STOPPED = "com.teskalabs.cvio.intent.action.ACTION_CVIO_SHARE_STOPPED";
    private static final String CATEGORY_CVIO = "com.teskalabs.cvio.intent.category.CVIO";

    private static CatVision instance;

    private final Context context;
    private boolean started;

    private CatVision(Context context) {
        this.context = context;
    }

    public static synchronized CatVision getInstance(Context context) {
        if (instance == null) {
            instance = new CatVision(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    /** Shows Android's screen-capture consent; the answer comes to activity's onActivityResult. */
    public void requestStart(Activity activity, int requestCode) {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    /** With the user's consent (RESULT_OK) the session starts. */
    public void onActivityResult(Activity activity, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            started = true;
            broadcast(ACTION_CVIO_SHARE_STARTED);
        }
    }

    public void stop() {
        started = false;
        broadcast(ACTION_CVIO_SHARE_STOPPED);
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(CATEGORY_CVIO);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
