/*
 * Robolectric tests for the ticket request screen, reached from a ticket screen's menu. They cover
 * a supply request with one photographed supply, a recall request with reason, note and photo, and
 * a recall note kept across recreation. setUp starts the server, wraps SyncingTicketService in
 * AppHost.RunningServices, stores a technician, and fills the request reasons and supplies from
 * the server. It also stores a location fix and installs a camera app for AppHost.takePhoto. Each
 * submission goes through submit and is then awaited on the server through requests, which
 * re-fetches the ticket on every poll.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;



import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncingTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supply and recall requests, made on the request screen that the ticket screen's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class TicketRequestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Polled by await while SyncingTicketService sends submitted requests; destroyed in tearDown
     * before the server stops.
     */
    private AppHost.RunningServices services;
    private ApiServer server;
    private User user;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        services = new AppHost.RunningServices(SyncingTicketService.class);
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        // The reference data and the last fix the screens read, stored as the list screen, its
        // save services and the location service store them.
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // createOrUpdate writes rows keyed by id, so a repeated id replaces its row instead of
        // failing.
        for (TicketRequestReason reason : WSRequest.requestFetchTicketRequestReasons(user)) {
            helper.getTicketRequestReasonDao().createOrUpdate(reason);
        }
        for (Supply supply : WSRequest.requestCurrentServiceCenterSupplies(user)) {
            helper.getSupplyDao().createOrUpdate(supply);
        }
        OpenHelperManager.releaseHelper();
        // The last location fix the request screen reads, given as latitude then longitude.
        AppHost.storeLocationFix(10.9851, 106.6662);
        AppHost.installCameraApp();
    }

    @After
    public void tearDown() {
        services.destroy();
        server.stop();
    }

    @Test
    public void supplyRequestWithItsSuppliesReachesTheServer() throws Exception {
        Activity screen = openRequestScreen("101");
        // Part of a supply's name, typed without accents, then its suggestion picked.
        AutoCompleteTextView supplyField = screen.findViewById(R.id.auto_complete_supply_view);
        // The text is set, then idle lets the adapter filter before showDropDown;
        // performCompletion on entry 0 adds that supply to the list.
        supplyField.setText("loi loc");
        idle();
        supplyField.showDropDown();
        idle();
        supplyField.setListSelection(0);
        supplyField.performCompletion();
        idle();
        // The first child of the RecyclerView is the row just added for the picked supply.
        View row = ((RecyclerView) screen.findViewById(R.id.list)).getChildAt(0);
        ((Spinner) row.findViewById(R.id.supply_quantity_view)).setSelection(2); // "3"
        idle();
        // The button starts the photo capture that AppHost.takePhoto answers for this row.
        tap(row.findViewById(R.id.supply_before_button));
        AppHost.takePhoto(screen);
        submit(screen);

        // All three counts are awaited, because the request can reach the server before its supply
        // or the supply's photo.
        services.await(() -> requests("101").length() == 1 && requests("101").getJSONObject(0).getJSONArray("supplies").length() == 1
                && requests("101").getJSONObject(0).getJSONArray("supplies").getJSONObject(0).getJSONArray("images").length() == 1);
        JSONObject request = requests("101").getJSONObject(0);
        assertEquals(2, request.getInt("id_feedback_request_type"));
        JSONObject supply = request.getJSONArray("supplies").getJSONObject(0); // with its photo, awaited above
        assertEquals(2, supply.getInt("id_supply")); // "Lõi lọc nước"
        assertEquals(3, supply.getInt("quantity"));
    }

    @Test
    public void recallRequestWithReasonNoteAndPhotoReachesTheServer() throws Exception {
        Activity screen = openRequestScreen("103");
        ((Spinner) screen.findViewById(R.id.ticket_request_type_view)).setSelection(1); // recall
        idle();
        // Picks the recall reason by its view id; this reason makes the note and photo fields
        // required.
        tap(screen.findViewById(9256 + 4)); // "Cần mang máy về kho sửa chữa": note and photo required
        ((EditText) screen.findViewById(R.id.recall_reason_note_view)).setText("Máy cần thay bo mạch");
        tap(screen.findViewById(R.id.recall_reason_capture_image_btn));
        AppHost.takePhoto(screen);
        submit(screen);

        // Waits for both the request and its one image, then checks type, reason, note and the
        // stored image URL.
        services.await(() -> requests("103").length() == 1 && requests("103").getJSONObject(0).getJSONArray("images").length() == 1);
        JSONObject request = requests("103").getJSONObject(0);
        assertEquals(3, request.getInt("id_feedback_request_type"));
        assertEquals(4, request.getInt("id_feedback_request_reason"));
        assertEquals("Máy cần thay bo mạch", request.getString("request_note"));
        assertTrue(request.getJSONArray("images").getJSONObject(0).getString("img_url").startsWith("http://"));
    }

    @Test
    public void recallFormKeepsItsNoteThroughARotation() throws Exception {
        // Built again from the intent of the screen that openRequestScreen opened, as a controller
        // so it can be recreated.
        ActivityController<TicketRequestActivity> screen = Robolectric.buildActivity(TicketRequestActivity.class,
                openRequestScreen("103").getIntent()).setup();
        ((Spinner) screen.get().findViewById(R.id.ticket_request_type_view)).setSelection(1); // recall
        idle();
        ((EditText) screen.get().findViewById(R.id.recall_reason_note_view)).setText("Máy cần thay bo mạch");
        // recreate destroys the activity and builds a new one from its saved state; the note must
        // come back in the new instance's field.
        screen.recreate();
        idle();
        assertEquals("Máy cần thay bo mạch", ((EditText) screen.get().findViewById(R.id.recall_reason_note_view)).getText().toString());
    }

    /** Opens the ticket, then the request screen from its menu. */
    private Activity openRequestScreen(String ticketId) throws Exception {
        // Builds the ticket screen directly with the ticket id extra.
        TicketActivity ticketActivity = Robolectric.buildActivity(TicketActivity.class, new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", ticketId)).setup().get();
        final ViewPager pager = ticketActivity.findViewById(R.id.container);
        // Waits until the pager has an adapter, meaning the ticket has loaded, before its menu
        // item is clicked.
        services.await(() -> pager.getAdapter() != null);
        shadowOf(ticketActivity).clickMenuItem(R.id.action_ticket_request);
        // Builds the request screen from the intent the menu click recorded, carrying the user and
        // the ticket.
        return Robolectric.buildActivity(TicketRequestActivity.class, shadowOf(ticketActivity).getNextStartedActivity()).setup().get();
    }

    /**
     * Taps save, then presses the positive button of the confirmation dialog it shows.
     */
    private static void submit(Activity screen) {
        tap(screen.findViewById(R.id.save_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Send"
    }

    private JSONArray requests(String ticketId) throws Exception {
        // optJSONArray gives null while the ticket has no requests yet.
        JSONArray requests = AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null).optJSONArray("requests");
        // An empty array stands in for null so the await conditions can call length without
        // failing.
        return requests != null ? requests : new JSONArray();
    }

    /** A user can only tap what the screen shows. */
    private static void tap(View view) {
        // Fails the test instead of clicking a hidden view.
        assertTrue(view.isShown());
        view.performClick();
    }

    private static void idle() {
        // Runs only the main-looper tasks already due.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
