package vn.com.calrinor.x1022.binhduong.chuyenvien;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/** Puts the app on a phone that runs it: automatic time on, and the back-end stand-in on this machine. */
public final class AppHost {
    public static final String DATA_FILE = "stubs/api-server/data.json";

    private AppHost() {
    }

    public static ApiServer start() throws Exception {
        startAsNewProcess();
        ApiServer server = ApiServer.start(0, DATA_FILE);
        System.setProperty("vn.com.calrinor.x1022.binhduong.chuyenvien.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        return server;
    }

    /**
     * Robolectric keeps static state from test to test, where a phone would start the app in a new process: the
     * database helper that the app never releases, FileProvider's cache of storage roots, and the busy flags of
     * the services that the manifest declares.
     */
    private static void startAsNewProcess() throws Exception {
        OpenHelperManager.setHelper(null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        for (ServiceInfo service : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            if (service.name.startsWith(context.getPackageName())) {
                for (Field field : Class.forName(service.name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                        field.setAccessible(true);
                        field.setBoolean(null, false);
                    }
                }
            }
        }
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

    /** Stores the user as LoginActivity does after a successful login, so that the screens start logged in. */
    public static User storeLoggedInUser(String username, String password) throws Exception {
        String token = WSRequest.requestLogin(username, password).getString("access_token");
        User user = WSRequest.requestUserInformation(username, password, token);
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getUserDao().createOrUpdate(user);
        OpenHelperManager.releaseHelper();
        return user;
    }

    /** Asks the back-end stand-in directly, as another client would, to see its state. */
    public static JSONObject server(String method, String path, String accessToken, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("vn.com.calrinor.x1022.binhduong.chuyenvien.api.url") + path).openConnection();
        connection.setRequestMethod(method);
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject().put("list", new org.json.JSONArray(text.isEmpty() ? "[]" : text));
    }
}
