/*
 * Exercises the main ticket list against the local API server: type filters, keyword and
 * scanned-code search, paging by scrolling, pull to refresh, a manager's employee picker,
 * recreation, a ticket hidden while the screen is stopped, and the offline fallback to stored
 * tickets. openListScreen stores a login, builds MainActivity, settles its loaders and runs the
 * SaveTicketService it started. Tests call settle after actions that start a load. shownTickets
 * binds a fresh holder for every adapter position, so it sees all loaded rows, not only those laid
 * out on screen.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.CaptureActivityAnyOrientation;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ticket list screen (jobs 3-7 and 32): kythuat1 has five open tickets, three to a page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class MainListFragmentTest {
    /**
     * Stopped in tearDown; the offline test also stops it early to cut the app off from the
     * server.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }


    /** Opens the main screen logged in, lets its loads finish and runs the SaveTicketService it started. */
    private ActivityController<MainActivity> openListScreen(String username, String password) throws Exception {
        // The login is stored before the activity is built, so the screen starts as this user.
        AppHost.storeLoggedInUser(username, password);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Order matters: loads settle first, then the SaveTicketService the list started is run,
        // then the looper is idled for whatever that service posted back.
        settle(controller.get());
        AppHost.runStartedSaveTicketServices();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private MainActivity openList(String username, String password) throws Exception {
        return openListScreen(username, password).get();
    }

    /** Lets the screen's layout, loaders and the callbacks they trigger finish. */
    private static void settle(final MainActivity main) throws Exception {
        // The first idle lets layout and loader starts run. The wait covers their background work.
        // The second idle delivers the finished loaders' results to the screen; without it the
        // list could still hold the old rows.
        ShadowLooper.idleMainLooper();
        AppHost.waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        ShadowLooper.idleMainLooper();
    }

    /** The "#id" that each row of the list shows, in order. */
    private static List<String> shownTickets(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.ticketRecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder per position instead of reading the RecyclerView's
            // children, so rows scrolled off screen are counted too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // The date view's text begins with the id token, so splitting on spaces and keeping
            // the first part gives "#101" for a text starting "#101 ".
            ids.add(((TextView) row.itemView.findViewById(R.id.ticket_date_view)).getText().toString().split(" ")[0]);
        }
        return ids;
    }

    private static Menu toolbarMenu(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static String radioText(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void typeRadioButtonsFilterTheList() throws Exception {
        MainActivity main = openList("kythuat1", "an@2024");
        // The first page holds tickets 101, 102 and 103.
        assertEquals(Arrays.asList("#101", "#102", "#103"), shownTickets(main));

        main.findViewById(R.id.maintenance_ticket_radio).performClick();
        settle(main);
        assertEquals(Arrays.asList("#102"), shownTickets(main));
        // Each radio label ends with the count of matching tickets in brackets, so (1) for
        // maintenance.
        assertTrue(radioText(main, R.id.maintenance_ticket_radio).endsWith("(1)"));

        main.findViewById(R.id.repair_ticket_radio).performClick();
        settle(main);
        assertEquals(Arrays.asList("#101", "#103"), shownTickets(main));

        main.findViewById(R.id.all_ticket_radio).performClick();
        settle(main);
        assertEquals(Arrays.asList("#101", "#102", "#103"), shownTickets(main));
        // (3) matches the loaded page, not the five open tickets the user has.
        assertTrue(radioText(main, R.id.all_ticket_radio).endsWith("(3)"));
    }

    @Test
    public void searchByKeywordListsTheMatchingTicket() throws Exception {
        MainActivity main = openList("kythuat1", "an@2024");
        MenuItem search = toolbarMenu(main).findItem(R.id.action_search);
        // The SearchView is used only after its action view is expanded. setQuery with submit set
        // to true fires the query as if the user had entered it.
        search.expandActionView();
        // The shop of ticket 102 is "Công ty TNHH Minh Phát"; the keyword is typed without accents.
        ((SearchView) search.getActionView()).setQuery("minh phat", true);
        settle(main);
        assertEquals(Arrays.asList("#102"), shownTickets(main));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndPullingRefreshesFromTheServer() throws Exception {
        MainActivity main = openList("kythuat1", "an@2024");
        RecyclerView list = main.findViewById(R.id.ticketRecyclerView);
        // Scrolling far past the end reaches the last row and loads the next page, bringing the
        // list to all five open tickets: 101, 102, 103, 107 and 108.
        list.scrollBy(0, 100000);
        settle(main);
        assertEquals(Arrays.asList("#101", "#102", "#103", "#107", "#108"), shownTickets(main));

        // Meanwhile the call centre takes ticket 101 back.
        String token = AppHost.server("POST", "api/login", null,
                new JSONObject().put("username", "quanly").put("password", "chau@2024")).getString("access_token");
        // The manager returns ticket 101 on the server only; the device keeps listing it until it
        // refreshes.
        AppHost.server("POST", "api/tickets/101/return", token, new JSONObject().put("note", "khách hủy"));

        // Scrolls back to the top, since a pull to refresh can only start when the list is at its
        // top.
        list.scrollBy(0, -100000);
        AppHost.pullToRefresh((ViewGroup) main.findViewById(R.id.swipeContainer));
        // The refresh asks for confirmation in a dialog; android.R.id.button1 is its positive
        // button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        settle(main);
        // After the refresh 101 is gone and the first page refills to three rows: 102, 103 and
        // 107.
        assertEquals(Arrays.asList("#102", "#103", "#107"), shownTickets(main));
    }

    @Test
    public void managerPicksAnEmployeeAndSeesTheirTickets() throws Exception {
        MainActivity main = openList("quanly", "chau@2024");
        // The manager's own list holds tickets 109 and 110 before an employee is picked.
        assertEquals(Arrays.asList("#109", "#110"), shownTickets(main));
        final Spinner employees = main.findViewById(R.id.main_employee_spinner);
        assertEquals(View.VISIBLE, employees.getVisibility());
        // The employee list fills in the background; three entries are expected.
        AppHost.waitFor(() -> employees.getCount() == 3);
        settle(main);

        // Position 0 is skipped. If no entry has user id 7 the index stays -1, and the selection
        // below then picks nothing.
        int kythuat1 = -1;
        for (int i = 1; i < employees.getCount(); i++) {
            if (((User) employees.getItemAtPosition(i)).getUser_id() == 7) {
                kythuat1 = i;
            }
        }
        employees.setSelection(kythuat1);
        settle(main);
        // After selecting the employee with user id 7, the list shows that employee's first page.
        assertEquals(Arrays.asList("#101", "#102", "#103"), shownTickets(main));
    }

    @Test
    public void afterTheScreenTurnsTheListIsShownAndFilters() throws Exception {
        ActivityController<MainActivity> controller = openListScreen("kythuat1", "an@2024");

        // recreate() destroys and rebuilds the activity the way a rotation does, so the new
        // instance must load again and run its save service again.
        MainActivity main = controller.recreate().get();
        settle(main);
        AppHost.runStartedSaveTicketServices();
        ShadowLooper.idleMainLooper();
        // Filtering on the rebuilt screen checks that the new instance's radio buttons still drive
        // its list.
        assertEquals(Arrays.asList("#101", "#102", "#103"), shownTickets(main));
        main.findViewById(R.id.maintenance_ticket_radio).performClick();
        settle(main);
        assertEquals(Arrays.asList("#102"), shownTickets(main));
    }

    @Test
    public void aTicketFinishedOverTheListLeavesItAndTheSavedNoticeShowsOnce() throws Exception {
        ActivityController<MainActivity> controller = openListScreen("kythuat1", "an@2024");

        // Ticket 101 is opened over the list and finished there.
        controller.pause().stop();
        // Sends the hide request for ticket 101 while the list is stopped; the idle below delivers
        // it.
        AppUtil.broadcastHideTicket(RuntimeEnvironment.getApplication(), "101");
        ShadowLooper.idleMainLooper();
        controller.restart().resume();
        // No settle runs here: the resumed list must already have dropped 101.
        assertEquals(Arrays.asList("#102", "#103"), shownTickets(controller.get()));

        // Back on the list, the app saves the tickets' details and says so once.
        int shown = ShadowToast.shownToastCount();
        // The toast count is taken just before the services run, so only their toasts are counted.
        AppHost.runStartedServices();
        // Exactly one new toast: a save run reported twice would fail here.
        assertEquals(1, ShadowToast.shownToastCount() - shown);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_all_ticket_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheListShowsTheTicketsSavedEarlier() throws Exception {
        ActivityController<MainActivity> online = openListScreen("kythuat1", "an@2024");
        // The first session saved the tickets through openListScreen and is then destroyed.
        online.pause().stop().destroy();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and a stopped server, the only source left is the stored tickets.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();

        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(offline);
        // The offline screen shows the same first page of three that was saved online.
        assertEquals(Arrays.asList("#101", "#102", "#103"), shownTickets(offline));
    }

    @Test
    public void aScannedCodeIsSearched() throws Exception {
        MainActivity main = openList("kythuat1", "an@2024");
        // performIdentifierAction triggers the scan menu item as a tap would.
        toolbarMenu(main).performIdentifierAction(R.id.action_scan, 0);

        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivityAnyOrientation.class.getName(), scan.getComponent().getClassName());
        // Answers the scanner with text 103 in QR_CODE format, in the shape the scanner activity
        // returns.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "103").putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        settle(main);
        // The scanned text is searched like a keyword, leaving only ticket 103.
        assertEquals(Arrays.asList("#103"), shownTickets(main));
    }
}
