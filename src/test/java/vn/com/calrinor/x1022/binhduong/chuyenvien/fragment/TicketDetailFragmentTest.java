/*
 * Exercises the ticket detail screen against the local API server: editing the note, finishing a
 * ticket with a stored location fix, confirming a deadline through a date picker, attaching a
 * file, and refreshing status from the server. setUp starts the server, stores the login and saves
 * that user's ticket list on the device. Most changes are sent by services the screen starts, so
 * tests run those services before reading the ticket back from the server through serverTicket.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;
import com.j256.ormlite.android.apptools.OpenHelperManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class TicketDetailFragmentTest {
    private ApiServer server;
    private User user;
    private Application app;

    /** The user is logged in and the ticket list saved, as the list screen saves it. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        AppHost.saveTicketList(user);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Returns the OrmLite helper used to read stored ticket rows.
     */
    private static DatabaseHelper db() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    private static String text(TicketActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JSONObject serverTicket(String ticketId) throws Exception {
        // Reads the ticket with the logged-in user's token. The tests read its content,
        // feedback_image and resources objects.
        return AppHost.server("GET", "api/tickets/" + ticketId, user.getAccess_token(), null);
    }

    private static byte[] download(String url) throws Exception {
        // Reads byte by byte until read returns -1. try-with-resources closes the stream even if a
        // read throws.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void updatedNoteIsSyncedToTheServer() throws Exception {
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        ((EditText) activity.findViewById(R.id.ticketNoteView)).setText("Đã thay bo nguồn");
        // The update is sent by a started service, so runStartedServices must run before the
        // server shows the new note.
        activity.findViewById(R.id.update_ticket_button).performClick();
        AppHost.runStartedServices();
        assertEquals("Đã thay bo nguồn", serverTicket("101").getJSONObject("content").getString("note"));
    }

    @Test
    public void finishedTicketIsCompletedOnTheServerAndLeavesTheDevice() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.runStartedServices();
        // The stored fix 10.9851, 106.6662 is expected back on the server as img_lat and img_lng
        // of the finish image.
        AppHost.storeLocationFix(10.9851, 106.6662);
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        activity.findViewById(R.id.finish_ticket_button).performClick();
        // Finishing asks for confirmation; only the positive button goes ahead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Once finishing is confirmed, the ticket screen closes itself.
        assertTrue(activity.isFinishing());

        AppHost.runStartedServices();
        // Only after the started services run does the server show the finished status and the
        // image location.
        assertEquals("3", serverTicket("101").getJSONObject("content").getString("status"));
        JSONObject image = serverTicket("101").getJSONObject("feedback_image");
        // A delta of 1e-9 tolerates only floating-point round-trip noise.
        assertEquals(10.9851, image.getDouble("img_lat"), 1e-9);
        assertEquals(106.6662, image.getDouble("img_lng"), 1e-9);
        // No stored content row remains for ticket 101, so the ticket has left the device.
        assertEquals(0, db().getTicketContentDao().queryForEq("ticket_id", "101").size());
    }

    @Test
    public void confirmedDeadlineReachesTheServerAndIsShown() throws Exception {
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        // The confirm button opens a dialog whose date field opens a second dialog, the date
        // picker. dialog keeps the first one for the note and save steps.
        activity.findViewById(R.id.confirmDeadlineButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmDeadlineDateView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar deadline = Calendar.getInstance();
        // The deadline is today plus seven days; Calendar rolls over month and year ends.
        deadline.add(Calendar.DATE, 7);
        picker.updateDate(deadline.get(Calendar.YEAR), deadline.get(Calendar.MONTH), deadline.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle delivers the picked date to the deadline dialog before the note is typed.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.confirmDeadlineNoteView)).setText("Hẹn khách thứ bảy");
        dialog.findViewById(R.id.saveDeadlineButton).performClick();
        // The dialog closes once saving completes, so the test polls until it is hidden.
        AppHost.waitForWithClock(() -> !dialog.isShowing());

        // The same day is shown on screen as day/month/year and stored on the server as
        // year-month-day with a 00:00:00 time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(deadline.getTime()), text(activity, R.id.ticketDeadlineView));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US).format(deadline.getTime()),
                serverTicket("101").getJSONObject("content").getString("ticket_deadline"));
    }

    /** A file on the phone that the file picker hands back. */
    private Uri pickableFile(byte[] bytes) throws Exception {
        // Written under the app's external files directory so FileProvider can map it to a content
        // URI. The file name is what the attachment row must show.
        File file = new File(app.getExternalFilesDir(null), "bien-ban.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The authority must match a provider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        Uri picked = FileProvider.getUriForFile(app, "vn.com.calrinor.x1022.binhduong.chuyenvien.provider", file);
        // Robolectric on Java 17 cannot close a provider's file descriptor, so the picked file's bytes are handed over directly.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        return picked;
    }

    @Test
    public void attachedFileIsUploadedListedAndOpensFromTheServer() throws Exception {
        byte[] bytes = "Biên bản kiểm tra máy lọc nước".getBytes(StandardCharsets.UTF_8);
        Uri picked = pickableFile(bytes);

        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        activity.findViewById(R.id.chooseAttachmentsButton).performClick();
        // The picker intent is captured and answered with the content URI, as a system file picker
        // would answer.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        final RecyclerView attachments = activity.findViewById(R.id.attachmentsView);
        // Waits until the upload lists one attachment and its row has been laid out, since that
        // row's views are read next.
        AppHost.waitForWithClock(() -> attachments.getAdapter().getItemCount() == 1 && attachments.findViewHolderForAdapterPosition(0) != null);

        View row = attachments.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("bien-ban.txt", ((TextView) row.findViewById(R.id.myResourceNameView)).getText().toString());
        row.findViewById(R.id.viewMyResourceButton).performClick();
        // Tapping view starts an ACTION_VIEW intent on the server's download link for the
        // attachment, not on the local file.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(serverTicket("101").getJSONObject("resources").getJSONArray("feedback").getJSONObject(0).getString("download"),
                view.getDataString());
        // Downloading that link returns exactly the picked bytes, so the upload stored them
        // unchanged.
        assertArrayEquals(bytes, download(view.getDataString()));
    }

    @Test
    public void aFileAttachedAfterLeavingAndComingBackIsReportedOnce() throws Exception {
        Uri picked = pickableFile("Biên bản kiểm tra máy lọc nước".getBytes(StandardCharsets.UTF_8));
        // Built by hand with the ticket id extra, so the controller can pause, stop and resume the
        // screen.
        ActivityController<TicketActivity> controller = Robolectric.buildActivity(TicketActivity.class,
                new Intent(app, TicketActivity.class).putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101")).setup();
        final TicketActivity activity = controller.get();
        AppHost.waitForWithClock(() -> activity.findViewById(R.id.ticketContentView) != null);
        // The screen is left and resumed before attaching; a result handled twice after the return
        // would show two toasts.
        controller.pause().stop().restart().resume();

        activity.findViewById(R.id.chooseAttachmentsButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The toast count is taken before the result arrives, so only this upload's toasts are
        // counted.
        int shown = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Waits for the first toast, then idles so that a second toast, if any, also appears
        // before counting.
        AppHost.waitForWithClock(() -> ShadowToast.shownToastCount() > shown);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount() - shown);
        assertEquals(app.getString(R.string.successfully_uploaded_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusAndActionsAreRefreshedFromTheServer() throws Exception {
        TicketActivity activity = AppHost.openTicket("101", R.id.ticketContentView);
        // The status label before the change.
        assertEquals("Đang xử lý", text(activity, R.id.ticket_status_view));
        String managerToken = AppHost.server("POST", "api/login", null,
                new JSONObject().put("username", "quanly").put("password", "chau@2024")).getString("access_token");
        // The manager returns ticket 101 on the server while the technician's screen stays open.
        AppHost.server("POST", "api/tickets/101/return", managerToken, new JSONObject().put("note", "Khách hủy yêu cầu"));

        // Requests the ticket detail explicitly; runStartedServices then runs that request, and
        // the open screen updates from its result.
        ServiceHandler.startGetTicketDetailService(app, "101", user.getAccess_token());
        AppHost.runStartedServices();
        assertEquals("Trả về tổng đài", text(activity, R.id.ticket_status_view));
        // A returned ticket offers no actions: the floating menu is hidden and the note field is
        // disabled.
        assertTrue(((FloatingActionMenu) activity.findViewById(R.id.floatingActionMenu)).isMenuHidden());
        assertFalse(activity.findViewById(R.id.ticketNoteView).isEnabled());
        // The stored row's status changes as well, not just the label on screen.
        assertEquals("4", db().getTicketContentDao().queryForEq("ticket_id", "101").get(0).getStatus());
    }
}
