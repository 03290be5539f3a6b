/*
 * Checks that the main screen, opened by a manager account, fills the local database with the
 * server's reference data: repair states, request reasons, notifications, supplies and service
 * centres. setUp starts the server, registers the save services to track and stores the login. The
 * test forces one refresh. It then waits until the loaders are done, every checked table has rows
 * and no tracked service is running. Finally it compares the sorted ids from the server with the
 * sorted ids from the database.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.app.Application;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveNotificationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveSupplyService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;

/** The main list's reference data: its loaders and the save services they start fill the database. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tracks the three save services that the loaders start; they are destroyed in tearDown.
     */
    private AppHost.RunningServices services;
    private ApiServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        services = new AppHost.RunningServices(SaveNotificationService.class, SaveSupplyService.class, SaveServiceCenterService.class);
        // The returned user's access token is reused by serverIds to read the same lists the app
        // fetched.
        user = AppHost.storeLoggedInUser("quanly", "chau@2024");
    }

    @After
    public void tearDown() {
        services.destroy();
        server.stop();
    }

    @Test
    public void mainScreenStoresTheServersReferenceData() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on the one load that a pull to refresh makes.
        AppHost.refreshSettledManagersList(main, services);

        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            // Every condition goes into one await, because the save services write after the
            // loaders finish; waiting on the loaders alone could compare before those writes land.
            services.await(() -> !main.getSupportLoaderManager().hasRunningLoaders()
                    && db.getTicketRepairStateDao().countOf() > 0 && db.getTicketRequestReasonDao().countOf() > 0
                    && db.getNotificationDao().countOf() > 0 && db.getSupplyDao().countOf() > 0
                    && db.getServiceCenterDao().countOf() > 0 && services.noneRunning());
            // The lists are compared sorted, so order does not matter but duplicates do: a row
            // stored twice makes the database list longer than the server's.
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
        // Reads the given key of every entry in the response's list array as a string.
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
            // String.valueOf turns numeric ids into strings comparable with the server's, so 4
            // becomes "4"; a null id becomes "null".
            ids.add(String.valueOf(id.apply(row)));
        }
        Collections.sort(ids);
        return ids;
    }
}
