/*
 * Shared keys, codes and format strings used across the app: names for Intent extras, Bundle and
 * saved-state entries, broadcast payloads and actions, integer codes for tickets, images, roles,
 * sync types and organizations, date patterns, and storage directory names. Most Bundle, Intent
 * and broadcast-action keys are APP_ID plus a dotted suffix, so they sit under the package name;
 * broadcast extra keys and tags are plain words. A value written under one spelling cannot be read
 * back under another, so anything already stored on a device under a key keeps the old spelling if
 * the constant changes.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

public class AppConstant {
    public static final String APP_ID = "vn.com.calrinor.x1022.binhduong.chuyenvien";

    public static final String TV_CONFIGURATION_ID = "YOUR_TV_CONFIGURATION_ID";
    public static final String TV_SDK_TOKEN = "YOUR_TV_SDK_TOKEN";

    public static final String NEW_TICKET_TAG = "ticket";
    public static final String NOTIFICATION_TAG = "pushNotification";
    public static final String NEW_APP_VERSION_TAG = "newAppVersion";
    public static final String FINISH_TICKET_TAG = "finishTicket";
    public static final String SAVED_INSTANCE_TICKET_LIST = "ticketList";
    /**
     * These are plain enumerated codes, not bit flags: STATE_ONLY|REPAIR_STATUS_ONLY happens to
     * equal ALL (1|2 = 3), but QR_CODE_LOCATION_AND_TIME (5) also equals ASSIGN|STATE_ONLY (4|1),
     * so a bitwise test would mix them up.
     */
    public static final int UPDATE_TICKET_CASE_STATE_ONLY = 1;
    public static final int UPDATE_TICKET_CASE_REPAIR_STATUS_ONLY = 2;
    public static final int UPDATE_TICKET_CASE_ALL = 3;
    public static final int UPDATE_TICKET_ASSIGN = 4;
    public static final int UPDATE_TICKET_QR_CODE_LOCATION_AND_TIME = 5;

    // Bundle
    public static final String PREF_TOKEN = APP_ID;
    public static final String PREF_PUSH_TOKEN = "push_token";
    public static final String PREF_FIRST_RUN = "first_run";
    /**
     * Each key here is APP_ID followed by a dotted suffix, e.g. ACCESS_TOKEN_BUNDLE is APP_ID +
     * ".bundle.accessToken", which keeps these extras apart from same-named keys of other
     * packages.
     */
    public static final String ACCESS_TOKEN_BUNDLE = APP_ID + ".bundle.accessToken";
    public static final String USER_BUNDLE = APP_ID + ".bundle.user";
    public static final String ID_TICKET_BUNDLE = APP_ID + ".bundle.ticket.id";
    public static final String ID_NOTIFICATION_BUNDLE = APP_ID + ".bundle.notification.id";
    public static final String TICKET_ASSIGNED = APP_ID + ".bundle.ticket.assigned";
    public static final String TICKET_BUNDLE = APP_ID + ".bundle.ticket";
    public static final String IMAGE_BUNDLE = APP_ID + ".bundle.image";
    public static final String IMAGE_CREATE_DATE = APP_ID + ".bundle.image.capture.date";
    public static final String IMAGE_FROM_BUNDLE = APP_ID + ".bundle.image.from";


    public static final String ID_FEEDBACK_DELETE = APP_ID + ".bundle.id.feedback.delete";
    public static final String TICKET_CONTENT_LIST_BUNDLE = APP_ID + ".bundle.ticket.content.list";
    public static final String TICKET_CONTENT_BUNDLE = APP_ID + ".bundle.ticket.content";
    public static final String SERVICE_CENTER_LIST_BUNDLE = APP_ID + ".bundle.service.center.list";
    public static final String SERVICE_CENTER_BUNDLE = APP_ID + ".bundle.service.center";
    public static final String SUPPLY_LIST_BUNDLE = APP_ID + ".bundle.supply.list";
    public static final String SUPPLY_BUNDLE = APP_ID + ".bundle.supply";
    public static final String NOTIFICATION_LIST_BUNDLE = APP_ID + ".bundle.notification.list";
    public static final String SHOW_SNACKBAR_ACTION = APP_ID + ".bundle.show.snackbar.action";
    /**
     * Formed as the package id plus ".provider"; an authority string like this resolves only when
     * it matches the declared one character for character.
     */
    public static final String PROVIDER = APP_ID + ".provider";
    /**
     * Where an image came from, as codes 1 to 3; these numbers overlap other 1-based groups in
     * this class (IMAGE_TYPE_BEFORE_WARRANTY and SUPPLY_FROM_MEM are also 1), so the group a value
     * belongs to must come from context.
     */
    public static final int IMAGE_FROM_SERVER = 1;
    public static final int IMAGE_FROM_CAMERA = 2;
    public static final int IMAGE_FROM_DATABASE = 3;

    // Intent
    public static final String INTENT_TICKET_ID = APP_ID + ".intent.ticket.id";
    public static final String INTENT_MYTICKETACTION = APP_ID + ".intent.ticket.myAction.ticket";
    public static final String INTENT_TICKET_SUPPLY_ID = APP_ID + ".intent.ticket.supply.id";



    // Ticket image type
    public static final String IMAGE_STORAGE_TYPE_TICKET = "ticket";
    /**
     * Kinds of ticket image; supply images below reuse 1 and 2 for their before and after kinds.
     */
    public static final int IMAGE_TYPE_BEFORE_WARRANTY = 1;
    public static final int IMAGE_TYPE_AFTER_WARRANTY = 2;
    public static final int IMAGE_TYPE_EWO = 3;

    // Supply image type
    public static final String IMAGE_STORAGE_TYPE_SUPPLY = "supply";
    public static final int SUPPLY_BEFORE_IMAGE_TYPE = 1;
    public static final int SUPPLY_AFTER_IMAGE_TYPE = 2;


    // Ticket types
    public static final int TICKET_TYPE_SUPPORT = 1;
    public static final int TICKET_TYPE_FAQ = 2;
    public static final int TICKET_TYPE_MAINTENANCE = 3;
    public static final int TICKET_TYPE_REPAIR_AT_WAREHOUSE = 6;
    /**
     * String forms of the type codes, here {"1", "6", "3"}; this array is the union of the repair
     * and maintenance arrays below, and FAQ (2) appears in none of the three. Array contents stay
     * writable even though the references are final.
     */
    public static final String[] TICKET_ALL_TYPES = {
            String.valueOf(TICKET_TYPE_SUPPORT),
            String.valueOf(TICKET_TYPE_REPAIR_AT_WAREHOUSE),
            String.valueOf(TICKET_TYPE_MAINTENANCE)
    };
    public static final String[] TICKET_REPAIR_TYPES = {
            String.valueOf(TICKET_TYPE_SUPPORT),
            String.valueOf(TICKET_TYPE_REPAIR_AT_WAREHOUSE)
    };
    public static final String[] TICKET_MAINTENANCE_TYPES = {
            String.valueOf(TICKET_TYPE_MAINTENANCE)
    };
    /**
     * Integer flag rather than boolean: 1 means fully saved, 0 means not.
     */
    public static final int TICKET_FULLY_SAVED = 1;
    public static final int TICKET_NOT_FULLY_SAVED = 0;

    // Product Types for Image product type column
    public static final String TICKET_IMAGE_PRODUCT_TYPE = "productType";

    // Product Types for Supply List
    public static final int SUPPLY_FROM_MEM = 1;
    public static final int SUPPLY_FROM_THIRD_PARTY = 2;


    /**
     * Drawable ids in the order the guide pages appear; index 0 is guide_1.
     */
    public static final int [] USER_GUIDE_IMAGES =
            {
                    R.drawable.guide_1,
                    R.drawable.guide_2,
                    R.drawable.guide_3,
                    R.drawable.guide_4,
                    R.drawable.guide_5
            };

    // Data Sync
    public static final String BROADCAST_REMOVE_TICKET_ID = "broadcastRemoveTicketId";
    public static final String BROADCAST_IS_READ_TICKET_ID = "broadcastRemoveTicketId";
    public static final String BROADCAST_TICKET_DATA = "broadcastTicketData";
    public static final String BROADCAST_NOTIFICATION_DATA = "broadcastNotificationData";
    public static final String BROADCAST_NOTIFICATION_ID = "broadcastNotificationId";
    public static final String BROADCAST_UPDATE_TICKET_ID = "broadcastUpdateTicketId";
    public static final String BROADCAST_NOT_SYNCING_TICKET_ID = "broadcastNotSyncingTicketId";
    public static final String BROADCAST_SYNCING_TICKET_ID = "broadcastSyncingTicketId";
    public static final String BROADCAST_SEND_TICKET_ID = "broadcastSendTicketId";
    public static final String BROADCAST_FINISH_SAVING_TICKET_DETAIL = "broadCastFinishSaveTicketDetail";
    public static final String BROADCAST_CAPTURE_IMAGE_LAT = "broadcastCaptureImageLat";
    public static final String BROADCAST_CAPTURE_IMAGE_LNG = "broadcastCaptureImageLng";
    public static final String BROADCAST_ACTION_CODE = "broadcastActionCode";
    /**
     * Action names, prefixed with APP_ID like the Bundle keys above.
     */
    public static final String BC_ACTION_HIDE_TICKET = APP_ID + ".broadcast.hide.ticket";
    public static final String BC_ACTION_EXIT_TICKET = APP_ID + ".broadcast.exit.ticket";
    public static final String BC_ACTION_ADD_NOTIFICATION = APP_ID + ".broadcast.add.notification";
    /**
     * These action codes are Strings ("101", "900", "201"), not ints, so they must be compared
     * with equals; the int SYNC_TYPE_TICKET_INFORMATION and LOCATION_SERVICE are also 101 but are
     * a different type.
     */
    public static final String BROADCAST_ACTION_CODE_NEW_TICKET = "101";
    public static final String BROADCAST_ACTION_CODE_NEW_NOTIFICATION = "900";
    public static final String BROADCAST_ACTION_CODE_SAVE_TICKET_DETAIL = "201";
    public static final String INTENT_FILTER_REFRESH_TICKET = APP_ID + ".intentFilter.refreshTicket";

    // SQLite data code
    public static final int SYNC_TYPE_TICKET_INFORMATION = 101;
    public static final int SYNC_TYPE_TICKET_CUSTOMER = 102;
    public static final int SYNC_TYPE_TICKET_IMAGE = 103;



    // System role names
    public static final String SYSTEM_ROLE_MANAGER = "Manager";
    public static final String SYSTEM_ROLE_USER = "User";


    public static final String NOTIFICATION_PRIORITY_HIGH = "high";
    public static final String NOTIFICATION_PRIORITY_NORMAL = "normal";

    // User role types
    public static final int ROLE_ADMIN = 1;
    public static final int ROLE_MANAGER = 2;
    public static final int ROLE_USER = 3;
    public static final int ROLE_SUPERVISOR = 4;
    public static final int ROLE_EMPLOYEE = 5;

    // Media Types
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Request code sent with permission requests, so the matching result can be recognized by the
     * same number.
     */
    public static final int REQUEST_PERMISSION = 110;
    /**
     * Organization codes numbered 1 to 4.
     */
    public static final int ORGANIZATION_MEM = 1;
    public static final int ORGANIZATION_REE = 2;
    public static final int ORGANIZATION_HOANG = 3;
    public static final int ORGANIZATION_MINHHOANG = 4;
    /**
     * Both status pairs use 0 and 1, so a bare 1 can mean read or syncing depending on the field
     * it came from.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_NOT_SYNC = 0;
    public static final int STATUS_SYNCING = 1;

    // SavedInstanceState
    public static final String STATE_TICKET_ADAPTER = "ticketAdapter";
    public static final String STATE_NOTIFICATION_ADAPTER = "notificationAdapter";

    // Activity Result Code
    public static final Integer TICKET_ACTIVITY_RESULT_CODE = 210;
    public static final Integer TICKET_ASSIGN_ACTIVITY_RESULT_CODE = 230;
    public static final Integer IMAGE_ACTIVITY_RESULT_CODE = 220;

    // Steps
    public static final Integer STEP_ONE = 1;
    public static final Integer STEP_TWO = 2;
    public static final Integer STEP_THREE = 3;

    // Location service
    public static String LOCATION_SERVICE_STARTFOREGROUND_ACTION = APP_ID +".locationservice.action.startforeground";
    public static String LOCATION_SERVICE_STOPFOREGROUND_ACTION = APP_ID +".locationservice.action.stopforeground";
    public static String LOCATION_SERVICE_MAIN_ACTION = APP_ID + ".locationservice.action.main";
    public static int LOCATION_SERVICE = 101;


    // Date Time Format
    public static final String FORMAT_DATA_DATE = "yyyy-MM-dd";
    public static final String FORMAT_DISPLAY_DATE_TIME = "dd/MM/yyyy HH:mm:ss";
    public static final String FORMAT_FULL_DATE_TIME = "yyyy-MM-dd HH:mm:ss z";
    public static final String FORMAT_DISPLAY_DATE = "dd/MM/yyyy";
    public static final String FORMAT_SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // Directory
    public static String DIR_TICKETS = "tickets";
    public static String DIR_T_DEVICE = "device";
    public static String DIR_T_IMAGES = "images";
    public static String DIR_T_DOWNLOAD = "download";
    public static String DIR_T_TICKET = "ticket";
    public static String DIR_T_SUPPLY = "supply";
    public static String DIR_T_REQUEST = "request";
    public static String DIR_MISC = "misc";
    public static String DIR_M_PRODUCTS = "products";
    public static String DIR_LOGS = "logs";
    public static String DIR_EXCEPTION = "exception";

    /**
     * Built the same way as the other Bundle keys: APP_ID + ".bundle.ticket.request.reason.list".
     */
    public static final String TICKET_REQUEST_REASON_LIST_BUNDLE = APP_ID + ".bundle.ticket.request.reason.list";
}
