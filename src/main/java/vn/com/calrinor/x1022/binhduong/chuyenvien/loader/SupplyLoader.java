/*
 * Fetches the supplies of the current service center for the given user on a loader worker thread,
 * returning the web request's list unchanged.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * lay danh sach vat tu
 */

public class SupplyLoader extends AsyncTaskLoader<List<Supply>> {

    private User user;

    public SupplyLoader(Context context, User user) {
        super(context);
        this.user = user;
    }

    @Override
    public List<Supply> loadInBackground() {
        // The request receives the whole User object, not just its access token.
        return WSRequest.requestCurrentServiceCenterSupplies(user);
    }
}
