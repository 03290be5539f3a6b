/*
 * Drives the assign screen against the ApiServer from AppHost.start, with a user logged in and the
 * ticket list saved before each test. Each test opens a ticket through AppHost.openTicket and
 * clicks its assign button. It then builds AssignActivity itself from the intent the ticket screen
 * started for result, because Robolectric only records that start. Outcomes are checked on the
 * server by reading the ticket back with the user's access token rather than on the screen. The
 * second test holds the server, so a send-back request is still in flight while the screen is torn
 * down.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;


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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class AssignActivityTest {
    private ApiServer server;
    private User user;
    private Application app;

    /** The Manager is logged in and the ticket list saved, as the list screen saves it. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // storeLoggedInUser must come first: saveTicketList takes the user it returns.
        user = AppHost.storeLoggedInUser("quanly", "chau@2024");
        AppHost.saveTicketList(user);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Opens the assign screen from the ticket's assign action. */
    private static AssignActivity assignScreen(TicketActivity ticket) {
        ticket.findViewById(R.id.assignTicketButton).performClick();
        // getNextStartedActivityForResult removes the latest recorded start from Robolectric's
        // queue, so exactly one read follows each click; reading with nothing queued yields null
        // and this line would throw.
        return Robolectric.buildActivity(AssignActivity.class, shadowOf(ticket).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Picks an item as the user does from the spinner's list, once the list has loaded. */
    private static void pick(final Spinner spinner, int position) throws Exception {
        // Waiting for more items than the position keeps setSelection from running against an
        // adapter still being filled; position 2, for example, needs at least three items.
        AppHost.waitForWithClock(() -> spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // Idling lets the selection callback posted to the main looper run before the next pick or
        // click.
        ShadowLooper.idleMainLooper();
    }

    /** Presses the button and then OK on the alert that tells the server's answer. */
    private static void pressAndConfirm(View button) throws Exception {
        // Clearing the last alert first means the wait below only ends on the alert that this
        // click produces, not on one left from an earlier step.
        ShadowAlertDialog.reset();
        button.performClick();
        AppHost.waitForWithClock(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After OK is pressed, idling runs the dismissal and whatever the screen does next, such
        // as finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private JSONObject serverTicket(String ticketId) throws Exception {
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null);
    }

    @Test
    public void ticketIsAssignedToACentresEmployeesAndAnotherIsSentBackToTheCallCentre() throws Exception {
        AssignActivity assign = assignScreen(AppHost.openTicket("109", R.id.assignTicketButton));
        pick(assign.findViewById(R.id.assignDepartmentView), 1);
        Spinner people = assign.findViewById(R.id.assignPersonView);
        // Two successive picks in the person spinner select two people; the assertion below
        // expects both names in one JSON array string.
        pick(people, 1);
        pick(people, 2);
        ((EditText) assign.findViewById(R.id.assignNoteView)).setText("Hai người cùng xử lý");
        pressAndConfirm(assign.findViewById(R.id.assignTicketButton));
        assertTrue(assign.isFinishing());
        JSONObject assigned = serverTicket("109");
        assertEquals("[\"Trần Thị Bình\",\"Nguyễn Văn An\"]", assigned.getJSONObject("content").getString("employee_name"));
        // Only history entry 0 is checked for the note typed above.
        assertEquals("Hai người cùng xử lý", assigned.getJSONArray("history").getJSONObject(0).getString("note"));

        TicketActivity ticket = AppHost.openTicket("110", R.id.assignTicketButton);
        AssignActivity sendBack = assignScreen(ticket);
        ((EditText) sendBack.findViewById(R.id.sendBackToCallCenterNoteView)).setText("Sai khu vực");
        pressAndConfirm(sendBack.findViewById(R.id.sendBackToCallCenterButton));
        // The send-back is checked through the ticket's status on the server; the latest alert is
        // the one pressAndConfirm waited for, and its message must be the finished-ticket text.
        assertEquals("4", serverTicket("110").getJSONObject("content").getString("status"));
        assertEquals(ticket.getString(R.string.you_have_finished_your_ticket),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingWhileTheSendBackRunsClosesTheScreenQuietlyAndTheTicketStillGoesBack() throws Exception {
        TicketActivity ticket = AppHost.openTicket("110", R.id.assignTicketButton);
        ticket.findViewById(R.id.assignTicketButton).performClick();
        // The controller is kept rather than only the activity, so the test can drive pause, stop
        // and destroy itself.
        ActivityController<AssignActivity> sendBack = Robolectric.buildActivity(AssignActivity.class,
                shadowOf(ticket).getNextStartedActivityForResult().intent).setup();
        // Background work started by setup is drained first, so the hold taken below applies to
        // the send-back click.
        AppHost.finishBackgroundTasks();
        ((EditText) sendBack.get().findViewById(R.id.sendBackToCallCenterNoteView)).setText("Sai khu vực");
        Closeable slowNetwork = AppHost.holdServer();
        sendBack.get().findViewById(R.id.sendBackToCallCenterButton).performClick();
        // The screen is destroyed while the request is held; releasing the hold and draining tasks
        // then lets the request finish, and the server status shows that it still went through.
        sendBack.pause().stop().destroy();
        slowNetwork.close();
        AppHost.finishBackgroundTasks();
        assertEquals("4", serverTicket("110").getJSONObject("content").getString("status"));
    }
}
