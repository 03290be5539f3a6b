/*
 * Loads the service centers managed by a user on a loader worker thread, passing the whole User
 * object to the web request rather than only its token.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class ManagedServiceCenterLoader extends AsyncTaskLoader<List<ServiceCenter>> {

    private User mUser;

    public ManagedServiceCenterLoader(Context context, User user) {
        super(context);
        this.mUser = user;
    }

    @Override
    public List<ServiceCenter> loadInBackground() {
        // Whatever the request returns, null included, is handed unchanged to the loader
        // callbacks.
        return WSRequest.requestManagedServiceCenter(mUser);
    }
}
