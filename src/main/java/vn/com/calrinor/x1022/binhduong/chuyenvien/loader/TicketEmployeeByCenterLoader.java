/*
 * Loads the users linked to one ticket within the center, sending the user's access token and the
 * ticket id to the web request from a loader worker thread.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * lay danh sach nhan vien
 */

public class TicketEmployeeByCenterLoader extends AsyncTaskLoader<List<User>> {

    private User user;
    private String ticket_id;

    public TicketEmployeeByCenterLoader(Context context, User user, String ticket_id) {
        super(context);
        this.user = user;
        this.ticket_id = ticket_id;
    }

    @Override
    public List<User> loadInBackground() {
        // The token is read only at load time; a null user fails here, on the worker thread.
        return WSRequest.requestTicketEmployeeByCenter(user.getAccess_token(), ticket_id);
    }
}
