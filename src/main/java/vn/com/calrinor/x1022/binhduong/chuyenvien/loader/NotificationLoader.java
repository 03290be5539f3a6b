/*
 * Loads the user's notifications from the web service on a loader worker thread and delivers the
 * returned list to the loader callbacks.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class NotificationLoader extends AsyncTaskLoader<List<Notification>> {

    private User mUser;

    public NotificationLoader(Context context, User user) {
        super(context);
        this.mUser = user;
    }

    @Override
    public List<Notification> loadInBackground() {
        // Nothing here overrides onStartLoading, so a load begins only when a caller forces it.
        return WSRequest.requestNotifications(mUser);
    }
}
