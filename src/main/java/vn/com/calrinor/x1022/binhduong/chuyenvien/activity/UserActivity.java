/*
 * Shows the stored user's name and mobile phone and lets the user change their password through a
 * web service call. onCreate reads the first user row through the OrmLite helper and fills the
 * profile fields. A tap on the change-password button validates the three password fields. If the
 * connection flag is set, it then runs ChangePasswordTask, which sends the change off the main
 * thread and reports the outcome in a snackbar. A failed reply whose last HTTP code marks invalid
 * credentials leads to logout, which wipes local data and returns to the login screen.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ValidationHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class UserActivity extends AppCompatActivity {
    private final static String TAG = "USER_ACTIVITY";
    private Context mContext;
    private boolean firstRun = true;

    private static ConnectivityManager mConnectivityManager;
    /**
     * Non-null while a change request is in flight, and attemptChangePassword returns early in
     * that case. The task clears the field when it finishes or is cancelled, so at most one
     * request runs at a time.
     */
    private ChangePasswordTask mChangePasswordTask = null;

    private DatabaseHelper databaseHelper;
    private Dao<User, Integer> userDao;

    private FloatingActionMenu floatingActionMenu;
    private EditText mUserFullNameView;
    private EditText mUserMobilePhoneView;
    private EditText mCurrentPasswordView;
    private EditText mNewPasswordView;
    private EditText mRetypeNewPasswordView;

    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        mContext = this;

        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.floating_action_menu);

        if (floatingActionMenu != null) {
            floatingActionMenu.setClosedOnTouchOutside(true);
            floatingActionMenu.setIconAnimated(false);
        }

        FloatingActionButton changePasswordButton = (FloatingActionButton) findViewById(R.id.change_password_floating_action_button);

        if(changePasswordButton != null) {
            changePasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptChangePassword();
                }
            });
        }

        mUserFullNameView = (EditText) findViewById(R.id.user_full_name_view);
        mUserMobilePhoneView = (EditText) findViewById(R.id.user_mobile_phone_view);
        mCurrentPasswordView = (EditText) findViewById(R.id.current_password_view);
        mNewPasswordView = (EditText) findViewById(R.id.new_password_view);
        mRetypeNewPasswordView = (EditText) findViewById(R.id.retype_new_password_view);

        prepareDatabase();
    }

    /**
     * Local database rows and the saved token preferences are wiped before LoginActivity starts,
     * so the login screen finds no leftover session. The flag is forwarded as the
     * SHOW_SNACKBAR_ACTION extra only when it is true.
     */
    public void logout(boolean showLogoutSnackBar) {

        databaseHelper.resetAllData();

        // deleteInstanceId does blocking network I/O and must not run on the main thread, so it
        // gets its own thread. A failure is only printed, and logout carries on without waiting
        // for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        SharedPreferences sharedPreferences = getSharedPreferences(AppConstant.PREF_TOKEN, MODE_PRIVATE);

        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().apply();
        }

        Intent intent = new Intent(this, LoginActivity.class);

        if (showLogoutSnackBar) {
            intent.putExtra(AppConstant.SHOW_SNACKBAR_ACTION, true);
        }

        startActivity(intent);
        // finish removes this screen, so Back from the login screen does not return to the profile
        // of a logged-out user.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void attemptChangePassword() {

        // The menu is closed first, even when the tap is then ignored because a request is already
        // running.
        floatingActionMenu.close(true);

        if(mChangePasswordTask != null) {
            return;
        }

        mCurrentPasswordView.setError(null);
        mNewPasswordView.setError(null);
        mRetypeNewPasswordView.setError(null);

        String currentPassword = mCurrentPasswordView.getText().toString();
        String newPassword = mNewPasswordView.getText().toString();
        String retypeNewpassword = mRetypeNewPasswordView.getText().toString();

        // Every check runs, so each invalid field gets its error, and focusView ends on the last
        // failing field in check order. For example, an empty current password plus a mismatched
        // retype marks both fields and focuses the retype field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid current password.
        if (TextUtils.isEmpty(currentPassword)) {
            mCurrentPasswordView.setError(getString(R.string.error_field_required));
            focusView = mCurrentPasswordView;
            cancel = true;
        }

        // Check for a valid new password.
        if (TextUtils.isEmpty(newPassword)) {
            mNewPasswordView.setError(getString(R.string.error_field_required));
            focusView = mNewPasswordView;
            cancel = true;
        } else if (!ValidationHandler.isValidPassword(newPassword)) {
            mNewPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mNewPasswordView;
            cancel = true;
        }

        // An empty new password with a non-empty retype fails both the required check and this
        // match. Two empty fields match each other, so they get only the required error.
        if(!newPassword.equals(retypeNewpassword)) {
            mRetypeNewPasswordView.setError(getString(R.string.error_retyped_password_unmatched));
            focusView = mRetypeNewPasswordView;
            cancel = true;
        }

        if(cancel) {
            //prompt the user for input
            focusView.requestFocus();
        } else {
            // ConnectionHandler.isConnected is a static flag read as is. With no connection, only
            // a snackbar is shown and no task starts.
            if (ConnectionHandler.isConnected) {
                //kick off a background task to change the password
                mChangePasswordTask = new ChangePasswordTask(user, currentPassword, newPassword, retypeNewpassword);
                mChangePasswordTask.execute((Void) null);
            } else {
                SnackBarHandler.show(floatingActionMenu, getString(R.string.prompt_check_connection), Snackbar.LENGTH_LONG);
            }
        }
    }

    private void prepareDatabase() {
        if(databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            Log.d(TAG, "load datahelper");
        }

        try {
            if (databaseHelper != null) {
                Log.d(TAG, "load DAO");
                userDao = databaseHelper.getUserDao();
                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadSavedData() {
        try {
            List<User> users = userDao.queryForAll();
            // With no user row, the profile fields stay empty and user stays null.
            if (users.size() > 0) {
                user = users.get(0);
                displaySavedData(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void displaySavedData(User user) {
        if (user != null) {
            mUserFullNameView.setText(user.getFullname());
            mUserMobilePhoneView.setText(user.getMobile_phone());
        }
    }

    /**
     * Sends the change request in doInBackground and handles the reply on the main thread in
     * onPostExecute, where the activity's views and task field are touched.
     */
    public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
        private final User user;
        private String currentPassword;
        private String newPassword;
        private String retypeNewpassword;
        private JSONObject jsonObject;

        public ChangePasswordTask(User user, String currentPassword, String newPassword, String retypeNewpassword) {
            this.user = user;
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
            this.retypeNewpassword = retypeNewpassword;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Any non-null JSON reply counts as success here. Whether the password actually
            // changed is decided later from the reply's result field.
            jsonObject =  WSRequest.requestChangeUserPassword(user, currentPassword, newPassword, retypeNewpassword);

            if (jsonObject == null) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mChangePasswordTask = null;

            // Short-circuit order keeps jsonObject from being read when it is null. A result of
            // true clears the three fields and confirms the change, and false shows the server's
            // message text. A missing or wrongly typed key throws JSONException, which is only
            // printed, and nothing is shown.
            if (success && jsonObject.has("result")) {
                Boolean result = null;
                try {
                    result = jsonObject.getBoolean("result");

                    if (result) {

                        mCurrentPasswordView.setText("");
                        mNewPasswordView.setText("");
                        mRetypeNewPasswordView.setText("");

                        SnackBarHandler.show(floatingActionMenu, getString(R.string.prompt_change_password_success),
                                Snackbar.LENGTH_SHORT);
                    } else {

                        String message = jsonObject.getString("message");
                        SnackBarHandler.show(floatingActionMenu, message,
                                Snackbar.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Reached for a null reply or one without a result field. If the static
                // WSRequest.responseCode equals HTTP_INVALID_CREDENTIAL, the session is ended with
                // logout(true); otherwise a retry prompt is shown.
                if (WSRequest.responseCode == WSRequest.HTTP_INVALID_CREDENTIAL) {
                    logout(true);
                } else {
                    SnackBarHandler.show(floatingActionMenu, getString(R.string.prompt_try_again),
                            Snackbar.LENGTH_LONG);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Clearing the field lets a new attempt start after a cancel.
            mChangePasswordTask = null;
        }
    }
}
