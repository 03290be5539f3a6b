/*
 * Fetches, on a loader worker thread, the users returned by the employee-by-center web request,
 * authenticated only with the given user's access token.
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

public class EmployeeByCenterLoader extends AsyncTaskLoader<List<User>> {

    private User user;

    public EmployeeByCenterLoader(Context context, User user) {
        super(context);
        this.user = user;
    }

    @Override
    public List<User> loadInBackground() {
        // The user is dereferenced here, so a null user fails on the worker thread rather than in
        // the constructor.
        return WSRequest.requestEmployeeByCenter(user.getAccess_token());
    }
}
