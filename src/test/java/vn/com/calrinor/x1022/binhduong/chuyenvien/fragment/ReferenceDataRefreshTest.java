package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Function;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveNotificationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveSupplyService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main list's reference data: its loaders and the save services they start fill the database. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<String> serviceTypes = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private ApiServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        // A new process: the database helper, which the app never releases, starts anew on this
        // test's database.
        OpenHelperManager.setHelper(null);
        server = AppHost.start();
        runServices(SaveNotificationService.class, SaveSupplyService.class, SaveServiceCenterService.class);
        user = AppHost.storeLoggedInUser("quanly", "chau@2024");
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void mainScreenStoresTheServersReferenceData() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            await(() -> db.getTicketRepairStateDao().countOf() > 0 && db.getTicketRequestReasonDao().countOf() > 0
                    && db.getNotificationDao().countOf() > 0 && db.getSupplyDao().countOf() > 0
                    && db.getServiceCenterDao().countOf() > 0 && running.isEmpty());
            assertEquals(serverIds("api/repair-states", "product_repair_state_id"),
                    ids(db.getTicketRepairStateDao().queryForAll(), s -> s.getProduct_repair_state_id()));
            assertEquals(serverIds("api/ticket-request-reasons", "id_feedback_request_reason"),
                    ids(db.getTicketRequestReasonDao().queryForAll(), r -> r.getId_ticket_request_reason()));
            assertEquals(serverIds("api/notifications", "id_push_notification"),
                    ids(db.getNotificationDao().queryForAll(), n -> n.getNotification_id()));
            assertEquals(serverIds("api/supplies", "id_supply"), ids(db.getSupplyDao().queryForAll(), s -> s.getId_supply()));
            assertEquals(Arrays.asList("3", "4"), // the centres quanly supervises
                    ids(db.getServiceCenterDao().queryForAll(), c -> c.getService_center_id()));
            assertEquals("Trung tâm bảo hành Dĩ An", db.getServiceCenterDao().queryForId(4).getName());
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /** The ids of the server's list, sorted. */
    private List<String> serverIds(String path, String key) throws Exception {
        JSONArray list = AppHost.server("GET", path, user.getAccess_token(), null).getJSONArray("list");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString(key));
        }
        Collections.sort(ids);
        return ids;
    }

    /** The ids of the stored rows, sorted: a row stored twice shows twice. */
    private static <T> List<String> ids(List<T> rows, Function<T, Object> id) {
        List<String> ids = new ArrayList<>();
        for (T row : rows) {
            ids.add(String.valueOf(id.apply(row)));
        }
        Collections.sort(ids);
        return ids;
    }

    /**
     * Plays Android's part for services of these kinds: runs each start the app makes (the
     * intent goes through a Parcel), and destroys a service once it has stopped itself.
     */
    private void runServices(Class<?>... types) {
        for (Class<?> type : types) {
            serviceTypes.add(type.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private void deliverStartedServices() throws Exception {
        destroyStoppedServices();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (serviceTypes.contains(name)) {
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

    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Waits while the app's loaders, services and timers do their work. */
    private void await(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(() -> {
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
}
