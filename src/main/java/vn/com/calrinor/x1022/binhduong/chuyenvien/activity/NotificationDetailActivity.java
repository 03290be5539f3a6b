/*
 * Shows one stored notification, chosen by the id in the launching intent, and records that it has
 * been read. Each onResume reads the id, opens the database through prepareDatabase, takes the
 * first stored user and runs loadSavedNotification. That method fills the views, queues a DataSync
 * row for an unread item, saves the read flag, tells the list screen by broadcast and, when
 * online, starts the service that updates read flags. The view-detail button appears only for
 * interactive notifications that carry an object, and interactWithObject opens the ticket screen
 * for ticket objects.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.RelativeTimeHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ServiceHandler;

public class NotificationDetailActivity extends AppCompatActivity {

  private Context mContext;
  /**
   * Id from the intent extras; 0 means none was given, and then nothing is loaded.
   */
  private int notification_id;
  /**
   * The row on screen; interactWithObject reads it when the button is tapped.
   */
  private Notification notification;
  private User user;
  private DatabaseHelper databaseHelper;
  private Dao<User, Integer> userDao;
  private Dao<Notification, Integer> notificationDao;
  private Dao<DataSync, Integer> dataSyncDao;

  private TextView initialCircleView;
  private TextView createdByView;
  private TextView createdDateView;
  private TextView titleView;
  private TextView messageView;
  private Button viewDetailButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notification_detail);

    mContext = this;
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    initialCircleView = (TextView) findViewById(R.id.notification_initial_circle);
    createdByView = (TextView) findViewById(R.id.notification_created_by);
    createdDateView = (TextView) findViewById(R.id.notification_created_date);
    titleView = (TextView) findViewById(R.id.notification_title);
    messageView = (TextView) findViewById(R.id.notification_message);
    viewDetailButton = (Button) findViewById(R.id.view_detail_button);

    // Taps can arrive before any row is loaded, so interactWithObject checks everything again and
    // does nothing without a notification.
    viewDetailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        interactWithObject();
      }
    });

  }

  @Override
  protected void onResume() {
    // Runs on every resume, so coming back from the ticket screen reloads the row; the helper is
    // still fetched only once because prepareDatabase checks it for null.
    super.onResume();

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      // getInt falls back to 0, which the next line treats as no id.
      notification_id = bundle.getInt(AppConstant.ID_NOTIFICATION_BUNDLE, 0);
      if (notification_id != 0) {
        prepareDatabase();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (databaseHelper != null) {
      OpenHelperManager.releaseHelper();
    }
  }

  /**
   * Works like the list screen: the first stored user is taken as the signed-in user, and the row
   * is loaded only when one exists.
   */
  private void prepareDatabase() {
    if (databaseHelper == null) {
      databaseHelper = OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
    }

    try {
      if (databaseHelper != null) {
        notificationDao = databaseHelper.getNotificationDao();
        dataSyncDao = databaseHelper.getDataSyncDao();
        userDao = databaseHelper.getUserDao();

        List<User> users = userDao.queryForAll();
        if (users.size() > 0) {
          user = users.get(0);
          loadSavedNotification();
        }
      }
    } catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
    }
  }

  private void loadSavedNotification() {
    List<Notification> notifications = new ArrayList<>();
    try {
      // The first row with this id is shown.
      notifications = notificationDao.queryForEq("notification_id", notification_id);
      if (notifications != null && notifications.size() > 0) {
        notification = notifications.get(0);
        if (notification != null) {
          createdByView.setText(notification.getCreated_by());
          // Stays empty when there is no date, so the view is cleared instead of keeping old text.
          String formattedDateDisplay = "";
          if (notification.getCreated_date() != null) {
            // Converts the stored server-format date string to the display format.
            formattedDateDisplay = RelativeTimeHandler.stringDateToAnotherFormat(notification.getCreated_date(),
                                                                                 AppConstant.FORMAT_SERVER_DATE_TIME,
                                                                                 AppConstant.FORMAT_DISPLAY_DATE_TIME);
          }
          createdDateView.setText(formattedDateDisplay);
          titleView.setText(notification.getTitle());
          messageView.setText(notification.getMessage());
          // The circle shows the creator's first character; with an empty name it keeps its layout
          // text.
          if (notification.getCreated_by().length() > 0) {
            initialCircleView.setText(String.valueOf(notification.getCreated_by().charAt(0)));
          }

          // Queue the server's is_read update, whether opened from the list or from its push
          if (notification.getIs_read() == AppConstant.STATUS_UNREAD) {
            // The DataSync row stores the notification as JSON under its class name, with the
            // other fields null or false; because the row is saved as read just below, a later
            // resume finds it read and queues no second DataSync.
            String notificationData = Notification.toJSON(notification);
            DataSync dataSync = new DataSync(notification.getNotification_id(),
                                             Notification.CLASS_NAME,
                                             null,
                                             notificationData,
                                             null,
                                             null,
                                             null,
                                             false,
                                             false,
                                             null);
            saveDataSync(dataSync);
          }

          // Update is_read attribute for notification
          notification.setIs_read(AppConstant.STATUS_READ);
          // Saving the read flag and should_sync before the broadcast means the stored row is
          // already read when other screens reload it.
          notification.setShould_sync(Notification.SHOULD_SYNC);
          notificationDao.update(notification);
          // Sent on every load, even for a row that was already read; the list screen's receiver
          // just marks it read again.
          sendReadNotificationBroadcast(notification_id);

          // Start background service to update notification's is_read attribute
          if (user != null && ConnectionHandler.isConnected) {
            ServiceHandler.startUpdateNotificationAndTicketIsReadService(mContext, user.getAccess_token());
          }

          // View detail button
          if (notification.getAllow_interaction() &&
                  notification.getObject_id() != null &&
                  notification.getObject_type() != null &&
                  !notification.getObject_id().trim().equals("")) {
            viewDetailButton.setText(mContext.getString(R.string.view_object,
                                                        notification.getObjectTypeLabel()));
            viewDetailButton.setVisibility(View.VISIBLE);
          } else {
            viewDetailButton.setVisibility(View.GONE);
          }
        }
      }
    } catch (SQLException sqlEx) {
      sqlEx.printStackTrace();
    }
  }

  private void saveDataSync(DataSync dataSync) {
    // Skips quietly when the DAO was never set; an insert error is only printed.
    if (dataSyncDao != null) {
      try {
        dataSyncDao.create(dataSync);
      } catch (SQLException sqlEx) {
        sqlEx.printStackTrace();
      }
    }
  }

  private void sendReadNotificationBroadcast(int notification_id) {
    Intent readNotificationIntent = new Intent();
    readNotificationIntent.setAction(NotificationActivity.mBroadcastReadNotification);
    // setPackage limits delivery to receivers in this app, such as the list screen's receiver.
    readNotificationIntent.setPackage(mContext.getPackageName());
    readNotificationIntent.putExtra(AppConstant.BROADCAST_NOTIFICATION_ID, notification_id);
    mContext.sendBroadcast(readNotificationIntent);
  }

  private void interactWithObject() {
    if (notification != null &&
            notification.getAllow_interaction() &&
            notification.getObject_type() != null &&
            notification.getObject_id() != null &&
            !notification.getObject_id().trim().equals("")) {

      String objectType = notification.getObject_type();
      // Only OBJECT_TYPE_TICKET is handled: the object id goes to TicketActivity as the ticket id,
      // and any other type makes the tap do nothing.
      switch(objectType) {
        case Notification.OBJECT_TYPE_TICKET:
          Intent ticketIntent = new Intent(mContext, TicketActivity.class);
          Bundle extras = new Bundle();
          extras.putString(AppConstant.ID_TICKET_BUNDLE, notification.getObject_id());
          ticketIntent.putExtras(extras);
          startActivity(ticketIntent);
          break;
        default:
          break;
      }
    }
  }

}
