/*
 * Holds one pending local change to a ticket as a row of the ORMLite table syncingTicket, with one
 * wide row that has column groups for several kinds of change. Each public constructor fills only
 * one group: ticket text and read flag, a QR code scan position, an employee assignment, an image
 * with its position, or customer details. Columns of the other groups keep Java defaults, which
 * are null, 0, or 0.0 for the QR coordinates. Every public constructor sets is_synced to false,
 * sets sync_type, sync_state and full_created_time, and uses AppConstant.STEP_TWO when step is
 * null. full_sync_time and img_url are only ever set through their setters.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "syncingTicket")
public class SyncingTicket {
    /**
     * The database generates this id on insert while it is 0. allowGeneratedIdInsert lets an
     * insert keep an id that was set beforehand through setId.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField
    private String ticket_id;
    /**
     * Only the ticket-content constructor sets is_read; every other constructor leaves it at 0.
     */
    @DatabaseField
    private int is_read;
    /**
     * The image and customer constructors do not take this value, so it stays 0 for those rows.
     */
    @DatabaseField
    private int ticket_update_type;
    @DatabaseField
    private String ticket_content;
    @DatabaseField
    private String ticket_address;
    @DatabaseField
    private String ticket_note;
    /**
     * Every public constructor takes sync_state and sync_type, so these two are filled on any row
     * created in code.
     */
    @DatabaseField
    private int sync_state;
    @DatabaseField
    private String full_created_time;
    /**
     * No constructor sets this field, so it stays null until setFull_sync_time is called.
     */
    @DatabaseField
    private String full_sync_time;
    /**
     * This is an Integer, so the column can hold null. Public constructors replace a null argument
     * with AppConstant.STEP_TWO, but setStep accepts null.
     */
    @DatabaseField
    private Integer step;
    /**
     * This is a boxed Boolean that can be null on a loaded row, so code that unboxes
     * getShouldRemoveObject() must check for null first.
     */
    @DatabaseField
    private Boolean shouldRemoveObject;
    @DatabaseField
    private String customer_id;
    @DatabaseField
    private String customer_last_name;
    @DatabaseField
    private String customer_first_name;
    @DatabaseField
    private String customer_address_id;
    @DatabaseField
    private String customer_address;
    @DatabaseField
    private String customer_ward_id;
    @DatabaseField
    private String customer_district_id;
    @DatabaseField
    private String customer_province_id;
    @DatabaseField
    private String customer_phone;
    @DatabaseField
    private String customer_mobile_phone;
    @DatabaseField
    private String customer_email;
    /**
     * customer_lat and customer_lng are set only by the customer constructor; any other row leaves
     * them null.
     */
    @DatabaseField
    private Double customer_lat;
    @DatabaseField
    private Double customer_lng;
    @DatabaseField
    private String img_data;
    @DatabaseField
    private String img_note;
    /**
     * The img_ columns are set only by the image constructor, apart from img_url, which no
     * constructor sets.
     */
    @DatabaseField
    private Double img_lat;
    @DatabaseField
    private Double img_lng;
    @DatabaseField
    private String img_create_date;
    @DatabaseField
    private int img_type;
    @DatabaseField
    private int sync_type;
    @DatabaseField
    private String employee_ticket_assign_id;
    /**
     * These start at 0.0 rather than null, so rows built by the non-QR constructors store 0.0. The
     * QR constructor overwrites both with its arguments, which may be null.
     */
    @DatabaseField
    private Double qr_code_lat = 0.0;
    @DatabaseField
    private Double qr_code_lng = 0.0;
    @DatabaseField
    private String qr_code_scan_date;
    @DatabaseField
    private String img_local_path;
    @DatabaseField
    private String img_url;
    /**
     * Every public constructor starts this at false. A loaded row whose column is null returns
     * null from getIs_synced.
     */
    @DatabaseField
    private Boolean is_synced;
    /**
     * Only the image constructor sets is_gps_db; rows built any other way leave it null.
     */
    @DatabaseField
    private Boolean is_gps_db;

    /**
     * ORMLite uses this no-arg constructor to build objects read from the table. It sets nothing
     * itself, so is_synced, step and shouldRemoveObject stay null and the QR coordinates stay 0.0
     * until the stored values are filled in.
     */
    SyncingTicket() {

    }

    /**
     * Records a change to the ticket's text, address, note or read flag. For example, step null
     * gives getStep() equal to AppConstant.STEP_TWO, while step 3 keeps 3.
     */
    public SyncingTicket(String ticket_id, int is_read, int ticket_update_type, String ticket_content, String ticket_address, String ticket_note, int sync_type, int sync_state,
                         String full_created_time, Integer step, boolean shouldRemoveObject) {
        this.ticket_id = ticket_id;
        this.is_read = is_read;
        this.ticket_update_type = ticket_update_type;
        this.ticket_content = ticket_content;
        this.ticket_address = ticket_address;
        this.ticket_note = ticket_note;
        this.sync_type = sync_type;
        this.sync_state = sync_state;
        this.full_created_time = full_created_time;
        this.is_synced = false;
        // The same null-step default is repeated in each of the five public constructors, so
        // changing the default means changing all five.
        if (step != null) {
            this.step = step;
        }
        else {
            this.step = AppConstant.STEP_TWO;
        }
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * Longitude comes before latitude in this parameter list, unlike the image constructor, so
     * callers must pass qr_code_lng first. The content, image and customer columns stay null, and
     * is_read stays 0.
     */
    public SyncingTicket(String ticket_id, Double qr_code_lng, final Double qr_code_lat, String qr_code_scan_date, int ticket_update_type, int sync_type, int sync_state, String full_created_time,
                         Integer step, boolean shouldRemoveObject) {
        this.ticket_id = ticket_id;
        this.qr_code_lng = qr_code_lng;
        this.qr_code_lat = qr_code_lat;
        this.qr_code_scan_date = qr_code_scan_date;
        this.ticket_update_type = ticket_update_type;
        this.sync_type = sync_type;
        this.sync_state = sync_state;
        this.full_created_time = full_created_time;
        this.is_synced = false;
        if (step != null) {
            this.step = step;
        }
        else {
            this.step = AppConstant.STEP_TWO;
        }
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * Records that the ticket was assigned to an employee. Only ticket_id,
     * employee_ticket_assign_id, ticket_update_type and the shared sync columns are filled.
     */
    public SyncingTicket(String ticket_id, String employee_ticket_assign_id, int ticket_update_type, int sync_type, int sync_state,
                         String full_created_time, Integer step, boolean shouldRemoveObject) {
        this.ticket_id = ticket_id;
        this.employee_ticket_assign_id = employee_ticket_assign_id;
        this.ticket_update_type = ticket_update_type;
        this.sync_type = sync_type;
        this.sync_state = sync_state;
        this.full_created_time = full_created_time;
        this.is_synced = false;
        if (step != null) {
            this.step = step;
        }
        else {
            this.step = AppConstant.STEP_TWO;
        }
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * Records an image with its data, note, position, creation date, type and local file path.
     * Latitude comes before longitude here, and img_url stays null until setImg_url.
     */
    public SyncingTicket(String ticket_id, String img_data, String img_note, Double img_lat, final Double img_lng,
                         String img_create_date, int img_type, int sync_type, int sync_state,
                         String img_local_path, String full_created_time, Integer step, boolean is_gps_db, boolean shouldRemoveObject) {
        this.ticket_id = ticket_id;
        this.img_data = img_data;
        this.img_note = img_note;
        this.img_lat = img_lat;
        this.img_lng = img_lng;
        this.img_create_date = img_create_date;
        this.full_created_time = full_created_time;
        this.img_type = img_type;
        this.sync_type = sync_type;
        this.sync_state = sync_state;
        this.img_local_path = img_local_path;
        this.is_synced = false;
        if (step != null) {
            this.step = step;
        }
        else {
            this.step = AppConstant.STEP_TWO;
        }
        this.is_gps_db = is_gps_db;
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * Records customer details with their position. There is no ticket_update_type parameter, so
     * that value stays 0 for customer rows.
     */
    public SyncingTicket(String ticket_id, String customer_id, String customer_last_name, String customer_first_name, String customer_address_id,
                         String customer_address, String customer_ward_id, String customer_district_id, String customer_province_id,
                         String customer_phone, String customer_mobile_phone, String customer_email,
                         Double customer_lat, Double customer_lng, int sync_type, int sync_state,
                         String full_created_time, Integer step, boolean shouldRemoveObject) {
        this.ticket_id = ticket_id;
        this.customer_id = customer_id;
        this.customer_last_name = customer_last_name;
        this.customer_first_name = customer_first_name;
        this.customer_address_id = customer_address_id;
        this.customer_address = customer_address;
        this.customer_ward_id = customer_ward_id;
        this.customer_district_id = customer_district_id;
        this.customer_province_id = customer_province_id;
        this.customer_phone = customer_phone;
        this.customer_mobile_phone = customer_mobile_phone;
        this.customer_email = customer_email;
        this.customer_lat = customer_lat;
        this.customer_lng = customer_lng;
        this.sync_type = sync_type;
        this.sync_state = sync_state;
        this.full_created_time = full_created_time;
        this.is_synced = false;
        if (step != null) {
            this.step = step;
        }
        else {
            this.step = AppConstant.STEP_TWO;
        }
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * This can return null for a loaded row whose column is null, so callers that unbox the result
     * must check for null first.
     */
    public Boolean getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(Boolean is_synced) {
        this.is_synced = is_synced;
    }

    /**
     * The id stays 0 until ORMLite inserts the row, or until it is loaded from the table.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getTicket_update_type() {
        return ticket_update_type;
    }

    public void setTicket_update_type(int ticket_update_type) {
        this.ticket_update_type = ticket_update_type;
    }

    public String getTicket_content() {
        return ticket_content;
    }

    public void setTicket_content(String ticket_content) {
        this.ticket_content = ticket_content;
    }

    public String getTicket_address() {
        return ticket_address;
    }

    public void setTicket_address(String ticket_address) {
        this.ticket_address = ticket_address;
    }

    public String getTicket_note() {
        return ticket_note;
    }

    public void setTicket_note(String ticket_note) {
        this.ticket_note = ticket_note;
    }

    public int getSync_state() {
        return sync_state;
    }

    public void setSync_state(int sync_state) {
        this.sync_state = sync_state;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getCustomer_last_name() {
        return customer_last_name;
    }

    public void setCustomer_last_name(String customer_last_name) {
        this.customer_last_name = customer_last_name;
    }

    public String getCustomer_first_name() {
        return customer_first_name;
    }

    public void setCustomer_first_name(String customer_first_name) {
        this.customer_first_name = customer_first_name;
    }

    public String getCustomer_address_id() {
        return customer_address_id;
    }

    public void setCustomer_address_id(String customer_address_id) {
        this.customer_address_id = customer_address_id;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCustomer_ward_id() {
        return customer_ward_id;
    }

    public void setCustomer_ward_id(String customer_ward_id) {
        this.customer_ward_id = customer_ward_id;
    }

    public String getCustomer_district_id() {
        return customer_district_id;
    }

    public void setCustomer_district_id(String customer_district_id) {
        this.customer_district_id = customer_district_id;
    }

    public String getCustomer_province_id() {
        return customer_province_id;
    }

    public void setCustomer_province_id(String customer_province_id) {
        this.customer_province_id = customer_province_id;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomer_mobile_phone() {
        return customer_mobile_phone;
    }

    public void setCustomer_mobile_phone(String customer_mobile_phone) {
        this.customer_mobile_phone = customer_mobile_phone;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public Double getCustomer_lat() {
        return customer_lat;
    }

    public void setCustomer_lat(Double customer_lat) {
        this.customer_lat = customer_lat;
    }

    public Double getCustomer_lng() {
        return customer_lng;
    }

    public void setCustomer_lng(Double customer_lng) {
        this.customer_lng = customer_lng;
    }

    public String getImg_data() {
        return img_data;
    }

    public void setImg_data(String img_data) {
        this.img_data = img_data;
    }

    public String getImg_note() {
        return img_note;
    }

    public void setImg_note(String img_note) {
        this.img_note = img_note;
    }

    public Double getImg_lat() {
        return img_lat;
    }

    public void setImg_lat(Double img_lat) {
        this.img_lat = img_lat;
    }

    public Double getImg_lng() {
        return img_lng;
    }

    public void setImg_lng(Double img_lng) {
        this.img_lng = img_lng;
    }

    public String getImg_create_date() {
        return img_create_date;
    }

    public void setImg_create_date(String img_create_date) {
        this.img_create_date = img_create_date;
    }

    public int getImg_type() {
        return img_type;
    }

    public void setImg_type(int img_type) {
        this.img_type = img_type;
    }

    public int getSync_type() {
        return sync_type;
    }

    public void setSync_type(int sync_type) {
        this.sync_type = sync_type;
    }

    public String getEmployee_ticket_assign_id() {
        return employee_ticket_assign_id;
    }

    public void setEmployee_ticket_assign_id(String employee_ticket_assign_id) {
        this.employee_ticket_assign_id = employee_ticket_assign_id;
    }

    public Double getQr_code_lat() {
        return qr_code_lat;
    }

    public void setQr_code_lat(Double qr_code_lat) {
        this.qr_code_lat = qr_code_lat;
    }

    public Double getQr_code_lng() {
        return qr_code_lng;
    }

    public void setQr_code_lng(Double qr_code_lng) {
        this.qr_code_lng = qr_code_lng;
    }

    public String getQr_code_scan_date() {
        return qr_code_scan_date;
    }

    public void setQr_code_scan_date(String qr_code_scan_date) {
        this.qr_code_scan_date = qr_code_scan_date;
    }

    public String getImg_local_path() {
        return img_local_path;
    }

    public void setImg_local_path(String img_local_path) {
        this.img_local_path = img_local_path;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getFull_created_time() {
        return full_created_time;
    }

    public void setFull_created_time(String full_created_time) {
        this.full_created_time = full_created_time;
    }

    public String getFull_sync_time() {
        return full_sync_time;
    }

    public void setFull_sync_time(String full_sync_time) {
        this.full_sync_time = full_sync_time;
    }

    public Boolean getIs_gps_db() {
        return is_gps_db;
    }

    public void setIs_gps_db(Boolean is_gps_db) {
        this.is_gps_db = is_gps_db;
    }

    /**
     * This is non-null for rows made by the public constructors, but it can be null after
     * setStep(null) or for a loaded row whose column is null.
     */
    public Integer getStep() {
        return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public Boolean getShouldRemoveObject() {
        return shouldRemoveObject;
    }

    public void setShouldRemoveObject(Boolean shouldRemoveObject) {
        this.shouldRemoveObject = shouldRemoveObject;
    }

    /**
     * Only ticket and sync fields are printed. Customer, image, QR and assignment columns are left
     * out, so logs built from this string will not show them.
     */
    @Override
    public String toString() {
        return "SyncingTicket{" +
                "id=" + id +
                ", ticket_id='" + ticket_id + '\'' +
                ", ticket_update_type=" + ticket_update_type +
                ", ticket_content='" + ticket_content + '\'' +
                ", ticket_address='" + ticket_address + '\'' +
                ", ticket_note='" + ticket_note + '\'' +
                ", sync_state=" + sync_state +
                ", step=" + step +
                ", sync_type=" + sync_type +
                ", is_synced=" + is_synced +
                '}';
    }
}
