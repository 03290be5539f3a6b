/*
 * Checks the notification list and detail screens against the ApiServer from AppHost.start, using
 * a stored user's token. Robolectric does not run started services, so runStarted drains the app's
 * queue of started services and runs those of one class through buildService, create and
 * startCommand. The first test saves notifications through MainActivity and opens the list from
 * the drawer. It then opens the unread second row and runs the read-update service, waits until
 * the server reports the entry as read, and expects the row's title to lose bold. The second test
 * checks that the list still holds two items after recreate.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveNotificationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.UpdateNotificationAndTicketIsReadService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private ApiServer server;
    private String token;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        token = AppHost.storeLoggedInUser("kythuat1", "an@2024").getAccess_token();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs, as Android would, the started services of this class; starts of other services are dropped. */
    private boolean runStarted(Class<? extends Service> type) {
        boolean ran = false;
        // Each pass takes the next queued start until none is left; starts for other classes are
        // consumed as well, so a later call can no longer run them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // startCommand is given flags 0 and start id 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                ran = true;
            }
        }
        // The method returns false when no matching start was queued, which lets waitFor call it
        // again.
        return ran;
    }

    private TextView title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // line would then throw.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.notification_title);
    }

    private static boolean isBold(TextView view) {
        // A null typeface counts as not bold; the bit test also accepts BOLD_ITALIC.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void listOpensUnreadNotificationAndItsReadFlagReachesTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.waitFor(() -> runStarted(SaveNotificationService.class));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notification, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        NotificationActivity notifications = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();

        final RecyclerView list = notifications.findViewById(R.id.notificationRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Thông báo bảo trì hệ thống", title(list, 0).getText().toString());
        assertEquals("Phiếu mới", title(list, 1).getText().toString());
        // The unread notification's title is drawn bold.
        assertTrue(isBold(title(list, 1)));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                shadowOf(notifications).getNextStartedActivity()).setup().get();
        assertEquals("Bạn được giao phiếu 101: Máy lọc nước không lên nguồn",
                ((TextView) detail.findViewById(R.id.notification_message)).getText().toString());
        assertEquals("02/05/2024 09:15:00", ((TextView) detail.findViewById(R.id.notification_created_date)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_detail_button).getVisibility());

        assertTrue(runStarted(UpdateNotificationAndTicketIsReadService.class));
        AppHost.waitForWithClock(() -> {
            JSONArray onServer = AppHost.server("GET", "api/notifications", token, null).getJSONArray("list");
            // The server list is read at index 0 although the tapped row sat at position 1 on
            // screen, and the wait relies on that server entry's is_read turning 1.
            return onServer.getJSONObject(0).getInt("is_read") == 1;
        });
        // Idling lets the list rebind its rows before the title is checked for bold again.
        ShadowLooper.idleMainLooper();
        assertFalse(isBold(title(list, 1)));
    }

    @Test
    public void listStillShowsTheNotificationsAfterARotation() throws Exception {
        // MainActivity is built only so that its start of SaveNotificationService can be run,
        // which fills what the list shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> runStarted(SaveNotificationService.class));
        ActivityController<NotificationActivity> notifications = Robolectric.buildActivity(NotificationActivity.class).setup();
        // recreate rebuilds the screen as a rotation would, and get() then returns the new
        // instance.
        notifications.recreate();
        RecyclerView list = notifications.get().findViewById(R.id.notificationRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
