/*
 * Static helpers used across the app: device and version strings, date formatting and parsing,
 * files kept under the app's external files directory (camera output, downloaded images, daily log
 * and exception files), key-value settings in a Variable table, and ticket rows written and
 * deleted through ORMLite DAOs taken from a DatabaseHelper. Ticket data is spread over many tables
 * keyed by a ticket id string. saveTicket writes TicketContent first and then links resources,
 * services and service details to it. clearMyTickets, clearOtherTickets and clearTicket remove
 * those rows table by table, and clearOtherTickets deletes a ticket only when the
 * checkRemainingUnsync counters report no pending rows. Most methods print exceptions instead of
 * throwing them, so callers get null, an empty string, false or -1 instead.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.InWarrantyTicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceDetail;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketCustomer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketError;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProduct;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductData;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketProductType;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Variable;

/**
 * Provide utility method for common use across the applications.
 *
 */
public class AppUtil {

    // LOGGING
    private static final String TAG = "AppUtil";
    /**
     * Process-wide mutable flag that stays false until some caller sets it; nothing in this class
     * reads or writes it. It is a plain static field, not volatile, so threads that share it need
     * their own synchronization to see each other's writes.
     */
    public static boolean SYNC_ACTIVITY_ALLOW_RUNNING;

    /**
     * Hard-coded rather than read from the package manager, so it has to be kept in step by hand
     * with getAppVersionName, where 102 pairs with 1.0.2.
     */
    public static int getAppVersionCode() {
        return 102;
    }

    public static String getAppVersionName() {
        return "1.0.2";
    }

    /**
     * Joins the release string, a space, and the name of the public field found at position
     * SDK_INT in the array that reflection returns for Build.VERSION_CODES.
     */
    public static String getDeviceOSVersion() {
        String fieldName = Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        String versionRelease = android.os.Build.VERSION.RELEASE;
        return versionRelease + " " + fieldName;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOSName() {
        return "android";
    }

    /**
     * True only when fileName is non-null and non-empty and names something on disk. File.exists
     * also returns true for a directory. Any exception from the check is printed and reported as
     * false.
     */
    public static boolean isImageExist(String fileName) {
        boolean isExist = false;
        try {
            if (!isNullOrEmpty(fileName)) {
                isExist = new File(fileName).exists();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isExist;
    }

    /**
     * True for any non-null, non-empty string; the content is neither decoded nor validated.
     */
    public static boolean isImageEncodedDataExist(String imageEncodedData) {
        boolean isExist = false;
        if (imageEncodedData != null) {
            try {
                if (!imageEncodedData.isEmpty()) {
                    isExist = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isExist;
    }

    /**
     * The case-insensitive comparison with the empty string behaves like a plain length check, so
     * a string of only spaces counts as not empty and returns false.
     */
    public static boolean isNullOrEmpty(String value) {
        if (value == null) {
            return true;
        } else if ("".equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    /**
     * Formats the current moment with the server date-time pattern in Locale.US, so digits and
     * month names do not depend on the device language. A new formatter is built on each call
     * because SimpleDateFormat instances must not be shared between threads.
     */
    public static String getCurrentDateTime() {
        DateFormat df = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
        df.setLenient(false);
        return df.format(new Date());
    }


    /**
     * Same as getCurrentDateTime but with the FORMAT_FULL_DATE_TIME pattern, again in Locale.US
     * and with the device's default time zone.
     */
    public static String getFullCurrentDateTime() {
        DateFormat df = new SimpleDateFormat(AppConstant.FORMAT_FULL_DATE_TIME, Locale.US);
        df.setLenient(false);
        return df.format(new Date());
    }

    /**
     * Stores the token under PREF_PUSH_TOKEN in the private PREF_TOKEN preferences file. apply()
     * writes to disk asynchronously, so the method returns before the value is persisted, although
     * later reads of the same preferences in this process see it at once.
     */
    public static void saveFCMToken(String token, Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstant.PREF_TOKEN,
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit()
                        .putString(AppConstant.PREF_PUSH_TOKEN, token)
                        .apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * clear() removes every key in the PREF_TOKEN file, not only PREF_PUSH_TOKEN, so any other
     * value kept in that file is lost as well.
     */
    public static void deleteFCMToken(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AppConstant.PREF_TOKEN,
                    Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit()
                        .clear()
                        .apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check if time is automatic using values from Settings.Global
     */
    public static boolean isTimeAutomatic(Context c) {
        // When the setting is absent, getInt falls back to 0, so a device with no stored AUTO_TIME
        // entry reports false. Only a stored value of exactly 1 gives true.
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /**
     * Check if time zone is automatic using values from Settings.Global
     */
    public static boolean isTimeAutomaticTimeZone(Context c) {
        // Uses the same rule as isTimeAutomatic: a missing AUTO_TIME_ZONE entry counts as 0, and
        // only a stored 1 gives true.
        return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }

    /**
     * Normalize an image data from file path
     */
    public static String renderImageDataFromPath(String imgPath) {
        if (imgPath == null)
            return "";

        if (imgPath.startsWith("http")) {
            return imgPath;
        }
        if (new File(imgPath).exists()) {
            return Uri.fromFile(new File(imgPath)).toString();
        } else {
            return "";
        }
    }

    /**
     * Check if the list of supplies contains a supply
     *
     * @param supply
     * @param supplies
     * @return TicketSupply
     */
    public static TicketSupply isSupplyInList(TicketSupply supply, List<TicketSupply> supplies) {
        // Linear search on id_supply that returns the first matching element of the list, not the
        // argument, so a caller that edits the result edits the listed instance. A null supply, a
        // null list or a null id on the argument throws inside the loop, and the method then
        // returns null, the same result as no match.
        try {
            for (TicketSupply s : supplies) {
                if (supply.getId_supply().equals(s.getId_supply())) {
                    return s;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String getTicketStoragePath(String ticketId) {
        return Environment.DIRECTORY_PICTURES + File.separator;
    }

    /**
     * Builds the relative path DIR_TICKETS/ticketId/DIR_T_IMAGES/DIR_T_DEVICE/imageName.
     * getOutputCameraFile passes it to getExternalFilesDir, so imageName becomes the last
     * directory of the path, not a file name.
     */
    private static String generateTicketDeviceDirPath(String ticketId, String imageName) {
        return AppConstant.DIR_TICKETS + File.separator +
                ticketId + File.separator +
                AppConstant.DIR_T_IMAGES + File.separator +
                AppConstant.DIR_T_DEVICE + File.separator +
                imageName;
    }

    /**
     * Download counterpart of generateTicketDeviceDirPath, ending in DIR_T_DOWNLOAD.
     * downloadImageFromServer passes its dirPath here, so the second argument again names a
     * directory.
     */
    public static String generateTicketDownloadDirPath(String ticketId, String imageName) {
        return AppConstant.DIR_TICKETS + File.separator +
                ticketId + File.separator +
                AppConstant.DIR_T_IMAGES + File.separator +
                AppConstant.DIR_T_DOWNLOAD + File.separator +
                imageName;
    }

    /**
     * Creates an empty .jpg file in the ticket's device image directory and returns it.
     * createTempFile names it IMG_ plus a timestamp to the second plus a random part, so two
     * photos taken in the same second still get different files. The result is null when context
     * is null, external storage is unavailable, the directory cannot be created, or file creation
     * throws.
     */
    public static File getOutputCameraFile(String imageName, String ticketId, Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File imageFile = null;
        try {
            String imgPath = generateTicketDeviceDirPath(ticketId, imageName);

            if (context != null) {
                File outputDir = context.getExternalFilesDir(imgPath);
                if (outputDir != null) {
                    if (!outputDir.exists()) {
                        // Create the storage directory
                        boolean resultOfCreatingDirectory = outputDir.mkdirs();
                        // A failed mkdirs returns null at once, so createTempFile is never called
                        // on a missing directory.
                        if (!resultOfCreatingDirectory) {
                            return null;
                        }
                    }
                    imageFile = File.createTempFile(
                            "IMG_" + timeStamp,  /* prefix */
                            ".jpg",         /* suffix */
                            outputDir      /* directory */
                    );
                }
            }
        } catch (IOException ioEx) {
            // Error occurred while creating the File
            ioEx.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Downloads httpUrl into external storage unless a file with the same name is already there,
     * and returns the local absolute path in both cases. It returns an empty string when context
     * is null, storage is unavailable or the folder cannot be made. Once the target path is known,
     * a later failure still returns that path, so callers should confirm the file with
     * isImageExist. The method does blocking network I/O and must run off the main thread, where
     * Android would throw, and that exception would be caught here.
     */
    public static String downloadImageFromServer(Context context, String httpUrl, String imageType, String dirPath, String ticketId) {
        String fileName = "";
        try {
            String imgPath = generateTicketDownloadDirPath(ticketId, dirPath);
            // The comparison ignores case, so any capitalization of TICKET_IMAGE_PRODUCT_TYPE
            // chooses DIR_MISC/dirPath, which does not depend on the ticket. Every other type
            // stays under the ticket's download folder. A null imageType throws here, and the
            // method returns an empty string.
            if (imageType.equalsIgnoreCase(AppConstant.TICKET_IMAGE_PRODUCT_TYPE)) {
                imgPath = AppConstant.DIR_MISC + File.separator + dirPath;
            }
            if (context != null) {
                File outputDir = context.getExternalFilesDir(imgPath);
                System.out.println("FILE - DIR ===> " + imgPath);
                if (outputDir != null) {
                    if (!outputDir.exists()) {
                        // Create the storage directory
                        boolean resultOfCreatingDirectory = outputDir.mkdirs();
                        if (!resultOfCreatingDirectory) {
                            return fileName;
                        }
                    }
                    fileName = outputDir.getAbsolutePath();
                    fileName += File.separator + httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
                    File file = new File(fileName);
                    // Existence is the only cache test. Size and age are not compared, so a file
                    // left by an earlier run is reused as it is.
                    if (!file.exists()) {


                        System.out.println("FILE - File not existed ===> " + fileName);
                        System.out.println("FILE - Directories created ===> " + outputDir.getAbsolutePath());
                        System.out.println("FILE - Start download...");

                        URL url = new URL(httpUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        System.out.println("FILE - fileName ====> " + fileName);
                        OutputStream output = new FileOutputStream(fileName);

                        // Copies in 1 KB chunks. read returns -1 only at end of stream and may
                        // fill less than the whole buffer, so only the first count bytes of each
                        // read are written.
                        byte data[] = new byte[1024];
                        int count;
                        // The rethrown exception reaches the outer catch, which prints it and
                        // returns the path of the deleted file. The finally block closes both
                        // streams however the copy loop ends.
                        try {
                            while ((count = input.read(data)) != -1) {
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } catch (IOException copyEx) {
                            // A copy cut short is deleted, so that the next call fetches the image again.
                            file.delete();
                            throw copyEx;
                        } finally {
                            output.close();
                            input.close();
                        }
                    } else {
                        // An existing file is returned without any network access.
                        System.out.println("FILE - File existed ===> " + fileName);
                    }
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileName;
    }

    /**
     * Delete all files and folders inside app folder in external storage
     */
    public static void removeAllAppData(Context context) {
        if (context != null) {
            try {
                // Only these four top-level folders are cleared. Other content of the external
                // files directory, the preferences and the database are left as they are.
                String[] deleteTargets = new String[]{
                        AppConstant.DIR_TICKETS,
                        AppConstant.DIR_MISC,
                        AppConstant.DIR_LOGS,
                        AppConstant.DIR_EXCEPTION
                };

                // A null directory, meaning storage is unavailable, is skipped so the remaining
                // targets are still tried. deleteRecursive catches its own errors, so one bad
                // folder does not stop the loop.
                for (String path : deleteTargets) {
                    File outputDir = context.getExternalFilesDir(path);
                    if (outputDir != null) {
                        System.out.println("FILE - DELETE " + outputDir.getAbsolutePath());
                        deleteRecursive(outputDir);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Depth-first: children are deleted before their parent because File.delete fails on a
     * non-empty directory. Results of delete are ignored. If listFiles returns null, for example
     * for an unreadable directory, the loop throws, that call prints the error and returns, and
     * the parent's loop continues with the next sibling.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Delete the stored folders of the tickets whose ids are in the parameter list
     *
     * @param ticketIds
     * @param context
     */
    public static void removeUnassignedTicketImage(List<String> ticketIds, Context context, boolean isOtherTicket) {
        // For each id, DIR_TICKETS/id is deleted recursively only when isOtherTicket is true; with
        // false nothing is removed from disk. A null id list throws inside the try and is printed.
        if (context != null) {
            try {
                for (String ticketId : ticketIds) {
                    File outputDir = context.getExternalFilesDir(AppConstant.DIR_TICKETS + File.separator + ticketId);
                    if (outputDir != null) {
                        if (isOtherTicket) {
                            System.out.println("Delete this directory ===> " + outputDir.getAbsolutePath());
                            deleteRecursive(outputDir);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void exceptionToFile(Exception excObj, Context context) {
        // yyyyMMdd in the device's time zone gives one file per calendar day, named exception_
        // plus eight digits plus .txt, so all exceptions of that day are collected in one file.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis());
        String subDir = AppConstant.DIR_EXCEPTION;
        if (context != null) {
            File outputFile = context.getExternalFilesDir(subDir);
            boolean success = true;
            if (outputFile != null) {
                if (!outputFile.exists()) {
                    // mkdir creates only the last path element, so this succeeds only when the
                    // parent directory already exists. A failure drops the entry without writing
                    // anything.
                    success = outputFile.mkdir();
                }
                if (!success) {
                    return;
                }
                outputFile = new File(outputFile, "exception_" + date + ".txt");

                try {
                    // Log.getStackTraceString returns an empty string for a null exception and for
                    // chains that contain UnknownHostException, and the length check below then
                    // skips writing.
                    String stringOfStacktrace = Log.getStackTraceString(excObj);


                    if (stringOfStacktrace.length() > 0) {
                        success = outputFile.exists() || outputFile.createNewFile();

                        if (success) {
                            // The append flag keeps earlier entries of the same day. Each entry is
                            // a dashed separator ending in CRLF, then Date.toString(), a dash and
                            // the stack trace.
                            FileOutputStream stream = new FileOutputStream(outputFile, true);

                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] line = "-------------------------------------------\r\n".getBytes();
                            stream.write(line);

                            line = (new Date().toString() + " - ").getBytes();
                            stream.write(line);

                            line = stringOfStacktrace.getBytes();
                            stream.write((line));


                            stream.flush();
                            stream.close();
                        }


                    }
                } catch (Exception e) {
                    Log.e("TAG", "File not found!", e);
                }
            }
        }
    }

    /**
     * Uses the same daily-file scheme as exceptionToFile, with log_ plus the date plus .txt in
     * DIR_LOGS. Each call adds Date.toString(), a dash and the text, ended by newLine(). A text
     * that contains line breaks therefore spans several lines of the file.
     */
    public static void appendLog(String text, Context context) {
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(System.currentTimeMillis());
        String subDir = AppConstant.DIR_LOGS;
        if (context != null) {
            File outputFile = context.getExternalFilesDir(subDir);
            boolean success = true;
            if (outputFile != null) {
                if (!outputFile.exists()) {
                    success = outputFile.mkdir();
                }
                if (!success) {
                    return;
                }
                outputFile = new File(outputFile, "log_" + date + ".txt");
                try {
                    // exists() short-circuits, so createNewFile runs only for the first entry of
                    // the day. A false result from both skips the write.
                    success = outputFile.exists() || outputFile.createNewFile();
                    if (success) {
                        //BufferedWriter for performance, true to set append to file flag
                        BufferedWriter buf = new BufferedWriter(new FileWriter(outputFile, true));
                        buf.append(new Date().toString()).append(" - ");
                        buf.append(text);
                        buf.newLine();
                        buf.close();
                    }
                } catch (Exception ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }
    }

    /**
     * Save app's information as a Variable to local database
     *
     * @param mContext
     * @param key
     * @param value
     */
    public static void setAppVariable(Context mContext, String key, String value) {
        // Upsert keyed on variable_name. The first row found with that name gets the new value,
        // otherwise a new Variable is built, and createOrUpdate then inserts or updates depending
        // on whether the object's id is already stored. When several rows share a name, only the
        // first one returned by the query is changed. Errors, including a null context, are
        // printed and the value is simply not saved.
        Dao<Variable, Integer> variableDao;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext
                    , DatabaseHelper.class);
            variableDao = databaseHelper.getVariableDao();

            List<Variable> list = variableDao.queryBuilder()
                    .where()
                    .eq("variable_name", key)
                    .query();

            Variable var = null;
            if (list.size() > 0) {
                // Update
                var = list.get(0);
                var.setVariable_value(value);
            } else {
                // Add
                var = new Variable(key, value);
            }

            // A new Variable has no stored id yet, so createOrUpdate inserts it. A found row keeps
            // its id, so the same call updates it in place.
            variableDao.createOrUpdate(var);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first row named key, or null when there is none or the query fails. Callers must
     * handle null, as getLastKnownLocation does.
     */
    public static Variable getAppVariable(Context mContext, String key) {
        Dao<Variable, Integer> variableDao;
        Variable var = null;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext
                    , DatabaseHelper.class);
            variableDao = databaseHelper.getVariableDao();
            List<Variable> list = variableDao.queryBuilder()
                    .where()
                    .eq("variable_name", key)
                    .query();

            if (list.size() > 0) {
                var = list.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return var;
    }

    /**
     * Save the latest known location of the device
     *
     * @param mContext
     * @param location
     */
    public static void saveLastKnownLocation(Context mContext, Location location) {
        // Values are stored as text through setAppVariable, so a latitude of 12.5 is saved as
        // "12.5". The two writes are separate, and each one catches its own errors, so if the
        // second fails a new latitude can sit next to an old longitude. A null location writes
        // nothing.
        try {
            if (location != null) {
                setAppVariable(mContext, "gps_lat", "" + location.getLatitude());
                setAppVariable(mContext, "gps_lng", "" + location.getLongitude());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds a LatLng from the two text variables written by saveLastKnownLocation. It returns
     * null if either variable is missing. A stored value that is null or not a number makes
     * parseDouble throw, which is caught and also gives null.
     */
    public static LatLng getLastKnownLocation(Context mContext) {
        LatLng latLng = null;
        try {
            Variable gpsLat = getAppVariable(mContext, "gps_lat");
            Variable gpsLng = getAppVariable(mContext, "gps_lng");

            if (gpsLat != null && gpsLng != null) {
                double dblLat, dblLng;
                dblLat = Double.parseDouble(gpsLat.getVariable_value());
                dblLng = Double.parseDouble(gpsLng.getVariable_value());
                latLng = new LatLng(dblLat, dblLng);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return latLng;
    }

    /**
     * Formats the calendar's instant with a pattern chosen by the caller in Locale.US. getTime()
     * drops the calendar's own zone, so the output uses the device's default time zone. An invalid
     * pattern throws IllegalArgumentException to the caller.
     */
    public static String getFormattedDateString(String pattern, Calendar dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        return sdf.format(dateTime.getTime());
    }

    /**
     * Return current date and time as a string with format yyyy-MM-dd HH:mm:ss (Locale.US)
     *
     * @return
     */
    public static String getCurrentDateTimeString() {
        // Uses the same pattern and locale as getCurrentDateTime, so both give the same text for
        // the same instant.
        SimpleDateFormat df = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
        Date date = new Date();
        return df.format(date);
    }

    /**
     * Returns epoch milliseconds for a FORMAT_DATA_DATE string. It returns -1 when the input is
     * null, the exact lowercase text "null", or cannot be parsed; an empty string fails to parse
     * and also gives -1. The formatter is lenient by default, so out-of-range fields roll over
     * instead of failing, and parse stops after a valid prefix, ignoring any trailing text.
     */
    public static Long parseDateToMilliseconds(String dateStr) {
        Long milliseconds = -1L;
        if (dateStr != null && !dateStr.equals("null")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(AppConstant.FORMAT_DATA_DATE, Locale.US);
                Date date = format.parse(dateStr);
                milliseconds = date.getTime();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return milliseconds;
    }

    public static String parseServerDateTimeToReadableFormat(String dateTimeStr) {
        // Unlike parseDateToMilliseconds, "null" is matched in any case here, and the empty string
        // is rejected before parsing.
        if (dateTimeStr != null && !dateTimeStr.toLowerCase().equals("null") && !dateTimeStr.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstant.FORMAT_SERVER_DATE_TIME, Locale.US);
            SimpleDateFormat readable = new SimpleDateFormat(AppConstant.FORMAT_DISPLAY_DATE, Locale.US);
            try {
                // The server pattern is read and FORMAT_DISPLAY_DATE is written, both in
                // Locale.US. An input that does not parse is printed and falls through to the
                // empty-string return, so callers can display the result directly.
                Date date = sdf.parse(dateTimeStr);
                return readable.format(date);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Hides the keyboard for the view that currently has focus. With no focused view there is no
     * window token to pass, and nothing happens. The activity must not be null.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Returns every element of array1 that equals an element of array2, once for each matching
     * pair, in array1's order. Duplicates multiply: [a,a] with [a,b] gives [a,a], and [a] with
     * [a,a] also gives [a,a]. Either array null gives an empty array.
     */
    public static Object[] compareForDuplicatedValuesInArrays(Object[] array1, Object[] array2) {
        List<Object> list = new ArrayList<>();

        if (array1 != null && array2 != null) {
            try {
                for (Object o1 : array1) {
                    for (Object o2 : array2) {
                        // A null element in array1 throws when equals is called on it, and the
                        // whole result becomes an empty array. A null in array2 is just a
                        // non-match.
                        if (o1.equals(o2))
                            list.add(o1);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return new ArrayList<>().toArray();
            }
        }

        return list.toArray();
    }

    /**
     * Sends an implicit broadcast with action BC_ACTION_HIDE_TICKET and the ticket id as the
     * INTENT_TICKET_ID extra. Every receiver registered for that action gets it. context must not
     * be null.
     */
    public static void broadcastHideTicket(Context context, String ticketId) {
        Intent intent = new Intent();
        intent.setAction(AppConstant.BC_ACTION_HIDE_TICKET);
        intent.putExtra(AppConstant.INTENT_TICKET_ID, ticketId);
        context.sendBroadcast(intent);
    }

    /**
     * Works the same way as broadcastHideTicket but with BC_ACTION_EXIT_TICKET, so receivers tell
     * the two events apart only by action.
     */
    public static void broadcastExitTicket(Context context, String ticketId) {
        Intent intent = new Intent();
        intent.setAction(AppConstant.BC_ACTION_EXIT_TICKET);
        intent.putExtra(AppConstant.INTENT_TICKET_ID, ticketId);
        context.sendBroadcast(intent);
    }

    /**
     * Save a ticket's content, resources and services to the local database
     *
     * @param ticket
     * @param ticketContent
     */
    public static boolean saveTicket(Ticket ticket, TicketContent ticketContent, DatabaseHelper databaseHelper, String ticketId) {
        // Returns false without writing when the helper, ticket or ticketContent is null.
        // TicketContent is written first so that resources and services can point to it as their
        // parent. is_fully_saved is set to 1 only after every child write has succeeded, so a row
        // that keeps its earlier value shows a save that an SQLException cut short. Only
        // SQLException is caught; any other exception leaves the method.
        if (databaseHelper != null) {
            if (ticket != null) {
                if (ticketContent != null) {
                    try {
                        Dao<TicketContent, Integer> tcDao = databaseHelper.getTicketContentDao();
                        Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();

                        Dao<Service, Integer> serviceDao = databaseHelper.getServiceDao();
                        Dao<ServiceDetail, Integer> serviceDetailDao = databaseHelper.getServiceDetailDao();

                        // Update TicketContent
                        tcDao.createOrUpdate(ticketContent);
                        if (resourceDao != null) {
                            // Update MyResources for Ticket
                            List<MyResource> myResourceList = ticket.getTicketResources();
                            // A null resource list from the ticket throws a NullPointerException
                            // here, which is not caught by the SQLException handler below.
                            for (MyResource resource : myResourceList) {
                                resource.setTicketContent(ticketContent);

                                MyResource temp = null;
                                // A resource that lacks resourceId, objectId or objectType is
                                // never looked up. It is always inserted as a new row, so saving
                                // the same ticket again adds another copy of it.
                                if (resource.getObjectType() != null && resource.getObjectId() != null && resource.getResourceId() != null) {
                                    temp = resourceDao.queryBuilder()
                                            .where()
                                            .eq("resourceId", resource.getResourceId())
                                            .and()
                                            .eq("objectId", resource.getObjectId())
                                            .and()
                                            .eq("objectType", resource.getObjectType())
                                            .queryForFirst();
                                }

                                if (temp != null) {
                                    // Copying the stored primary key onto the incoming object
                                    // makes update target the existing row, which it finds by id.
                                    // The other fields come from the incoming resource.
                                    resource.setMyResourceId(temp.getMyResourceId());
                                    // Exist -> Update
                                    resourceDao.update(resource);
                                } else {
                                    // Not Exist -> Create
                                    resourceDao.create(resource);
                                }
                            }

                            // Update MyResources for Customer
                            List<MyResource> customerResourceList = ticket.getCustomerResources();
                            // Uses the same match-or-insert rule as the ticket's own resources.
                            // The customer's resources are linked to the same TicketContent.
                            for (MyResource resource : customerResourceList) {
                                resource.setTicketContent(ticketContent);

                                MyResource temp = null;
                                if (resource.getObjectType() != null && resource.getObjectId() != null && resource.getResourceId() != null) {
                                    temp = resourceDao.queryBuilder()
                                            .where()
                                            .eq("resourceId", resource.getResourceId())
                                            .and()
                                            .eq("objectId", resource.getObjectId())
                                            .and()
                                            .eq("objectType", resource.getObjectType())
                                            .queryForFirst();
                                }

                                if (temp != null) {
                                    resource.setMyResourceId(temp.getMyResourceId());
                                    // Exist -> Update
                                    resourceDao.update(resource);
                                } else {
                                    // Not Exist -> Create
                                    resourceDao.create(resource);
                                }
                            }
                        }
                        if (serviceDao != null && serviceDetailDao != null) {
                            // Iterate to each Service in Ticket
                            List<Service> ticketServices = ticket.getTicketServices();
                            for (Service service : ticketServices) {
                                // Add ticket foreign column
                                service.setTicketId(ticketContent.getTicket_id());

                                Service tempService = null;
                                if (service.getServiceId() != null && service.getTicketId() != null) {
                                    tempService = serviceDao.queryBuilder()
                                            .where()
                                            .eq("serviceId", service.getServiceId())
                                            .and()
                                            .eq("ticketId", service.getTicketId())
                                            .queryForFirst();
                                }

                                // In both branches the parent TicketContent is set before writing,
                                // so an existing service is re-linked to the content row just
                                // saved.
                                if (tempService != null) {
                                    // Existed -> Update - > Replace ticket content
                                    service.setId(tempService.getId());
                                    service.setTicketContent(ticketContent);
                                    serviceDao.update(service);
                                } else {
                                    // Not existed -> Create
                                    service.setTicketContent(ticketContent);
                                    serviceDao.create(service);
                                }

                                // Iterate to each Service Detail in this Service
                                List<ServiceDetail> serviceDetailList = service.getServiceDetailList();
                                // Each detail is linked to its parent service object. By this
                                // point that object holds a database id, either copied from the
                                // stored row or generated by create. A null detail list throws
                                // here in the same way as a null resource list.
                                for (ServiceDetail serviceDetail : serviceDetailList) {
                                    // Add ticket foreign column
                                    serviceDetail.setTicketId(ticketContent.getTicket_id());
                                    serviceDetail.setService(service);

                                    ServiceDetail tempServiceDetail = null;
                                    // Details are matched on serviceDetailId plus ticketId. A
                                    // detail missing either one is always inserted as new.
                                    if (serviceDetail.getServiceDetailId() != null && serviceDetail.getTicketId() != null) {
                                        tempServiceDetail = serviceDetailDao.queryBuilder()
                                                .where()
                                                .eq("serviceDetailId", serviceDetail.getServiceDetailId())
                                                .and()
                                                .eq("ticketId", serviceDetail.getTicketId())
                                                .queryForFirst();
                                    }

                                    if (tempServiceDetail != null) {
                                        // Existed -> Update
                                        serviceDetail.setId(tempServiceDetail.getId());
                                        serviceDetailDao.update(serviceDetail);
                                    } else {
                                        // Not existed -> Create
                                        serviceDetailDao.create(serviceDetail);
                                    }
                                }
                            }
                        }

                        // Reached only after every write above has succeeded. The flag is stored
                        // with a second update of the row written at the start.
                        ticketContent.setIs_fully_saved(1);
                        tcDao.update(ticketContent);
                        return true;
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Remove all tickets that have the same employee id
     *
     * @param employeeId
     * @param databaseHelper
     * @param context
     */
    public static void clearMyTickets(Integer employeeId, DatabaseHelper databaseHelper, Context context) {
        // For the given employee, every ticket's rows are deleted with one IN query per table, and
        // there is no check for unsynced data. clearOtherTickets runs first and handles its own
        // errors, so a failure there does not stop this part. Child tables go before
        // TicketContent, and ServiceDetail before Service. Unlike clearOtherTickets, this method
        // leaves the SyncingTicket, TicketSupply, TicketSupplyImage, DataSync and TicketState rows
        // and the image folders of these tickets in place.
        try {
            // Delete the fully synced tickets of other employees first
            clearOtherTickets(employeeId, databaseHelper, context);

            // Delete all tickets of this employee
            if (databaseHelper != null) {
                Dao<TicketContent, Integer> ticketContentDao = databaseHelper.getTicketContentDao();
                Dao<TicketCustomer, Integer> ticketCustomerDao = databaseHelper.getTicketCustomerDao();
                Dao<TicketProduct, Integer> ticketProductDao = databaseHelper.getTicketProductDao();
                Dao<TicketProductType, Integer> ticketProductTypeDao = databaseHelper.getTicketProductTypeDao();
                Dao<TicketProductData, Integer> ticketProductDataDao = databaseHelper.getTicketProductDataDao();
                Dao<TicketImage, Integer> ticketImageDao = databaseHelper.getTicketImageDao();
                Dao<TicketError, Integer> ticketErrorDao = databaseHelper.getTicketErrorDao();
                Dao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyDao = databaseHelper.getInWarrantyTicketSupplyDao();
                Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();
                Dao<Service, Integer> serviceDao = databaseHelper.getServiceDao();
                Dao<ServiceDetail, Integer> serviceDetailDao = databaseHelper.getServiceDetailDao();

                if (ticketContentDao != null) {
                    List<TicketContent> myTickets = ticketContentDao.queryBuilder()
                            .where()
                            .eq("employee_id", employeeId)
                            .query();
                    List<String> myTicketIds = new ArrayList<>();
                    if (myTickets != null) {
                        if (myTickets.size() > 0) {
                            for (TicketContent t : myTickets) {
                                // Null or empty ids are dropped, so the IN lists below hold only
                                // usable keys, and a row without a ticket id is never deleted
                                // here.
                                if (t != null && t.getTicket_id() != null && !t.getTicket_id().isEmpty()) {
                                    myTicketIds.add(t.getTicket_id());
                                }
                            }
                            Log.d("clearMyTickets", String.valueOf(myTicketIds.size()));
                        }
                    }

                    // With no ids, no delete query runs at all.
                    if (myTicketIds.size() > 0) {
                        if (ticketCustomerDao != null) {
                            DeleteBuilder<TicketCustomer, Integer> tcDeleteBuilder = ticketCustomerDao.deleteBuilder();
                            tcDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            tcDeleteBuilder.delete();
                        }
                        if (ticketProductDao != null) {
                            DeleteBuilder<TicketProduct, Integer> tpDeleteBuilder = ticketProductDao.deleteBuilder();
                            tpDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            tpDeleteBuilder.delete();
                        }
                        if (ticketProductTypeDao != null) {
                            DeleteBuilder<TicketProductType, Integer> tptDeleteBuilder = ticketProductTypeDao.deleteBuilder();
                            tptDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            tptDeleteBuilder.delete();
                        }
                        if (ticketProductDataDao != null) {
                            DeleteBuilder<TicketProductData, Integer> tpdDeleteBuilder = ticketProductDataDao.deleteBuilder();
                            tpdDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            tpdDeleteBuilder.delete();
                        }
                        if (ticketImageDao != null) {
                            DeleteBuilder<TicketImage, Integer> tiDeleteBuilder = ticketImageDao.deleteBuilder();
                            tiDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            tiDeleteBuilder.delete();
                        }
                        if (ticketErrorDao != null) {
                            DeleteBuilder<TicketError, Integer> teDeleteBuilder = ticketErrorDao.deleteBuilder();
                            teDeleteBuilder.where()
                                    .in("ticket_id", myTicketIds);
                            teDeleteBuilder.delete();
                        }
                        // InWarrantyTicketSupply names its ticket column id_ticket rather than
                        // ticket_id.
                        if (inWarrantyTicketSupplyDao != null) {
                            DeleteBuilder<InWarrantyTicketSupply, Integer> tisDeleteBuilder = inWarrantyTicketSupplyDao.deleteBuilder();
                            tisDeleteBuilder.where()
                                    .in("id_ticket", myTicketIds);
                            tisDeleteBuilder.delete();
                        }
                        // Only the two feedback resource types keyed by ticket id are deleted.
                        // Resources of other types are kept even when their objectId equals one of
                        // these ticket ids.
                        if (resourceDao != null) {
                            DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                            resourceDeleteBuilder.where()
                                    .in("objectId", myTicketIds)
                                    .and()
                                    .eq("objectType", MyResource.TYPE_FEEDBACK);
                            resourceDeleteBuilder.delete();
                        }
                        if (resourceDao != null) {
                            DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                            resourceDeleteBuilder.where()
                                    .in("objectId", myTicketIds)
                                    .and()
                                    .eq("objectType", MyResource.TYPE_FEEDBACK_CUSTOMER);
                            resourceDeleteBuilder.delete();
                        }

                        // ServiceDetail rows are removed before Service rows, keeping the order of
                        // children before parents used throughout this method.
                        if (serviceDetailDao != null) {
                            DeleteBuilder<ServiceDetail, Integer> deleteBuilder = serviceDetailDao.deleteBuilder();
                            deleteBuilder.where()
                                    .in("ticketId", myTicketIds);
                            deleteBuilder.delete();
                        }

                        if (serviceDao != null) {
                            DeleteBuilder<Service, Integer> deleteBuilder = serviceDao.deleteBuilder();
                            deleteBuilder.where()
                                    .in("ticketId", myTicketIds);
                            deleteBuilder.delete();
                        }

                        // TicketContent goes last, after every row keyed by its ticket id. An
                        // exception in any earlier delete leaves it and all later tables
                        // untouched.
                        DeleteBuilder<TicketContent, Integer> tcDeleteBuilder = ticketContentDao.deleteBuilder();
                        tcDeleteBuilder.where()
                                .in("ticket_id", myTicketIds);
                        tcDeleteBuilder.delete();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Remove tickets which have the employee id different from the one in parameter list
     *
     * @param employeeId
     * @param databaseHelper
     * @param context
     */
    public static void clearOtherTickets(Integer employeeId, DatabaseHelper databaseHelper, Context context) {
        // Selects tickets whose employee_id is not null and differs from the given id, so rows
        // with a null employee_id are never touched. Each selected ticket is deleted only when all
        // five pending counters return exactly 0. The rows are removed from every ticket table,
        // and the image folder on disk is removed too. The work is done one ticket at a time, so a
        // ticket that still has pending data does not block the others.
        if (databaseHelper != null) {
            try {
                Dao<TicketContent, Integer> ticketContentDao = databaseHelper.getTicketContentDao();
                Dao<TicketCustomer, Integer> ticketCustomerDao = databaseHelper.getTicketCustomerDao();
                Dao<TicketProduct, Integer> ticketProductDao = databaseHelper.getTicketProductDao();
                Dao<TicketProductType, Integer> ticketProductTypeDao = databaseHelper.getTicketProductTypeDao();
                Dao<TicketProductData, Integer> ticketProductDataDao = databaseHelper.getTicketProductDataDao();
                Dao<TicketImage, Integer> ticketImageDao = databaseHelper.getTicketImageDao();
                Dao<TicketError, Integer> ticketErrorDao = databaseHelper.getTicketErrorDao();
                Dao<SyncingTicket, Integer> syncingTicketDao = databaseHelper.getSyncingTicketDao();
                Dao<TicketSupply, Integer> ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                Dao<TicketSupplyImage, Integer> ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                Dao<DataSync, Integer> dataSyncDao = databaseHelper.getDataSyncDao();
                Dao<TicketState, Integer> ticketStateDao = databaseHelper.getTicketStateDao();
                Dao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyDao = databaseHelper.getInWarrantyTicketSupplyDao();
                Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();
                Dao<ServiceDetail, Integer> serviceDetailDao = databaseHelper.getServiceDetailDao();
                Dao<Service, Integer> serviceDao = databaseHelper.getServiceDao();

                if (ticketContentDao != null) {
                    List<TicketContent> otherTickets = ticketContentDao.queryBuilder()
                            .where()
                            .not()
                            .eq("employee_id", employeeId)
                            .and()
                            .isNotNull("employee_id")
                            .query();
                    // Null or empty ticket ids are skipped, so such rows are never deleted here.
                    List<String> otherTicketIds = new ArrayList<>();
                    if (otherTickets != null) {
                        if (otherTickets.size() > 0) {
                            for (TicketContent t : otherTickets) {
                                if (t != null && t.getTicket_id() != null && !t.getTicket_id().isEmpty()) {
                                    otherTicketIds.add(t.getTicket_id());
                                }
                            }
                            Log.d("clearOtherTickets", String.valueOf(otherTicketIds.size()));
                        }
                    }

                    if (otherTicketIds.size() > 0) {
                        for (String ticketId : otherTicketIds) {
                            // Only remove ticket if all the data sync is completed
                            long unsync_syncing_tickets = checkRemainingUnsyncSyncingTickets(databaseHelper, ticketId);
                            long unsync_ticket_supplies = checkRemainingUnsyncTicketSupplies(databaseHelper, ticketId);
                            long unsync_ticket_supply_images = checkRemainingUnsyncTicketSupplyImages(databaseHelper, ticketId);
                            long unsync_tickets = checkRemainingUnsyncDataSync(databaseHelper, ticketId);
                            long unsync_resources = checkRemainingUnsyncTicketResources(databaseHelper, ticketId);

                            // A counter of -1 from a failed query also fails this test, so a query
                            // error keeps the ticket instead of deleting it.
                            if (unsync_syncing_tickets == 0 && unsync_ticket_supplies == 0 && unsync_ticket_supply_images == 0
                                    && unsync_tickets == 0 && unsync_resources == 0) {
                                if (ticketCustomerDao != null) {
                                    DeleteBuilder<TicketCustomer, Integer> tcDeleteBuilder = ticketCustomerDao.deleteBuilder();
                                    tcDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tcDeleteBuilder.delete();
                                }
                                if (ticketProductDao != null) {
                                    DeleteBuilder<TicketProduct, Integer> tpDeleteBuilder = ticketProductDao.deleteBuilder();
                                    tpDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tpDeleteBuilder.delete();
                                }
                                if (ticketProductTypeDao != null) {
                                    DeleteBuilder<TicketProductType, Integer> tptDeleteBuilder = ticketProductTypeDao.deleteBuilder();
                                    tptDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tptDeleteBuilder.delete();
                                }
                                if (ticketProductDataDao != null) {
                                    DeleteBuilder<TicketProductData, Integer> tpdDeleteBuilder = ticketProductDataDao.deleteBuilder();
                                    tpdDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tpdDeleteBuilder.delete();
                                }
                                if (ticketImageDao != null) {
                                    DeleteBuilder<TicketImage, Integer> tiDeleteBuilder = ticketImageDao.deleteBuilder();
                                    tiDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tiDeleteBuilder.delete();
                                }
                                if (ticketErrorDao != null) {
                                    DeleteBuilder<TicketError, Integer> teDeleteBuilder = ticketErrorDao.deleteBuilder();
                                    teDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    teDeleteBuilder.delete();
                                }
                                if (syncingTicketDao != null) {
                                    DeleteBuilder<SyncingTicket, Integer> teDeleteBuilder = syncingTicketDao.deleteBuilder();
                                    teDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    teDeleteBuilder.delete();
                                }
                                // TicketSupply and TicketSupplyImage use id_ticket as their ticket
                                // column, the same as InWarrantyTicketSupply.
                                if (ticketSupplyDao != null) {
                                    DeleteBuilder<TicketSupply, Integer> tisDeleteBuilder = ticketSupplyDao.deleteBuilder();
                                    tisDeleteBuilder.where()
                                            .eq("id_ticket", ticketId);
                                    tisDeleteBuilder.delete();
                                }
                                if (ticketSupplyImageDao != null) {
                                    DeleteBuilder<TicketSupplyImage, Integer> tisiDeleteBuilder = ticketSupplyImageDao.deleteBuilder();
                                    tisiDeleteBuilder.where()
                                            .eq("id_ticket", ticketId);
                                    tisiDeleteBuilder.delete();
                                }
                                if (dataSyncDao != null) {
                                    DeleteBuilder<DataSync, Integer> tisiDeleteBuilder = dataSyncDao.deleteBuilder();
                                    // DataSync rows are found by objectId together with the
                                    // "TICKET" class, the same filter that
                                    // checkRemainingUnsyncDataSync counts with.
                                    tisiDeleteBuilder.where()
                                            .eq("objectId", ticketId)
                                            .and()
                                            .eq("objectClass", "TICKET");
                                    tisiDeleteBuilder.delete();
                                }
                                if (ticketStateDao != null) {
                                    DeleteBuilder<TicketState, Integer> tisDeleteBuilder = ticketStateDao.deleteBuilder();
                                    tisDeleteBuilder.where()
                                            .eq("ticket_id", ticketId);
                                    tisDeleteBuilder.delete();
                                }
                                if (inWarrantyTicketSupplyDao != null) {
                                    DeleteBuilder<InWarrantyTicketSupply, Integer> tisDeleteBuilder = inWarrantyTicketSupplyDao.deleteBuilder();
                                    tisDeleteBuilder.where()
                                            .eq("id_ticket", ticketId);
                                    tisDeleteBuilder.delete();
                                }
                                if (resourceDao != null) {
                                    DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                                    resourceDeleteBuilder.where()
                                            .eq("objectId", ticketId)
                                            .and()
                                            .eq("objectType", MyResource.TYPE_FEEDBACK);
                                    resourceDeleteBuilder.delete();
                                }
                                if (resourceDao != null) {
                                    DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                                    resourceDeleteBuilder.where()
                                            .eq("objectId", ticketId)
                                            .and()
                                            .eq("objectType", MyResource.TYPE_FEEDBACK_CUSTOMER);
                                    resourceDeleteBuilder.delete();
                                }

                                if (serviceDetailDao != null) {
                                    DeleteBuilder<ServiceDetail, Integer> deleteBuilder = serviceDetailDao.deleteBuilder();
                                    deleteBuilder.where()
                                            .eq("ticketId", ticketId);
                                    deleteBuilder.delete();
                                }

                                if (serviceDao != null) {
                                    DeleteBuilder<Service, Integer> deleteBuilder = serviceDao.deleteBuilder();
                                    deleteBuilder.where()
                                            .eq("ticketId", ticketId);
                                    deleteBuilder.delete();
                                }

                                // The content row is deleted after all rows keyed by its id, and
                                // before the files on disk.
                                DeleteBuilder<TicketContent, Integer> tcDeleteBuilder = ticketContentDao.deleteBuilder();
                                tcDeleteBuilder.where()
                                        .eq("ticket_id", ticketId);
                                tcDeleteBuilder.delete();

                                // Delete the stored files of the ticket
                                if (context != null) {
                                    // A one-element list with isOtherTicket set to true makes
                                    // removeUnassignedTicketImage delete DIR_TICKETS/ticketId
                                    // recursively.
                                    List<String> otherTicketIdList = new ArrayList<>();
                                    otherTicketIdList.add(ticketId);
                                    removeUnassignedTicketImage(otherTicketIdList, context, true);
                                }
                            }
                        }
                    }

                }
            } catch (Exception ex) {
                // An exception ends the loop. Tickets already processed stay deleted, and the rest
                // are left for a later call.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Remove a ticket from mobile database
     *
     * @param databaseHelper
     * @param context
     */
    public static void clearTicket(DatabaseHelper databaseHelper, Context context, String ticketId) {
        // Deletes everything stored for one ticket, pending or not; unlike clearOtherTickets, it
        // runs no unsynced-data check. It does nothing unless the helper, context and ticketId are
        // all non-null. Only SQLException is caught, so any other exception reaches the caller.
        if (databaseHelper != null && context != null) {
            if (ticketId != null) {

                try {
                    Dao<TicketContent, Integer> ticketContentDao = databaseHelper.getTicketContentDao();
                    Dao<TicketCustomer, Integer> ticketCustomerDao = databaseHelper.getTicketCustomerDao();
                    Dao<TicketProduct, Integer> ticketProductDao = databaseHelper.getTicketProductDao();
                    Dao<TicketProductType, Integer> ticketProductTypeDao = databaseHelper.getTicketProductTypeDao();
                    Dao<TicketProductData, Integer> ticketProductDataDao = databaseHelper.getTicketProductDataDao();
                    Dao<TicketImage, Integer> ticketImageDao = databaseHelper.getTicketImageDao();
                    Dao<TicketError, Integer> ticketErrorDao = databaseHelper.getTicketErrorDao();
                    Dao<TicketState, Integer> ticketStateDao = databaseHelper.getTicketStateDao();
                    Dao<InWarrantyTicketSupply, Integer> inWarrantyTicketSupplyDao = databaseHelper.getInWarrantyTicketSupplyDao();
                    Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();
                    Dao<ServiceDetail, Integer> serviceDetailDao = databaseHelper.getServiceDetailDao();
                    Dao<Service, Integer> serviceDao = databaseHelper.getServiceDao();

                    // TicketState is cleared here, which clearMyTickets does not do.
                    if (ticketStateDao != null) {
                        DeleteBuilder<TicketState, Integer> tcDeleteBuilder = ticketStateDao.deleteBuilder();
                        tcDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tcDeleteBuilder.delete();
                    }
                    if (ticketCustomerDao != null) {
                        DeleteBuilder<TicketCustomer, Integer> tcDeleteBuilder = ticketCustomerDao.deleteBuilder();
                        tcDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tcDeleteBuilder.delete();
                    }

                    if (ticketProductTypeDao != null) {
                        DeleteBuilder<TicketProductType, Integer> tptDeleteBuilder = ticketProductTypeDao.deleteBuilder();
                        tptDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tptDeleteBuilder.delete();
                    }
                    if (ticketImageDao != null) {
                        DeleteBuilder<TicketImage, Integer> tiDeleteBuilder = ticketImageDao.deleteBuilder();
                        tiDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tiDeleteBuilder.delete();
                    }
                    if (ticketErrorDao != null) {
                        DeleteBuilder<TicketError, Integer> teDeleteBuilder = ticketErrorDao.deleteBuilder();
                        teDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        teDeleteBuilder.delete();
                    }
                    if (ticketProductDao != null) {
                        DeleteBuilder<TicketProduct, Integer> tpDeleteBuilder = ticketProductDao.deleteBuilder();
                        tpDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tpDeleteBuilder.delete();
                    }
                    if (ticketProductDataDao != null) {
                        DeleteBuilder<TicketProductData, Integer> tpdDeleteBuilder = ticketProductDataDao.deleteBuilder();
                        tpdDeleteBuilder.where()
                                .eq("ticket_id", ticketId);
                        tpdDeleteBuilder.delete();
                    }
                    if (inWarrantyTicketSupplyDao != null) {
                        DeleteBuilder<InWarrantyTicketSupply, Integer> tisDeleteBuilder = inWarrantyTicketSupplyDao.deleteBuilder();
                        tisDeleteBuilder.where()
                                .eq("id_ticket", ticketId);
                        tisDeleteBuilder.delete();
                    }
                    if (resourceDao != null) {
                        DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                        resourceDeleteBuilder.where()
                                .eq("objectId", ticketId)
                                .and()
                                .eq("objectType", MyResource.TYPE_FEEDBACK);
                        resourceDeleteBuilder.delete();
                    }
                    if (resourceDao != null) {
                        DeleteBuilder<MyResource, Integer> resourceDeleteBuilder = resourceDao.deleteBuilder();
                        resourceDeleteBuilder.where()
                                .eq("objectId", ticketId)
                                .and()
                                .eq("objectType", MyResource.TYPE_FEEDBACK_CUSTOMER);
                        resourceDeleteBuilder.delete();
                    }

                    if (serviceDao != null) {
                        DeleteBuilder<Service, Integer> deleteBuilder = serviceDao.deleteBuilder();
                        deleteBuilder.where()
                                .eq("ticketId", ticketId);
                        deleteBuilder.delete();
                    }

                    if (serviceDetailDao != null) {
                        DeleteBuilder<ServiceDetail, Integer> deleteBuilder = serviceDetailDao.deleteBuilder();
                        deleteBuilder.where()
                                .eq("ticketId", ticketId);
                        deleteBuilder.delete();
                    }

                    // These helpers select rows by ticket id alone, plus class or type for data
                    // sync and resources, with no synced-flag filter, so rows that are still
                    // unsynced are deleted as well.
                    deleteCompletedSyncingTickets(databaseHelper, ticketId);
                    deleteCompletedTicketSupplies(databaseHelper, ticketId);
                    deleteCompletedTicketSupplyImages(databaseHelper, ticketId);
                    deleteCompletedTicketDataSync(databaseHelper, ticketId);
                    deleteCompletedTicketResouces(databaseHelper, ticketId);

                    if (ticketContentDao != null) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric ticketId.
                        // That exception is not caught here, and by then every other delete above
                        // has already run.
                        ticketContentDao.deleteById(Integer.valueOf(ticketId));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Counts SyncingTicket rows for the ticket with is_synced false. 0 means nothing is pending,
     * -1 means the query failed, and a null helper also gives 0.
     */
    public static long checkRemainingUnsyncSyncingTickets(DatabaseHelper databaseHelper, String ticketId) {
        long unsync = 0;
        if (databaseHelper != null) {
            try {
                Dao<SyncingTicket, Integer> syncingTicketDao = databaseHelper.getSyncingTicketDao();
                if (syncingTicketDao != null) {
                    unsync = syncingTicketDao.queryBuilder()
                            .where()
                            .eq("is_synced", false)
                            .and()
                            .eq("ticket_id", ticketId)
                            .countOf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // -1 cannot be a real count, so callers can tell a failed query from nothing
                // pending. clearOtherTickets deletes only on an exact 0.
                unsync = -1;
            }
        }
        return unsync;
    }

    /**
     * Counts supplies still to send: should_sync true, is_synced false and is_delete false. Rows
     * marked deleted or not meant for sync never hold a ticket back. Uses the same 0 and -1
     * results as the other counters.
     */
    public static long checkRemainingUnsyncTicketSupplies(DatabaseHelper databaseHelper, String ticketId) {
        long unsync = 0;
        if (databaseHelper != null) {
            try {
                Dao<TicketSupply, Integer> ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                if (ticketSupplyDao != null) {
                    unsync = ticketSupplyDao.queryBuilder()
                            .where()
                            .eq("should_sync", true)
                            .and()
                            .eq("id_ticket", ticketId)
                            .and()
                            .eq("is_synced", false)
                            .and()
                            .eq("is_delete", false)
                            .countOf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                unsync = -1;
            }
        }
        return unsync;
    }

    /**
     * Same rule as checkRemainingUnsyncTicketSupplies, but for supply images, which have no
     * is_delete filter, so a deleted image that is still marked for sync counts as pending.
     */
    public static long checkRemainingUnsyncTicketSupplyImages(DatabaseHelper databaseHelper, String ticketId) {
        long unsync = 0;
        if (databaseHelper != null) {
            try {
                Dao<TicketSupplyImage, Integer> ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                if (ticketSupplyImageDao != null) {
                    unsync = ticketSupplyImageDao.queryBuilder()
                            .where()
                            .eq("should_sync", true)
                            .and()
                            .eq("id_ticket", ticketId)
                            .and()
                            .eq("is_synced", false)
                            .countOf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                unsync = -1;
            }
        }
        return unsync;
    }

    /**
     * Counts DataSync rows of class "TICKET" for this ticket whose isSynced is false. This table
     * uses camelCase column names, while most ticket tables use snake_case.
     */
    public static long checkRemainingUnsyncDataSync(DatabaseHelper databaseHelper, String ticketId) {
        long unsync = 0;
        if (databaseHelper != null) {
            try {
                Dao<DataSync, Integer> dataSyncDao = databaseHelper.getDataSyncDao();
                if (dataSyncDao != null) {
                    unsync = dataSyncDao.queryBuilder()
                            .where()
                            .eq("objectClass", "TICKET")
                            .and()
                            .eq("objectId", ticketId)
                            .and()
                            .eq("isSynced", false)
                            .countOf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                unsync = -1;
            }
        }
        return unsync;
    }

    /**
     * A feedback resource still flagged isLocal counts as pending. TYPE_FEEDBACK_CUSTOMER
     * resources are not counted, although the delete paths remove them.
     */
    public static long checkRemainingUnsyncTicketResources(DatabaseHelper databaseHelper, String ticketId) {
        long unsync = 0;
        if (databaseHelper != null) {
            try {
                Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();
                if (resourceDao != null) {
                    unsync = resourceDao.queryBuilder()
                            .where()
                            .eq("objectType", MyResource.TYPE_FEEDBACK)
                            .and()
                            .eq("objectId", ticketId)
                            .and()
                            .eq("isLocal", true)
                            .countOf();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                unsync = -1;
            }
        }
        return unsync;
    }

    /**
     * Returns a fixed placeholder text for null, for a value that is blank after trimming, and for
     * "null" in any case. Otherwise it returns String.valueOf(data) untrimmed, so "  abc " keeps
     * its spaces, while " NULL " becomes the placeholder.
     */
    public static String handleNullOrEmptyDataForDisplay(Object data) {
        if (data == null || String.valueOf(data).trim().isEmpty() || String.valueOf(data).trim().toLowerCase().equals("null")) {
            return "(Chưa có thông tin)";
        } else {
            return String.valueOf(data);
        }
    }

    /**
     * Expects a JSON array literal such as ["A","B"]. Elements are joined with ", " after
     * non-breaking spaces become plain spaces and each element is trimmed, which gives "A, B".
     * Null, blank, "null" in any case, or exactly [] give the placeholder. "[ ]" with a space
     * parses as an empty array and gives an empty string.
     */
    public static String handleEmployeeName(String employeeName) {
        String name = "(Chưa có thông tin)";
        if (employeeName == null || employeeName.trim().isEmpty() || employeeName.trim().toLowerCase().equals("null") || employeeName.equals("[]")) {
            return name;
        } else {
            // Wrapping the input as the value of an object key lets org.json parse a bare array
            // literal through JSONObject.
            String jString = "{\"employee-name\":" + employeeName + "}";
            try {
                JSONObject jsonArrayObject = new JSONObject(jString);

                // If the value is a string, number or object rather than an array, getJSONArray
                // throws JSONException. The catch then returns the input unchanged, so a plain
                // name such as abc comes back as abc.
                JSONArray array = jsonArrayObject.getJSONArray("employee-name");

                StringBuilder fullEmployeeName = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    Object tempObject = array.get(i);
                    fullEmployeeName.append(tempObject.toString()
                            .replace('\u00A0', ' ')
                            .trim());
                    // The separator is added after every element except the last, so three
                    // elements give "A, B, C".
                    if (i != array.length() - 1) {
                        fullEmployeeName.append(", ");
                    }
                }
                name = fullEmployeeName.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return employeeName;
            }
        }
        return name;
    }

    public static void makeCall(Context context, String phoneNumber) {
        if (context != null) {
            // Without the CALL_PHONE permission granted, the call is skipped and nothing is
            // reported. ACTION_CALL places the call directly instead of opening the dialer, and
            // the number is appended to tel: as given.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                context.startActivity(callIntent);
            }
        }
    }

    /**
     * Loads every SyncingTicket row for the ticket regardless of is_synced, logs how many were
     * found, and deletes them in one call. An SQLException is printed and leaves the rows in
     * place.
     */
    public static void deleteCompletedSyncingTickets(DatabaseHelper databaseHelper, String ticketId) {
        if (databaseHelper != null) {
            try {
                Dao<SyncingTicket, Integer> syncingTicketDao = databaseHelper.getSyncingTicketDao();
                if (syncingTicketDao != null) {
                    List<SyncingTicket> syncingTickets = syncingTicketDao.queryBuilder()
                            .where()
                            .eq("ticket_id", ticketId)
                            .query();

                    Log.d(TAG, String.valueOf(syncingTickets.size()));

                    syncingTicketDao.delete(syncingTickets);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects DataSync rows by objectId and the "TICKET" class only, so rows with isSynced false
     * are removed as well.
     */
    public static void deleteCompletedTicketDataSync(DatabaseHelper databaseHelper, String ticketId) {
        if (databaseHelper != null) {
            try {
                Dao<DataSync, Integer> dataSyncDao = databaseHelper.getDataSyncDao();
                if (dataSyncDao != null) {
                    List<DataSync> dataSyncs = dataSyncDao.queryBuilder()
                            .where()
                            .eq("objectId", ticketId)
                            .and()
                            .eq("objectClass", "TICKET")
                            .query();

                    Log.d(TAG, String.valueOf(dataSyncs.size()));

                    dataSyncDao.delete(dataSyncs);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects supplies by id_ticket only. should_sync, is_synced and is_delete are not checked, so
     * every supply of the ticket is removed.
     */
    public static void deleteCompletedTicketSupplies(DatabaseHelper databaseHelper, String ticketId) {
        if (databaseHelper != null) {
            try {
                Dao<TicketSupply, Integer> ticketSupplyDao = databaseHelper.getTicketSupplyDao();
                if (ticketSupplyDao != null) {
                    List<TicketSupply> ticketSupplies = ticketSupplyDao.queryBuilder()
                            .where()
                            .eq("id_ticket", ticketId)
                            .query();

                    Log.d(TAG, String.valueOf(ticketSupplies.size()));

                    ticketSupplyDao.delete(ticketSupplies);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Selects supply images by id_ticket only, without the should_sync and is_synced filters that
     * checkRemainingUnsyncTicketSupplyImages uses.
     */
    public static void deleteCompletedTicketSupplyImages(DatabaseHelper databaseHelper, String ticketId) {
        if (databaseHelper != null) {
            try {
                Dao<TicketSupplyImage, Integer> ticketSupplyImageDao = databaseHelper.getTicketSupplyImageDao();
                if (ticketSupplyImageDao != null) {
                    List<TicketSupplyImage> ticketSupplyImages = ticketSupplyImageDao.queryBuilder()
                            .where()
                            .eq("id_ticket", ticketId)
                            .query();

                    Log.d(TAG, String.valueOf(ticketSupplyImages.size()));

                    ticketSupplyImageDao.delete(ticketSupplyImages);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Removes only TYPE_FEEDBACK resources of the ticket, whatever their isLocal flag.
     * TYPE_FEEDBACK_CUSTOMER rows are deleted by clearTicket's own delete builders.
     */
    public static void deleteCompletedTicketResouces(DatabaseHelper databaseHelper, String ticketId) {
        if (databaseHelper != null) {
            try {
                Dao<MyResource, Integer> resourceDao = databaseHelper.getMyResourceDao();
                if (resourceDao != null) {
                    List<MyResource> resources = resourceDao.queryBuilder()
                            .where()
                            .eq("objectId", ticketId)
                            .and()
                            .eq("objectType", MyResource.TYPE_FEEDBACK)
                            .query();

                    Log.d(TAG, String.valueOf(resources.size()));

                    resourceDao.delete(resources);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
