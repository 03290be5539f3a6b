package vn.com.calrinor.x1022.binhduong.chuyenvien;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Puts the app on a phone that runs it: automatic time on, and the back-end stand-in on this machine. */
public final class AppHost {
    public static final String DATA_FILE = "stubs/api-server/data.json";

    private AppHost() {
    }

    public static ApiServer start() throws Exception {
        ApiServer server = ApiServer.start(0, DATA_FILE);
        System.setProperty("vn.com.calrinor.x1022.binhduong.chuyenvien.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        return server;
    }

    /** Runs the main looper until the condition holds, while the app's background tasks and services do their work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
