package vn.com.calrinor.x1022.binhduong.chuyenvien;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.LocationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.robolectric.Shadows.shadowOf;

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
     * database helper that the app's services and fragments never release, FileProvider's cache of storage roots,
     * and the busy flags of the services that the manifest declares.
     */
    private static void startAsNewProcess() throws Exception {
        // Background loads that earlier tests left running finish first, so that none lands in this test.
        Field loaderPool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        loaderPool.setAccessible(true);
        for (Object pool : new Object[] {AsyncTask.THREAD_POOL_EXECUTOR, loaderPool.get(null)}) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) pool;
            for (long end = System.currentTimeMillis() + 10000; (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
        }
        ShadowLooper.idleMainLooper();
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

    /**
     * Keeps the back-end stand-in busy, as a slow network would, until the returned hold is closed: the stand-in
     * serves one request at a time, and this one waits for a body that comes only at the close.
     */
    public static Closeable holdServer() throws Exception {
        URL api = new URL(System.getProperty("vn.com.calrinor.x1022.binhduong.chuyenvien.api.url"));
        Socket socket = new Socket(api.getHost(), api.getPort());
        OutputStream out = socket.getOutputStream();
        out.write("POST /hold HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 2\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        Thread.sleep(200);
        return () -> {
            out.write("{}".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            socket.getInputStream().read();
            socket.close();
        };
    }

    /** Lets the app's background tasks finish and delivers their results on the main looper. */
    public static void finishBackgroundTasks() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        ShadowLooper.idleMainLooper();
    }

    /** waitFor, letting the phone's clock run for the services' delayed passes. */
    public static void waitForWithClock(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /**
     * Runs the services the app started, as Android would where Robolectric only records the starts: one after the
     * other, the intent through a Parcel, each until it stops itself. LocationService runs until the main screen
     * stops it, so it is left out.
     */
    public static void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (!intent.getComponent().getClassName().equals(LocationService.class.getName())) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = Robolectric.buildService(type, delivered(intent)).create().startCommand(0, 1);
                waitForWithClock(() -> shadowOf(service.get()).isStoppedBySelf());
                service.destroy();
            }
        }
    }

    /**
     * Runs, as Android would, the SaveTicketService that the list started, from its start to its destruction; the
     * starts of other services are dropped.
     */
    public static void runStartedSaveTicketServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(SaveTicketService.class.getName())) {
                Robolectric.buildService(SaveTicketService.class, delivered(intent)).create().startCommand(0, 1).destroy();
            }
        }
    }

    /** The intent as the service gets it: every service intent goes through a Parcel on its way. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(RuntimeEnvironment.getApplication().getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Plays Android's part for services of these kinds while the screens run: runs each start the app makes (the
     * intent goes through a Parcel) on the service of that kind if it is still running, and destroys a service once
     * it has stopped itself.
     */
    public static final class RunningServices {
        private final Set<String> types = new HashSet<>();
        private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

        public RunningServices(Class<?>... types) {
            for (Class<?> type : types) {
                this.types.add(type.getName());
            }
        }

        public boolean noneRunning() {
            return running.isEmpty();
        }

        /** Waits while the app's tasks, services and timers do their work. */
        public void await(Callable<Boolean> condition) throws Exception {
            waitFor(() -> {
                // Half a second of the phone's time, in steps short enough that a service that
                // stopped itself is gone before its next 500 ms pass, as on Android.
                for (int step = 0; step < 10; step++) {
                    deliverStartedServices();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                }
                deliverStartedServices();
                return condition.call();
            });
        }

        /** Destroys the services still running, as the test ends. */
        public void destroy() {
            for (ServiceController<? extends Service> service : running.values()) {
                service.destroy();
            }
        }

        @SuppressWarnings("unchecked")
        private void deliverStartedServices() throws Exception {
            destroyStoppedServices();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                if (types.contains(name)) {
                    ServiceController<? extends Service> service = running.get(name);
                    if (service == null) {
                        service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), delivered(intent)).create();
                        running.put(name, service);
                    } else {
                        service.withIntent(delivered(intent));
                    }
                    service.startCommand(0, 1);
                    destroyStoppedServices();
                }
            }
        }

        private void destroyStoppedServices() {
            for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> service = it.next();
                if (shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    it.remove();
                }
            }
        }
    }

    /** Stops the back-end stand-in and closes the app's database helper, which its services and fragments never release. */
    public static void stop(ApiServer server) {
        server.stop();
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /** Saves the user's first page of tickets as the list screen saves it. */
    public static void saveTicketList(User user) throws Exception {
        ServiceHandler.startSaveTicketService(RuntimeEnvironment.getApplication(),
                WSRequest.requestAllTickets(user, 0, 0, null, null, null), user.getAccess_token());
        runStartedServices();
    }

    /** Opens the ticket screen as the list starts it, and waits until it shows the given view. */
    public static TicketActivity openTicket(String ticketId, final int viewId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", ticketId);
        final TicketActivity activity = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        waitForWithClock(() -> activity.findViewById(viewId) != null);
        return activity;
    }

    /**
     * Drags a finger down the list, far enough for the swipe layout to start refreshing. Robolectric plays the
     * spinner's animation but, drawing nothing, never ends it on the view as a device's frame does; the layout
     * calls the list's refresh listener from that end, so it is ended here.
     */
    public static void pullToRefresh(ViewGroup swipeLayout) throws Exception {
        long time = SystemClock.uptimeMillis();
        float x = swipeLayout.getWidth() / 2f;
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipeLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 600, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < swipeLayout.getChildCount(); i++) {
            if (swipeLayout.getChildAt(i) instanceof ImageView) {
                onAnimationEnd.invoke(swipeLayout.getChildAt(i));
            }
        }
    }

    /**
     * Lets a Manager's main screen settle, then pulls its list to refresh, which loads each list once. The spinner's
     * first selection may load every list a second time; each load clears its table before it starts the save
     * service, and ServiceHandler skips that start while the previous save of that list has not yet been destroyed,
     * so that second load can leave a table empty, or clear it late. That race is the app's own.
     */
    public static void refreshSettledManagersList(final MainActivity main, final RunningServices services) throws Exception {
        final Spinner employees = main.findViewById(R.id.main_employee_spinner);
        services.await(() -> employees.getCount() == 3 && employees.getSelectedItemPosition() == 0
                && !main.getSupportLoaderManager().hasRunningLoaders() && services.noneRunning());
        pullToRefresh((ViewGroup) main.findViewById(R.id.swipeContainer));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** A last location fix, stored as LocationService stores it. */
    public static void storeLocationFix(double latitude, double longitude) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        AppUtil.saveLastKnownLocation(RuntimeEnvironment.getApplication(), fix);
    }

    /** A camera app on the phone. */
    public static void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app writes a photo to the file the screen asked for and returns OK. */
    public static void takePhoto(Activity screen) throws Exception {
        // The phone's record of started activities is one list: earlier starts come first.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        }
        // The FileProvider's "external_files" root is the app's external files folder.
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replaceFirst("^/external_files/", "");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), path));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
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
