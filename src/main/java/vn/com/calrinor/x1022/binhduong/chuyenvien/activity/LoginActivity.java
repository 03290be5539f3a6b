/*
 * Signs a user in with a username and password, and reopens the main screen from a saved account
 * on start. onCreate binds the form, asks for runtime permissions and opens the ORMLite helper. If
 * a User row is saved, the form is filled and attemptLogin(true) opens MainActivity without a
 * network call, provided the row holds an access token. A manual login runs UserLoginTask, which
 * on receiving an access_token chains UserInformationTask; that task stores the returned User
 * through userDao and opens MainActivity. mAuthTask keeps a second login from starting while one
 * runs, and onDestroy cancels both tasks and releases the helper.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AlertDialogHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppFirebaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ConnectionHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DatabaseHelper;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.ProgressHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.SnackBarHandler;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LOGIN_ACTIVITY";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices; no result
     * handler in this class reads it back.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Keep track of the running login task.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Second step of a login, started only from UserLoginTask.onPostExecute once a token arrives;
     * kept as a field so onDestroy can cancel it.
     */
    private UserInformationTask mUserInformationTask = null;
    /**
     * Taken lazily from OpenHelperManager in prepareDatabase; every getHelper must be matched by
     * releaseHelper, which onDestroy does only when this is non-null.
     */
    private DatabaseHelper databaseHelper;
    // UI references.
    private EditText mUsernameView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private Context mContext;
    /**
     * First saved User read at start, or null when the table is empty; attemptLogin(true) compares
     * the form against it and deleteUser removes it after a rejected login.
     */
    private User user;
    private Dao<User , Integer> userDao;
    /**
     * Static, so it outlives any single instance; each onCreate sets it from the application
     * context rather than from the activity.
     */
    private static ConnectivityManager mConnectivityManager;
    private Button mSignInButton;
    private TextView mAppVersionView;

    /**
     * Requested together as one batch; onRequestPermissionsResult names these same five
     * permissions when deciding on a rationale, so a change here must be made there as well.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_login);
        // Set up the login form.
        mContext=this;
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Status bar colouring exists only from Lollipop; system bar backgrounds must be drawn by
        // the window and the translucent flag cleared, or setStatusBarColor has no visible effect.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        mUsernameView = (EditText) findViewById(R.id.username);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the login action id given to the password field or a hardware Enter
                // (IME_NULL) submits the form; returning true consumes the key so no other handler
                // acts on it.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin(false);
                    return true;
                }
                return false;
            }
        });

        mSignInButton = (Button) findViewById(R.id.sign_in_button);
        if(mSignInButton!=null){
            mSignInButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin(false);
                }
            });
        }

        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        mAppVersionView=(TextView)findViewById(R.id.appVersionView);
        if(mAppVersionView!=null){
            mAppVersionView.setText(mContext.getString(R.string.app_version_copy_right, AppUtil.getAppVersionName()));
        }

        // Permission prompts are asynchronous, so the login flow that follows does not wait for
        // the user's answer.
        mayRequestPermissions();
        // Runs after all views are bound, because loading saved data fills the form and may start
        // the auto login, which reads those views.
        prepareDatabase();

        Intent intent = getIntent();
        // The indefinite snackbar appears only when the starting intent carries this extra and it
        // is true; the default true applies only if the extra holds a non-boolean value.
        if(intent.hasExtra(AppConstant.SHOW_SNACKBAR_ACTION)) {
            boolean isShowSnackbarAction = intent.getBooleanExtra(AppConstant.SHOW_SNACKBAR_ACTION, true);
            if(isShowSnackbarAction){
                SnackBarHandler.showError(mLoginFormView, getString(R.string.error_invalid_credential_login_again), Snackbar.LENGTH_INDEFINITE);
            }
        }
    }

    /**
     * Gets the helper once, then the User DAO, then the saved data; a SQLException is printed and
     * the saved-login step is skipped.
     */
    private void prepareDatabase(){
        if(databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
            Log.d(TAG,"load datahelper");
        }
        try {
            if(databaseHelper!=null) {
                Log.d(TAG,"load DAO");
                userDao = databaseHelper.getUserDao();
                loadSavedData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first row counts: with two saved users, the first returned by queryForAll is used.
     * An empty table leaves the form blank and user null.
     */
    private void loadSavedData(){
        try {
            List<User> userList=userDao.queryForAll();
            if(userList.size()>0){
                user=userList.get(0);
                displaySavedData(user);
                // With auto set, attemptLogin never contacts the server; it only decides whether
                // the stored token is enough to open the main screen.
                attemptLogin(true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void displaySavedData(User user){
        if(user!=null){
            mUsernameView.setText(user.getUsername());
            mPasswordView.setText(user.getPassword());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login still running must not reach this screen once it is gone.
        if(mAuthTask!=null){
            // cancel(true) interrupts doInBackground and makes AsyncTask call onCancelled instead
            // of onPostExecute, so neither task goes on to open MainActivity after this screen is
            // gone.
            mAuthTask.cancel(true);
        }
        if(mUserInformationTask!=null){
            mUserInformationTask.cancel(true);
        }
        if(databaseHelper!=null){
            // Releases the reference-counted helper taken in prepareDatabase.
            OpenHelperManager.releaseHelper();
        }
        mContext=null;
    }

    /**
     * Before Marshmallow, permissions are granted at install, so this returns true. Otherwise it
     * returns true when the checks pass, or fires the request and returns false, with the answer
     * arriving in onRequestPermissionsResult.
     */
    private boolean mayRequestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkRequiredPermissions()) {
            return true;
        }
        requestRequiredPermissions();
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Re-reads the real grant state instead of trusting grantResults, so a partial grant still
        // counts as not granted.
        if (requestCode == AppConstant.REQUEST_PERMISSION) {
            boolean isGranted = checkRequiredPermissions();
            if(!isGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A rationale is possible for any permission denied without "don't ask again".
                    // If every one was permanently denied, all five calls are false, so no
                    // snackbar appears and nothing more is requested.
                    boolean showRequirePermission = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                            || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                            || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                            || shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                    if (showRequirePermission) {
                        Snackbar.make(mUsernameView, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                                .setAction(android.R.string.ok, new OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping OK asks again, which can loop back here until
                                        // the user grants or permanently denies.
                                        requestRequiredPermissions();
                                    }
                                }).show();
                    }
                }
            }
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid username, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin(boolean auto) {
        // Any login, manual or automatic, needs both automatic network time and automatic time
        // zone; otherwise the else branch offers the date settings screen.
        if(AppUtil.isTimeAutomatic(mContext)&&AppUtil.isTimeAutomaticTimeZone(mContext)){
            // checkPlayServices may show a fix dialog or finish the activity; a false result ends
            // the attempt here.
            if(checkPlayServices()) {
                // mAuthTask is non-null only while UserLoginTask runs, so repeated taps or Enter
                // presses cannot start a second request.
                if (mAuthTask != null) {
                    return;
                }
                // Reset errors.
                mUsernameView.setError(null);
                mPasswordView.setError(null);

                // Store values at the time of the login attempt.
                String username = mUsernameView.getText().toString();
                String password = mPasswordView.getText().toString();

                // The username checks run after the password checks, so when both fields fail,
                // focus lands on the username field.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid password, if the user entered one.
                if (TextUtils.isEmpty(password)) {
                    mPasswordView.setError(getString(R.string.error_field_required));
                    focusView = mPasswordView;
                    cancel = true;
                }else{
                    if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
                        mPasswordView.setError(getString(R.string.error_invalid_password));
                        focusView = mPasswordView;
                        cancel = true;
                    }
                }
                // Check for a valid username.
                if (TextUtils.isEmpty(username)) {
                    mUsernameView.setError(getString(R.string.error_field_required));
                    focusView = mUsernameView;
                    cancel = true;
                } else if (!isUsernameValid(username)) {
                    mUsernameView.setError(getString(R.string.error_invalid_username));
                    focusView = mUsernameView;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Automatic path with no network call. For example, a saved user "abc" with a
                    // token, and the field still reading "abc", opens MainActivity at once;
                    // without a token nothing happens and the filled form waits for a manual tap.
                    if(auto){
                        if(user!=null) {
                            if(user.getUsername().equals(username)){
                                if(user.getAccess_token()!=null){
                                    showMainActivity();
                                }
                            }
                        }
                    }else {
                        // Connectivity is checked before the spinner is shown, so an offline tap
                        // only shows a snackbar and leaves mAuthTask null.
                        if(ConnectionHandler.isConnected(mConnectivityManager)) {
                            // Show a progress spinner, and kick off a background task to
                            // perform the user login attempt.
                            ProgressHandler.showProgress(true, mProgressView, mContext);
                            // Assigned before execute, so the guard above already blocks a second
                            // attempt while this one is queued.
                            mAuthTask = new UserLoginTask(username, password);
                            mAuthTask.execute((Void) null);
                        }else{
                            SnackBarHandler.show(mLoginFormView, getString(R.string.prompt_check_connection), Snackbar.LENGTH_LONG);
                        }
                    }
                }
            }
        }else{
            // Opens the system date and time settings so the user can turn automatic time on, then
            // retry by hand.
            AlertDialogHandler.showSettingAlert(mContext, mContext.getString(R.string.prompt_turn_on_automatic_time), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                }
            });
        }
    }

    private boolean isUsernameValid(String username) {
        // A minimum of three characters: "ab" is rejected and "abc" passes. isPasswordValid
        // applies the same rule to passwords.
        return username.length() >= 3;
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 3;
    }

    /**
     * Removes the saved account after a rejected login, so the next start does not refill or
     * auto-login with it; with no saved user it does nothing.
     */
    private void deleteUser(){
        try {
            if(user!=null)
            userDao.delete(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showMainActivity(){
        // FCM is switched on before MainActivity starts. finish() drops this screen from the back
        // stack, so Back does not return to the login form.
        AppFirebaseHelper.enableFCM(mContext.getApplicationContext());
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        LoginActivity.this.finish();
    }

    private boolean checkRequiredPermissions(){
        boolean isCameraGranted=ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean isExternalStorageGranted=ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean isAccessFineLocationGranted=ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean isAccessCoarseLocationGranted=ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean isAccessFileGranted=ActivityCompat.checkSelfPermission(this, Intent.ACTION_OPEN_DOCUMENT) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;
        boolean isAccessForegroundServiceGranted=true;
        // FOREGROUND_SERVICE exists only from Pie, so older versions skip the lookup and keep the
        // variable at its true default.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            isAccessForegroundServiceGranted = ActivityCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        boolean isCallPhoneGranted=ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) ==  android.content.pm.PackageManager.PERMISSION_GRANTED;

        return isCameraGranted&&isExternalStorageGranted&&isAccessFineLocationGranted&&isAccessCoarseLocationGranted&&!isAccessForegroundServiceGranted&&isCallPhoneGranted&&isAccessFileGranted;
    }

    /**
     * Both branches send the same batch under AppConstant.REQUEST_PERMISSION; below Marshmallow
     * nothing is requested, since install-time grants apply there.
     */
    private void requestRequiredPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestPermissions(permissions, AppConstant.REQUEST_PERMISSION);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, AppConstant.REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play services dialog; an
     * unrecoverable one shows a toast and finishes the activity. Either failure returns false, so
     * attemptLogin stops.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }else{
                Toast.makeText(this, getResources().getString(R.string.prompt_playservices_unrecoverable), Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * First login step: asks the server for a token off the main thread. Success means the JSON
     * reply contains an access_token key; a null reply or a missing key both give false.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUsername;
        private final String mPassword;
        private JSONObject jsonObject;

        UserLoginTask(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            jsonObject= WSRequest.requestLogin(mUsername,mPassword);
            if(jsonObject==null){
                return false;
            }
            if(!jsonObject.has("access_token")){
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before branching so a new attempt can start whatever the outcome; on success
            // the spinner stays up, because UserInformationTask carries on.
            mAuthTask = null;
            if (success) {
                try {
                    String accessToken=jsonObject.getString("access_token");
                    mUserInformationTask = new UserInformationTask(mUsername,mPassword,accessToken);
                    mUserInformationTask.execute((Void) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request also wipes the saved account, whether the credentials were
                // rejected or the network failed.
                deleteUser();
                ProgressHandler.showProgress(false, mProgressView, mContext);
                // WSRequest.isConnected, read on the main thread after the request, picks the
                // message: false gives a retry prompt, while true is treated as wrong credentials
                // and shown on the password field.
                if(!WSRequest.isConnected){
                    SnackBarHandler.show(mLoginFormView, getString(R.string.prompt_try_again), Snackbar.LENGTH_LONG);
                }else {
                    String msg=getString(R.string.error_incorrect_credential);
                    mPasswordView.setError(msg);
                    mPasswordView.requestFocus();
                }
            }
        }

        /**
         * Reached instead of onPostExecute after cancel(true) in onDestroy; it clears the guard
         * and hides the spinner.
         */
        @Override
        protected void onCancelled() {
            mAuthTask = null;
            ProgressHandler.showProgress(false, mProgressView, mContext);
        }
    }

    /**
     * Second login step: fetches the user's details using the token from UserLoginTask. A null
     * User means failure; otherwise the User is saved and the main screen opens.
     */
    public class UserInformationTask extends AsyncTask<Void, Void, Boolean> {

        private final String mUsername;
        private final String mPassword;
        private final String mAccessToken;
        /**
         * Shadows the activity's user field, so saving this object leaves the outer field
         * unchanged.
         */
        private User user;

        public UserInformationTask(String username, String password, String accessToken) {
            mUsername = username;
            mPassword = password;
            mAccessToken=accessToken;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            user= WSRequest.requestUserInformation(mUsername,mPassword, mAccessToken);
            if(user==null){
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            if (success) {
                // create or update user
                try {
                    // createOrUpdate inserts or updates by the entity's id, so a repeat login
                    // updates the stored row instead of adding another. The row is saved before
                    // MainActivity opens, so the next start can auto-login from it.
                    userDao.createOrUpdate(user);
                    showMainActivity();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // Unlike UserLoginTask's failure branch, the saved account is kept here; only the
                // spinner is hidden and a retry prompt shown.
                ProgressHandler.showProgress(false, mProgressView, mContext);
                SnackBarHandler.show(mLoginFormView, getString(R.string.prompt_try_again), Snackbar.LENGTH_LONG);
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            ProgressHandler.showProgress(false, mProgressView, mContext);
        }
    }
}
