/*
 * Fetches the ticket request reasons for the given user from the web service on a loader worker
 * thread and returns the list unchanged.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class TicketRequestReasonLoader extends AsyncTaskLoader<List<TicketRequestReason>> {

    private User mUser;

    /**
     * Only holds the user; no request is made until the load runs.
     */
    public TicketRequestReasonLoader(Context context, User user) {
        super(context);
        this.mUser = user;
    }

    @Override
    public List<TicketRequestReason> loadInBackground() {
        return WSRequest.requestFetchTicketRequestReasons(mUser);
    }
}
