/*
 * Drives the push-message service directly with data messages and checks what each message tag
 * leaves behind: posted notifications keyed by tag, the intents those notifications open,
 * package-scoped broadcasts, stored database rows and changes to the main screen's live ticket
 * list. setUp starts the local API server, stores a logged-in user whose access token the tests
 * use to query that server, and creates the service. tearDown stops the server. The push helper
 * turns alternating key and value arguments into a RemoteMessage. The opens helper reads back the
 * intent saved in a posted notification's content PendingIntent.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.NotificationDetailActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.adapter.TicketAdapter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncPNTokenService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private ApiServer server;
    private String token;
    /**
     * The Robolectric application whose shadow records the broadcasts, started services and
     * package-manager entries these tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        token = AppHost.storeLoggedInUser("kythuat1", "an@2024").getAccess_token();
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the service a data message as Firebase does; keysAndValues alternate. */
    private void push(String... keysAndValues) {
        // Each call builds a fresh message for the same sender; only the data map differs between
        // pushes.
        RemoteMessage.Builder message = new RemoteMessage.Builder("1022@fcm.googleapis.com");
        // Steps by two over alternating keys and values. For example, push("tag", "ticket",
        // "ticket_id", "104") adds tag=ticket and ticket_id=104. An odd argument count makes
        // keysAndValues[i + 1] run past the end and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Calls the handler synchronously on the test thread. Anything it posts to the main looper
        // waits until the looper is idled.
        service.onMessageReceived(message.build());
    }

    /** The intent that tapping the posted notification with this tag opens. */
    private static Intent opens(ShadowNotificationManager posted, String tag) {
        // Looks the notification up by tag with id 0, so each tag identifies one posted
        // notification. A later post with the same tag and id replaces the earlier one.
        return shadowOf(posted.getNotification(tag, 0).contentIntent).getSavedIntent();
    }

    @Test
    public void eachTagPostsItsNotificationAndUpdatesTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = main.findViewById(R.id.ticketRecyclerView);
        // The main screen loads its tickets in the background. Waiting for an adapter with three
        // items makes the later check that ticket 104 sits at position 0 meaningful.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        TicketAdapter tickets = (TicketAdapter) list.getAdapter();
        // Fetches ticket 104 from the server and wraps its content under a "ticket" key, which is
        // the shape the ticket push carries in ticket_data.
        String newTicket = new JSONObject().put("ticket",
                AppHost.server("GET", "api/tickets/104", token, null).getJSONObject("content")).toString();
        // The server's unread notification 1, pushed as it was filed
        String pushData = AppHost.server("GET", "api/notifications", token, null).getJSONArray("list").getJSONObject(0).toString();

        // The phone's store app opens market links
        ResolveInfo store = new ResolveInfo();
        // Registers an activity for this app's market link, so the ACTION_VIEW intent resolves in
        // the test package manager. The newAppVersion push is later checked to open that link.
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=vn.com.calrinor.x1022.binhduong.chuyenvien")), store);
        // Counts the broadcasts already sent, so that only those caused by the four pushes below
        // are checked.
        int sentBefore = shadowOf(app).getBroadcastIntents().size();
        push("tag", "ticket", "ticket_id", "104", "title", "Phiếu mới", "body", "Bếp từ báo lỗi E1", "priority", "high",
                "action_code", "101", "ticket_data", newTicket);
        push("tag", "pushNotification", "title", "Phiếu mới", "body", "Bạn được giao phiếu 101", "action_code", "900", "pushData", pushData);
        push("tag", "finishTicket", "ticket_id", "101", "title", "Phiếu đã hoàn thành", "body", "Phiếu 101");
        push("tag", "newAppVersion", "title", "Phiên bản mới", "body", "Vui lòng cập nhật");
        // Four push actions, the new notification and the finished ticket, all for this app alone
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(6, sent.size() - sentBefore);
        for (Intent broadcast : sent.subList(sentBefore, sent.size())) {
            assertEquals(app.getPackageName(), broadcast.getPackage());
        }
        // Runs the work the pushes posted to the main looper before the notifications and the list
        // are inspected.
        ShadowLooper.idleMainLooper();

        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        // One notification per push. The tags read below join the push tag with an id: ticket plus
        // 104 gives ticket104, pushNotification plus notification 1 gives pushNotification1,
        // finishTicket plus 101 gives finishTicket101. The new-version push uses the empty tag.
        assertEquals(4, posted.size());
        assertEquals("Bếp từ báo lỗi E1", posted.getNotification("ticket104", 0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(TicketActivity.class.getName(), opens(posted, "ticket104").getComponent().getClassName());
        assertEquals("104", opens(posted, "ticket104").getStringExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id"));
        // The pushed ticket is at position 0 of the adapter already on screen, so the push reached
        // the live list and not just storage.
        assertEquals("104", tickets.getItem(0).getTicket_id());

        // The notification id, 1, comes from the pushData JSON, not from action_code 900.
        assertEquals(1, opens(posted, "pushNotification1").getIntExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.notification.id", 0));
        // Each OrmLite getHelper must be paired with releaseHelper, hence the finally block.
        DatabaseHelper db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            assertEquals("Bếp từ báo lỗi E1", db.getTicketContentDao().queryForEq("ticket_id", "104").get(0).getContent());
            assertEquals("Bạn được giao phiếu 101: Máy lọc nước không lên nguồn", db.getNotificationDao().queryForId(1).getMessage());
        } finally {
            OpenHelperManager.releaseHelper();
        }

        assertEquals(MainActivity.class.getName(), opens(posted, "finishTicket101").getComponent().getClassName());
        // The finishTicket push removed ticket 101 from the live adapter, so a lookup by id gives
        // null.
        assertNull(tickets.getItemById("101"));
        // The new-version notification carries the empty tag and opens the store link for this
        // app's own package.
        assertEquals(Intent.ACTION_VIEW, opens(posted, "").getAction());
        assertEquals("market://details?id=vn.com.calrinor.x1022.binhduong.chuyenvien", opens(posted, "").getDataString());

        // Opening the pushed notification marks it read on the server
        Robolectric.buildActivity(NotificationDetailActivity.class, opens(posted, "pushNotification1")).setup();
        AppHost.runStartedServices();
        // is_read of 1 on the first listed notification shows that the server recorded the read.
        assertEquals(1, AppHost.server("GET", "api/notifications", token, null).getJSONArray("list").getJSONObject(0).getInt("is_read"));
    }

    @Test
    public void eachTicketPushOpensItsOwnTicket() {
        // Ten ticket pushes in a row. Each notification must keep its own ticket id extra, for
        // example tag ticket107 must open with extra 107, not with the last pushed id.
        for (int ticket = 101; ticket <= 110; ticket++) {
            push("tag", "ticket", "ticket_id", String.valueOf(ticket), "title", "Phiếu mới", "body", "Phiếu " + ticket);
        }

        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        for (int ticket = 101; ticket <= 110; ticket++) {
            assertEquals(String.valueOf(ticket), opens(posted, "ticket" + ticket)
                    .getStringExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id"));
        }
    }

    @Test
    public void highPriorityPushesRingAsAlarmsAfterNormalOnes() {
        push("tag", "ticket", "ticket_id", "101", "title", "Phiếu mới", "body", "Phiếu 101");
        push("tag", "ticket", "ticket_id", "107", "title", "Phiếu gấp", "body", "Phiếu 107", "priority", "high");

        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        ShadowNotificationManager posted = shadowOf(manager);
        // Sounds are read from each notification's channel through the manager, since on
        // channel-based Android versions the channel decides what plays.
        NotificationChannel normal = manager.getNotificationChannel(posted.getNotification("ticket101", 0).getChannelId());
        NotificationChannel high = manager.getNotificationChannel(posted.getNotification("ticket107", 0).getChannelId());
        // The push without a priority lands on a channel with the default notification sound. The
        // one with priority high lands on a channel with the alarm sound.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), normal.getSound());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), high.getSound());
        // A push's title does not rename the channels
        assertNotEquals("Phiếu gấp", normal.getName().toString());
    }

    @Test
    public void newPushTokenReachesTheServer() throws Exception {
        // A new token does not reach the server from here directly; it starts SyncPNTokenService,
        // which the test captures and runs by hand.
        service.onNewToken("fcm-token-of-this-phone");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncPNTokenService.class.getName(), started.getComponent().getClassName());
        // Creates the captured service and runs a single start command with start id 1, as the
        // system would after startService.
        Robolectric.buildService(SyncPNTokenService.class, started).create().startCommand(0, 1);
        // Polls until api/me reports the new push_token. optString returns an empty string for a
        // missing key, so the check stays false until the upload lands.
        AppHost.waitForWithClock(() -> "fcm-token-of-this-phone".equals(AppHost.server("GET", "api/me", token, null).optString("push_token")));
    }
}
