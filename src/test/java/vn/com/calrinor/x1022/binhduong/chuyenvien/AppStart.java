/*
 * Boots the app under Robolectric against the ApiServer returned by AppHost.start and finds the
 * launcher activity by resolving a MAIN/LAUNCHER intent limited to the app's own package. It
 * builds that activity through its full setup lifecycle and idles the main looper. It then draws
 * the decor view into an ARGB_8888 bitmap saved as PNG, and printTexts walks the view tree
 * depth-first to print what is shown. The server is stopped in the finally block, so a failed
 * launch or write still releases it.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The start: runs the back-end stand-in and launches the app from the launcher activity that the manifest
 * declares, saves a screenshot of the first screen to target/start.png and prints the screen's visible texts.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = AppHost.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity returns the single best match for the intent; if the manifest
            // declared no launcher activity it would return null, and the next line would throw a
            // NullPointerException.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            // Idling runs the messages posted during setup, so the screenshot and the text dump
            // show the settled screen.
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            // Setup has measured the decor view, so its size follows the w360dp-h640dp qualifier;
            // a width or height of zero would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // The quality value is ignored for lossless PNG; the target directory must already
                // exist, because FileOutputStream does not create it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + activity.getClass().getSimpleName() + " (screenshot in target/start.png):");
            printTexts(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * A view that is not shown (itself or any ancestor invisible, or detached) is skipped together
     * with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still print their prompt;
            // empty text with a null or empty hint prints nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
