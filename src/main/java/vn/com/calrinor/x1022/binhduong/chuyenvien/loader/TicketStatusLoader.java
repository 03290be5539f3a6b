/*
 * Loads the ticket repair states for a user from the web service on a loader worker thread,
 * handing the result straight to the loader callbacks.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRepairState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class TicketStatusLoader extends AsyncTaskLoader<List<TicketRepairState>> {

    private User mUser;

    public TicketStatusLoader(Context context, User user) {
        super(context);
        this.mUser = user;
    }

    @Override
    public List<TicketRepairState> loadInBackground() {
        // No result is cached here, so each forced load issues a new request.
        return WSRequest.requestTicketRepairState(mUser);
    }
}
