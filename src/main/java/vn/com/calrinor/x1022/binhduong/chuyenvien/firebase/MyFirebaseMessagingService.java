/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification.
 * The payload's "tag" decides which screen a tap opens. After posting, the service rebroadcasts
 * the payload's ticket and notification data to this app's own receivers. When a message ends a
 * ticket, it also sends a broadcast asking for that ticket's removal. uniqueTag joins the two
 * halves: it serves as both the PendingIntent request code and the notification tag. A new FCM
 * token is saved, and then a sync service is started.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.MainActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.NotificationActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.NotificationDetailActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.activity.TicketActivity;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.fragment.MainListFragment;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.JsonHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

/**
 * Android creates this service and calls it on the main thread for each message and each token
 * refresh.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "MyFirebaseMsgService ======> " + remoteMessage.getData());
        // Every incoming message takes this path, whatever its payload holds.
        sendNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        AppUtil.saveFCMToken(token, this);

        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        ServiceHandler.startSyncPNTokenService(this);

    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // The catch at the end swallows any exception. The message then posts no notification and
        // sends no broadcast.
        try {
            // large icon
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo_only_new);

            // payload
            if (remoteMessage.getData() != null) {
                // Each field starts empty. If the payload gives no tag with an id, uniqueTag stays
                // "": its hashCode 0 becomes the request code, and "" becomes the notification
                // tag.
                String ticketId = "";
                String title = "";
                String body = "";
                String tag = "";
                String priority = AppConstant.NOTIFICATION_PRIORITY_NORMAL;
                String uniqueTag = "";

                // The default tap target is MainActivity. FLAG_ACTIVITY_CLEAR_TOP brings an
                // existing instance forward and removes the activities above it.
                Intent goToIntent = new Intent(this, MainActivity.class);
                goToIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // read payload
                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                }

                if (remoteMessage.getData().containsKey("body")) {
                    body = remoteMessage.getData().get("body");
                }

                if (remoteMessage.getData().containsKey("tag")) {
                    tag = remoteMessage.getData().get("tag");
                }

                if (remoteMessage.getData().containsKey("priority")) {
                    priority = remoteMessage.getData().get("priority");
                }


                // A switch on a null String would throw NullPointerException, so a tag key that
                // maps to null is skipped here.
                if (tag != null) {
                    switch (tag) {
                        case AppConstant.NEW_TICKET_TAG: {
                            // If the tag is T and ticket_id is "42", uniqueTag becomes T + "42".
                            // Each ticket therefore gets its own notification slot and request
                            // code.
                            if (remoteMessage.getData().containsKey("ticket_id")) {
                                ticketId = remoteMessage.getData().get("ticket_id");
                                uniqueTag = tag + ticketId;
                            }

                            // get may return null, so both null and empty leave the tap target at
                            // MainActivity.
                            if (ticketId != null && !ticketId.equals("")) {
                                goToIntent = new Intent(this, TicketActivity.class);
                                Bundle b = new Bundle();
                                b.putString(AppConstant.ID_TICKET_BUNDLE, ticketId);
                                goToIntent.putExtras(b);
                            }

                            break;
                        }
                        case AppConstant.NOTIFICATION_TAG: {
                            if (remoteMessage.getData().containsKey("pushData")) {
                                try {
                                    // If pushData is not valid JSON or has no
                                    // id_push_notification, ticketId stays "" and the tap still
                                    // opens MainActivity.
                                    JSONObject jsonPushData = new JSONObject(remoteMessage.getData().get("pushData"));
                                    String pushNotificationId = jsonPushData.getString("id_push_notification");
                                    ticketId = pushNotificationId;
                                    Log.d(TAG, ticketId);
                                    uniqueTag = tag + ticketId;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (!ticketId.equals("")) {
                                goToIntent = new Intent(this, NotificationDetailActivity.class);
                                Bundle b = new Bundle();
                                // A non-numeric id makes Integer.valueOf throw
                                // NumberFormatException. The outer catch absorbs it, so nothing is
                                // posted.
                                b.putInt(AppConstant.ID_NOTIFICATION_BUNDLE, Integer.valueOf(ticketId));
                                goToIntent.putExtras(b);
                            }

                            break;
                        }
                        case AppConstant.FINISH_TICKET_TAG: {

                            // The removal broadcast goes out right away, before the notification
                            // is built. The tap target stays MainActivity.
                            if (remoteMessage.getData().containsKey("ticket_id")) {
                                ticketId = remoteMessage.getData().get("ticket_id");
                                uniqueTag = tag + ticketId;
                                broadcastFinishTicket(this, ticketId);
                            }

                            break;
                        }
                        case AppConstant.NEW_APP_VERSION_TAG: {
                            goToIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConstant.APP_ID));
                            // With no store app to open the market link, the store's web page opens.
                            if (goToIntent.resolveActivity(getPackageManager()) == null) {
                                goToIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppConstant.APP_ID));
                            }

                            break;
                        }
                        // Unknown tags keep MainActivity and share the empty uniqueTag.
                        default:
                            break;
                    }
                }

                // PendingIntents whose Intents differ only in extras are told apart by request
                // code, so each ticket's or notification's tag gives its own. FLAG_ONE_SHOT lets
                // this PendingIntent fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueTag.hashCode(), goToIntent, PendingIntent.FLAG_ONE_SHOT);
                // Normal priority: notification sound and pattern 1000, 1000, 1000, 1000, 1000.
                // The first value is a pause, and values then alternate on and off, which gives
                // two one-second buzzes.
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                long[] vibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
                int channelIdRes = R.string.default_notification_channel_id;
                int channelNameRes = R.string.menu_notification;

                // High priority switches to the alarm sound. Its pattern (a 500 ms pause, then on
                // 1000 / off 500 repeated) gives six one-second buzzes.
                if (priority != null && priority.equals(AppConstant.NOTIFICATION_PRIORITY_HIGH)) {
                    defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    vibratePattern = new long[]{500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
                    // A channel keeps the sound and vibration it was first made with, so these
                    // go to a channel of their own.
                    channelIdRes = R.string.high_priority_notification_channel_id;
                    channelNameRes = R.string.high_priority_notification_channel_name;
                }

                final String notificationChannelId = getString(channelIdRes);
                // Below Android 8, the sound, vibration, lights and PRIORITY_MAX set here decide
                // how the notification alerts.
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, notificationChannelId)
                                .setSmallIcon(R.drawable.ic_notification)
                                .setLargeIcon(largeIcon)
                                .setContentTitle(title)
                                .setContentText(body)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setPriority(NotificationCompat.PRIORITY_MAX) // this priority - for headsup notification
                                .setVibrate(vibratePattern)
                                .setLights(Color.BLUE, 3000, 3000)
                                .setContentIntent(pendingIntent);

                // May be null, so both uses below check it first.
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // On Android 8 and above, these channel settings decide sound and vibration,
                    // not the builder's. Once a channel with this id exists, Android keeps its
                    // first importance, sound and vibration. Later calls only update its name.
                    NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, getString(channelNameRes), importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build());
                    notificationChannel.setVibrationPattern(vibratePattern);
                    notificationChannel.enableVibration(true);
                    // Lets the full content show on the lock screen.
                    notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                // Notification id 0 with uniqueTag as tag means a newer message with the same tag
                // replaces the older one. All messages without a uniqueTag therefore replace each
                // other.
                if (notificationManager != null) {
                    notificationManager.notify(uniqueTag, 0, notificationBuilder.build());
                }

                // Runs only after a notification is posted, so an exception above also stops the
                // in-app broadcasts.
                sendPushData(this, remoteMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the main broadcast whenever the data map is non-null, even when it has neither
     * action_code nor ticket_data. When pushData is present, its separate notification broadcast
     * goes out first.
     */
    static void sendPushData(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage.getData() != null) {
            Intent intent = new Intent();
            intent.setAction(MainListFragment.mBroadcastActionCode);
            // Only this app's receivers get the push's ticket data.
            intent.setPackage(context.getPackageName());

            if (remoteMessage.getData().containsKey("action_code")) {
                intent.putExtra(AppConstant.BROADCAST_ACTION_CODE, remoteMessage.getData().get("action_code"));
            }

            // ticket_data must be a JSON object holding a "ticket" object. If it is missing or
            // unparsable, the main broadcast still goes out with no ticket extra.
            if (remoteMessage.getData().containsKey("ticket_data")) {
                try {
                    JSONObject jsonTicketData = new JSONObject(remoteMessage.getData().get("ticket_data"));
                    TicketContent ticketContent = null;

                    if (jsonTicketData.has("ticket")) {
                        ticketContent = JsonHandler.handleTicketContent(jsonTicketData.getJSONObject("ticket"), 0);
                    }

                    if (ticketContent != null) {
                        intent.putExtra(AppConstant.BROADCAST_TICKET_DATA, ticketContent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // pushData is parsed into a Notification and sent on a separate action to
            // NotificationActivity's receivers. A parse failure skips only this broadcast.
            if (remoteMessage.getData().containsKey("pushData")) {
                try {
                    JSONObject jsonPushData = new JSONObject(remoteMessage.getData().get("pushData"));
                    Notification notification = JsonHandler.handleNotification(jsonPushData);

                    Intent notificationIntent = new Intent();
                    notificationIntent.setAction(NotificationActivity.mBroadcastNewNotification);
                    notificationIntent.setPackage(context.getPackageName());
                    notificationIntent.putExtra(AppConstant.BROADCAST_NOTIFICATION_DATA, notification);

                    context.sendBroadcast(notificationIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            context.sendBroadcast(intent);
        }
    }

    /**
     * Sends the ticket id as a string, limited to this app's package, for MainListFragment's
     * removal receiver.
     */
    static void broadcastFinishTicket(Context context, String ticketId) {
        Intent intent = new Intent();
        intent.setAction(MainListFragment.mBroadcastRemoveTicketId);
        intent.setPackage(context.getPackageName());
        intent.putExtra(AppConstant.BROADCAST_REMOVE_TICKET_ID, ticketId);

        context.sendBroadcast(intent);
    }
}
