/*
 * Launches the app's background services. Most start methods read the target service's static
 * isSyncing flag, and skip the launch if it is set or the context is null. Otherwise they build an
 * explicit Intent with the access token and any data list, and call startService. Anything thrown
 * during a launch is caught, printed and logged under TAG, so callers never learn whether a
 * service started. The location pair reads one flag in opposite directions and uses Intent actions
 * to choose start or stop.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.DeleteTicketSupplyMainService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.GetTicketDetailService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.LocationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveNotificationService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveSupplyService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveTicketDetailService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SaveTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncPNTokenService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncServiceCenterService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.SyncingTicketService;
import vn.com.calrinor.x1022.binhduong.chuyenvien.service.UpdateNotificationAndTicketIsReadService;

public class ServiceHandler {
    /**
     * Log tag for the launch-failure messages written in the catch blocks below.
     */
    private static final String TAG = "ServiceHandler";


    /**
     * Does nothing while SyncingTicketService's flag is set, so a call during a running sync is
     * dropped rather than starting another.
     */
    public static void startSyncingTicketService(Context context, String accessToken){
        try {
            if(!SyncingTicketService.isSyncing && context != null) {
                Intent service = new Intent(context, SyncingTicketService.class);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, accessToken);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSyncingTicketService");
        }
    }

    /**
     * Same guard-then-start flow, keyed on UpdateNotificationAndTicketIsReadService's own flag.
     */
    public static void startUpdateNotificationAndTicketIsReadService(Context context, String accessToken){
        try {
            if(!UpdateNotificationAndTicketIsReadService.isSyncing && context != null) {
                Intent service = new Intent(context, UpdateNotificationAndTicketIsReadService.class);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, accessToken);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startUpdateNotificationAndTicketIsReadService");
        }
    }
    public static void startDeleteTicketService(Context context, String id, String token){ }
    public static void startDeleteTicketServiceMain(Context context, String token){
        try {
            // Gated on SyncingTicketService's flag rather than DeleteTicketSupplyMainService's, so
            // this run is not started while a ticket sync is in progress.
            if(!SyncingTicketService.isSyncing && context != null) {
                Intent service = new Intent(context, DeleteTicketSupplyMainService.class);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startDeleteTicketServiceMain");
        }
    }

    /**
     * No token or other extra is attached, unlike the other launches.
     */
    public static void startSyncPNTokenService(Context context){
        try {
            if(!SyncPNTokenService.isSyncing && context != null) {
                Intent service = new Intent(context, SyncPNTokenService.class);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSyncPNTokenService");
        }
    }

    /**
     * The whole ticket list travels inside the Intent as a parcelable ArrayList, which requires
     * TicketContent to be Parcelable.
     */
    public static void startSaveTicketService(Context context, ArrayList<TicketContent> ticketContentArrayList, String token){
        try {
            if(!SaveTicketService.isSyncing && context != null) {
                Intent service = new Intent(context, SaveTicketService.class);
                service.putParcelableArrayListExtra(AppConstant.TICKET_CONTENT_LIST_BUNDLE, ticketContentArrayList);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSaveTicketService");
        }
    }

    /**
     * The ticket id goes under INTENT_TICKET_ID beside the token. While GetTicketDetailService's
     * flag is set, a request for any ticket is dropped, not queued.
     */
    public static void startGetTicketDetailService(Context context, String ticketId, String token){
        try {
            if(!GetTicketDetailService.isSyncing && context != null) {
                Intent service = new Intent(context, GetTicketDetailService.class);
                service.putExtra(AppConstant.INTENT_TICKET_ID, ticketId);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to GetTicketDetailService");
        }
    }

    /**
     * Mirrors startSaveTicketService for notifications, with the list under
     * NOTIFICATION_LIST_BUNDLE and SaveNotificationService's flag as the guard.
     */
    public static void startSaveNotificationService(Context context, ArrayList<Notification> notificationArrayList, String token){
        try {
            if(!SaveNotificationService.isSyncing && context != null) {
                Intent service = new Intent(context, SaveNotificationService.class);
                service.putParcelableArrayListExtra(AppConstant.NOTIFICATION_LIST_BUNDLE, notificationArrayList);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSaveNotificationService");
        }
    }

    /**
     * Mirrors startSaveTicketService for supplies, using SUPPLY_LIST_BUNDLE and
     * SaveSupplyService's flag.
     */
    public static void startSaveSupplyService(Context context, ArrayList<Supply> supplyArrayList, String token){
        try {
            if(!SaveSupplyService.isSyncing && context != null) {
                Intent service = new Intent(context, SaveSupplyService.class);
                service.putParcelableArrayListExtra(AppConstant.SUPPLY_LIST_BUNDLE, supplyArrayList);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSaveSupplyService");
        }

    }

    /**
     * Sends the service-center list under SERVICE_CENTER_LIST_BUNDLE, guarded by
     * SaveServiceCenterService's flag.
     */
    public static void startSaveManagedServiceCentersService(Context context, ArrayList<ServiceCenter> serviceCenterArrayList, String token){
        try {
            if(!SaveServiceCenterService.isSyncing && context != null) {
                Intent service = new Intent(context, SaveServiceCenterService.class);
                service.putParcelableArrayListExtra(AppConstant.SERVICE_CENTER_LIST_BUNDLE, serviceCenterArrayList);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSaveManagedServiceCentersService");
        }
    }

    /**
     * Only the token is passed; no ticket data travels with this Intent.
     */
    public static void startSaveTicketDetailService(Context context, String token){
        try {
            if(!SaveTicketDetailService.isSyncing && context != null) {
                Intent service = new Intent(context, SaveTicketDetailService.class);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, token);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSaveTicketDetailService");
        }
    }

    /**
     * Starts service-center syncing with the access token, skipped while
     * SyncServiceCenterService's flag is set.
     */
    public static void startSyncServiceCenterService(Context context, String accessToken) {
        try {
            if (!SyncServiceCenterService.isSyncing && context != null) {
                Intent service = new Intent(context, SyncServiceCenterService.class);
                service.putExtra(AppConstant.ACCESS_TOKEN_BUNDLE, accessToken);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startSyncServiceCenterService");
        }
    }

    /**
     * Start and stop both target LocationService; the two Intents differ only in the action string
     * set on them.
     */
    public static void startLocationService(Context context) {
        try {
            if(!LocationService.isSyncing && context != null) {
                Intent service = new Intent(context, LocationService.class);
                // The start action is sent only while the flag is clear.
                service.setAction(AppConstant.LOCATION_SERVICE_STARTFOREGROUND_ACTION);
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to startLocationService");
        }
    }

    public static void stopLocationService(Context context) {
        try {
            // Guard is inverted here: a stop is sent only while LocationService's flag is set, so
            // calling this when the flag is clear does nothing.
            if(LocationService.isSyncing && context != null) {
                Intent service = new Intent(context, LocationService.class);
                service.setAction(AppConstant.LOCATION_SERVICE_STOPFOREGROUND_ACTION);
                // The stop request goes through startService with the stop action, not through
                // stopService.
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to stopLocationService");
        }
    }
}
