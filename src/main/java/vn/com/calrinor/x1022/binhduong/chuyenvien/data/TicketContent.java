/*
 * Models one ticket both as an ORMLite row of table ticket_content and as an Android Parcelable,
 * so an instance can be loaded from the local database and also passed through a Parcel. The long
 * constructor cleans raw values: content and note lose their HTML markup, customer and location
 * parts are joined into full addresses, and accent-stripped copies of names, addresses and content
 * are kept in their own columns. Those derived values are stored fields, so setters that change a
 * source field leave them stale until the matching init method runs or the object is rebuilt.
 * writeToParcel and readFromParcel move the flat columns in one fixed order, while the eager child
 * collections and is_fully_saved stay out of the parcel. getTicketTypeName turns the type id into
 * a string resource, and toJSON builds a payload holding at most the ticket id.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.DataHandler;

@DatabaseTable (tableName = "ticket_content")
public class TicketContent implements Parcelable{
    // Urgency codes as plain ints, ordered from low (1) to high (3).
    public static final int URGENT_LEVEL_LOW = 1;
    public static final int URGENT_LEVEL_NORMAL = 2;
    public static final int URGENT_LEVEL_HIGH = 3;

    // Column names for the eight foreign collections below; each ForeignCollectionField annotation
    // takes its columnName from one of these, so the annotation and any code naming the collection
    // share one spelling.
    public static final String FIELD_NAME_TICKET_CUSTOMER = "ticketCustomer";
    public static final String FIELD_NAME_TICKET_PRODUCT = "ticketProduct";
    public static final String FIELD_NAME_TICKET_ERRORS = "ticketErrors";
    public static final String FIELD_NAME_TICKET_IMAGES = "ticketImages";
    public static final String FIELD_NAME_TICKET_SUPPLIES = "ticketSupplies";
    public static final String FIELD_NAME_IN_WARRANTY_TICKET_SUPPLIES = "inWarrantyTicketSupplies";
    public static final String FIELD_NAME_RESOURCES = "myResources";
    public static final String FIELD_NAME_SERVICES = "services";

    // Spell the ticket_id and ticket_type_id columns exactly, for code that refers to columns by
    // name; renaming either field without changing its constant leaves such code naming a column
    // that does not exist.
    public static final String TICKET_ID_FIELD = "ticket_id";
    public static final String TICKET_TYPE_ID_FIELD = "ticket_type_id";
    public static final String TICKET_IS_READ = "TICKET_IS_READ";
    // Names of the five accent-stripped columns, each equal to a field declared below and filled
    // by the long constructor or by the two init methods.
    public static final String CONTENT_ACCENT_REMOVED_FIELD = "content_accent_removed";
    public static final String CUSTOMER_NAME_ACCENT_REMOVED_FIELD = "customer_name_accent_removed";
    public static final String CUSTOMER_FULL_ADDRESS_ACCENT_REMOVED_FIELD = "customer_full_address_accent_removed";
    public static final String LOCATION_NAME_ACCENT_REMOVED_FIELD = "location_name_accent_removed";
    public static final String LOCATION_FULL_ADDRESS_ACCENT_REMOVED_FIELD = "location_full_address_accent_removed";

    // Starts at 0 and changes only through setIs_fully_saved; the long constructor leaves it alone
    // and the parcel does not carry it, so a copy made by CREATOR always reads 0 whatever the
    // source held.
    @DatabaseField
    private int is_fully_saved = 0;

    // Required by Parcelable: createFromParcel goes through the private constructor into
    // readFromParcel, and newArray only allocates an empty array of the given length.
    public static final Creator<TicketContent> CREATOR = new Creator<TicketContent>() {
        public TicketContent createFromParcel(Parcel in) {
            return new TicketContent(in);
        }

        public TicketContent[] newArray(int size) {
            return new TicketContent[size];
        }
    };

    // Primary key of ticket_content; ORMLite finds and updates rows by this value, so two objects
    // with the same ticket_id describe the same row.
    @DatabaseField (id = true)
    private String ticket_id;

    // Plain text when set by the long constructor, because the HTML is parsed away there;
    // setContent stores whatever it gets and does not refresh content_accent_removed.
    @DatabaseField
    private String content;

    @DatabaseField
    private String note;

    @DatabaseField
    private String create_date;

    @DatabaseField
    private String assigned_date;

    @DatabaseField
    private String status;

    @DatabaseField
    private String user_id;

    @DatabaseField
    private String service_center_id;

    @DatabaseField
    private String supervisor_id;

    @DatabaseField
    private int ticket_type_id;

    @DatabaseField
    private String ticket_type_name;

    @DatabaseField
    private String ticket_type_background_color;

    @DatabaseField
    private String ticket_type_text_color;

    @DatabaseField
    private String deadline;

    @DatabaseField
    private String customer_name;

    @DatabaseField
    private String customer_phone;

    @DatabaseField
    private String customer_address;

    @DatabaseField
    private String customer_province;

    @DatabaseField
    private String customer_district;

    @DatabaseField
    private String customer_ward;

    @DatabaseField
    private String customer_type;

    @DatabaseField
    private String customer_organization_name;

    @DatabaseField
    private String location_name;

    @DatabaseField
    private String location_address;

    @DatabaseField
    private String location_province;

    @DatabaseField
    private String location_district;

    @DatabaseField
    private String location_ward;

    // Boxed, so a value loaded from a null column or passed to a setter can be null here;
    // writeToParcel needs a real number in both coordinates.
    @DatabaseField
    private Double location_lat;

    @DatabaseField
    private Double location_lng;

    @DatabaseField
    private int is_read;

    @DatabaseField
    private int sync_state;

    @DatabaseField
    private int total_count;

    // Three states: true, false or null; code reading it must check for null before unboxing.
    @DatabaseField
    private Boolean is_deleted;

    @DatabaseField
    private String employee_id;

    @DatabaseField
    private String ticket_level;

    @DatabaseField
    private String ticket_assigned_person;

    @DatabaseField
    private String parent_ticket_id;

    // Derived by initCustomer_full_address from address, ward, district and province; null, not an
    // empty string, when none of those parts has text.
    @DatabaseField
    private String customer_full_address;

    @DatabaseField
    private String customer_name_accent_removed;

    @DatabaseField
    private String customer_full_address_accent_removed;

    // Built by initLocation_full_address from the location parts with the same rules as
    // customer_full_address.
    @DatabaseField
    private String location_full_address;

    @DatabaseField
    private String location_name_accent_removed;

    @DatabaseField
    private String location_full_address_accent_removed;

    // Accent-stripped copy of content as it stood when the long constructor ran, that is after the
    // HTML was removed.
    @DatabaseField
    private String content_accent_removed;

    // actions and status_label are never set by the long constructor; they hold values only from a
    // stored row, a setter or a parcel, and are null otherwise.
    @DatabaseField
    private String actions;

    @DatabaseField
    private String status_label;

    // The eight collections are eager, so ORMLite fills them from their child tables whenever this
    // row is queried; objects made by the long constructor or by CREATOR have them null.
    @ForeignCollectionField(columnName = FIELD_NAME_TICKET_CUSTOMER, eager = true)
    private ForeignCollection<TicketCustomer> ticketCustomer;

    @ForeignCollectionField(columnName = FIELD_NAME_TICKET_PRODUCT, eager = true)
    private ForeignCollection<TicketProduct> ticketProduct;

    @ForeignCollectionField(columnName = FIELD_NAME_TICKET_ERRORS, eager = true)
    private ForeignCollection<TicketError> ticketErrors;

    @ForeignCollectionField(columnName = FIELD_NAME_TICKET_IMAGES, eager = true)
    private ForeignCollection<TicketImage> ticketImages;

    @ForeignCollectionField(columnName = FIELD_NAME_TICKET_SUPPLIES, eager = true)
    private ForeignCollection<TicketSupply> ticketSupplies;

    @ForeignCollectionField(columnName = FIELD_NAME_IN_WARRANTY_TICKET_SUPPLIES, eager = true)
    private ForeignCollection<InWarrantyTicketSupply> inWarrantyTicketSupplies;

    @ForeignCollectionField(columnName = FIELD_NAME_RESOURCES, eager = true)
    private ForeignCollection<MyResource> myResources;

    @ForeignCollectionField(columnName = FIELD_NAME_SERVICES, eager = true)
    private ForeignCollection<Service> services;


    // ORMLite builds rows through this no-argument constructor and then sets the fields
    // reflectively, so every derived column, such as the full addresses and accent-stripped
    // copies, comes straight from storage and nothing is recomputed.
    TicketContent() {
    }

    // Only CREATOR calls this; it leaves is_fully_saved at 0 and the collections null, since
    // readFromParcel does not touch them.
    private TicketContent(Parcel in) {
        readFromParcel(in);
    }

    // Parameters are positional and follow neither the field order nor the parcel order:
    // ticket_type_name and its two colors come after employee_id, far from ticket_type_id, so
    // callers must match this list exactly. actions, status_label and is_fully_saved have no
    // parameter.
    public TicketContent(String ticket_id,
                         String content,
                         String note,
                         String create_date,
                         String assigned_date,
                         String status,
                         String user_id,
                         String service_center_id,
                         String supervisor_id,
                         int ticket_type_id,
                         String deadline,
                         String customer_name,
                         String customer_phone,
                         String customer_address,
                         String customer_province,
                         String customer_district,
                         String customer_ward,
                         String customer_type,
                         String customer_organization_name,
                         String location_name,
                         String location_address,
                         String location_province,
                         String location_district,
                         String location_ward,
                         Double location_lat,
                         Double location_lng,
                         int is_read,
                         int sync_state,
                         int total_count,
                         Boolean is_deleted,
                         String employee_id,
                         String ticket_type_name,
                         String ticket_type_background_color,
                         String ticket_type_text_color,
                         String ticket_level,
                         String ticket_assigned_person,
                         String parent_ticket_id) {
        this.ticket_id = ticket_id;

        // The content passes through DataHandler.nullStringHandler and is then parsed as HTML and
        // flattened to plain text, e.g. "<b>Fix</b> &amp; test" becomes "Fix & test". API 24 and
        // up take the flag-based overload; older releases only have the one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            this.content = Html.fromHtml(DataHandler.nullStringHandler(content), Html.FROM_HTML_MODE_COMPACT).toString();
        else
            this.content = Html.fromHtml(DataHandler.nullStringHandler(content)).toString();

        // note is flattened the same way; both branches must be kept in step so the stored text
        // does not depend on the device's API level.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            this.note = Html.fromHtml(DataHandler.nullStringHandler(note), Html.FROM_HTML_MODE_COMPACT).toString();
        else
            this.note = Html.fromHtml(DataHandler.nullStringHandler(note)).toString();

        this.create_date = create_date;
        this.assigned_date = assigned_date;
        this.status = status;
        this.user_id = user_id;
        this.service_center_id = service_center_id;
        this.supervisor_id = supervisor_id;
        this.ticket_type_id = ticket_type_id;
        this.ticket_type_name = ticket_type_name;
        this.ticket_type_background_color = ticket_type_background_color;
        this.ticket_type_text_color = ticket_type_text_color;
        this.deadline = deadline;
        // customer_name and location_name go through nullStringHandler, and the accent-stripped
        // copies below are computed from these handled values rather than from the raw parameters.
        this.customer_name = DataHandler.nullStringHandler(customer_name);
        this.customer_phone = customer_phone;
        this.customer_address = customer_address;
        this.customer_province = customer_province;
        this.customer_district = customer_district;
        this.customer_ward = customer_ward;
        this.customer_type = customer_type;
        this.customer_organization_name = customer_organization_name;
        this.location_name = DataHandler.nullStringHandler(location_name);
        this.location_address = location_address;
        this.location_province = location_province;
        this.location_district = location_district;
        this.location_ward = location_ward;
        // A null coordinate becomes 0.0, the conditional promoting the int 0 to double, so objects
        // from this constructor can be parceled. is_deleted gets no such default and may still be
        // null, which the parcel keeps.
        this.location_lat = location_lat == null? 0: location_lat;
        this.location_lng = location_lng == null? 0: location_lng;
        this.is_read = is_read;
        this.sync_state = sync_state;
        this.total_count = total_count;
        this.is_deleted = is_deleted;
        this.employee_id = employee_id;
        this.ticket_level = ticket_level;
        this.ticket_assigned_person = ticket_assigned_person;
        this.parent_ticket_id = parent_ticket_id;

        // Must run after every customer and location part is assigned, because both init methods
        // read those fields through the getters; each also fills its own accent-stripped address
        // copy.
        initCustomer_full_address();
        initLocation_full_address();
        this.customer_name_accent_removed = DataHandler.removeDiacriticalMarks(this.customer_name);
        this.location_name_accent_removed = DataHandler.removeDiacriticalMarks(this.location_name);
        // Taken from this.content, so the stripped copy matches the plain text, not the HTML that
        // came in.
        this.content_accent_removed = DataHandler.removeDiacriticalMarks(this.content);
    }

    public String getTicket_level() {
        return ticket_level;
    }

    public void setTicket_level(String ticket_level) {
        this.ticket_level = ticket_level;
    }

    public String getTicket_assigned_person() {
        return ticket_assigned_person;
    }

    public void setTicket_assigned_person(String ticket_assigned_person) {
        this.ticket_assigned_person = ticket_assigned_person;
    }

    public String getParent_ticket_id() {
        return parent_ticket_id;
    }

    public void setParent_ticket_id(String parent_ticket_id) {
        this.parent_ticket_id = parent_ticket_id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getTicket_type_id() {
        return ticket_type_id;
    }

    public void setTicket_type_id(int ticket_type_id) {
        this.ticket_type_id = ticket_type_id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getContent() {
        return content;
    }

    // Changes content only; content_accent_removed keeps its old value until it is set separately.
    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_label() {
        return status_label;
    }

    public void setStatus_label(String status_label) {
        this.status_label = status_label;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getService_center_id() {
        return service_center_id;
    }

    public void setService_center_id(String service_center_id) {
        this.service_center_id = service_center_id;
    }

    public String getSupervisor_id() {
        return supervisor_id;
    }

    public void setSupervisor_id(String supervisor_id) {
        this.supervisor_id = supervisor_id;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getAssigned_date() {
        return assigned_date;
    }

    public void setAssigned_date(String assigned_date) {
        this.assigned_date = assigned_date;
    }

    public int getSync_state() {
        return sync_state;
    }

    public void setSync_state(int sync_state) {
        this.sync_state = sync_state;
    }

    public int getIs_fully_saved() {
        return is_fully_saved;
    }

    public void setIs_fully_saved(int is_fully_saved) {
        this.is_fully_saved = is_fully_saved;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    // Leaves customer_name_accent_removed as it was; set that too when the name changes.
    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    // Setting an address part leaves customer_full_address and its stripped copy unchanged; call
    // initCustomer_full_address afterwards to rebuild them. The ward, district and province
    // setters behave the same way.
    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCustomer_province() {
        return customer_province;
    }

    public void setCustomer_province(String customer_province) {
        this.customer_province = customer_province;
    }

    public String getCustomer_district() {
        return customer_district;
    }

    public void setCustomer_district(String customer_district) {
        this.customer_district = customer_district;
    }

    public String getCustomer_ward() {
        return customer_ward;
    }

    public void setCustomer_ward(String customer_ward) {
        this.customer_ward = customer_ward;
    }

    public String getCustomer_type() {
        return customer_type;
    }

    public void setCustomer_type(String customer_type) {
        this.customer_type = customer_type;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLocation_address() {
        return location_address;
    }

    // As with the customer setters, changing a location part does not rebuild
    // location_full_address until initLocation_full_address runs.
    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getLocation_province() {
        return location_province;
    }

    public void setLocation_province(String location_province) {
        this.location_province = location_province;
    }

    public String getLocation_district() {
        return location_district;
    }

    public void setLocation_district(String location_district) {
        this.location_district = location_district;
    }

    public String getLocation_ward() {
        return location_ward;
    }

    public void setLocation_ward(String location_ward) {
        this.location_ward = location_ward;
    }

    public Double getLocation_lat() {
        return location_lat;
    }

    public void setLocation_lat(Double location_lat) {
        this.location_lat = location_lat;
    }

    public Double getLocation_lng() {
        return location_lng;
    }

    public void setLocation_lng(Double location_lng) {
        this.location_lng = location_lng;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getCustomer_name_accent_removed() {
        return customer_name_accent_removed;
    }

    public void setCustomer_name_accent_removed(String customer_name_accent_removed) {
        this.customer_name_accent_removed = customer_name_accent_removed;
    }

    public String getCustomer_full_address() {
        return customer_full_address;
    }

    // Joins the usable parts in the fixed order address, ward, district, province with ", ". A
    // part is skipped when it is null, blank after trimming, or the text "null" after trimming.
    // Example: address "12 Main St", ward "  ", district "null", province "Province A" gives "12
    // Main St, Province A". Calling it again after a part changes rebuilds both fields from
    // scratch.
    public void initCustomer_full_address() {
        List<String> customer_full_address_list = new ArrayList<String>();

        // The trim is used only for the test; the part is added untrimmed, so " 12 Main St" keeps
        // its leading space in the joined text.
        if (getCustomer_address() != null && !getCustomer_address().trim().equals("") && !getCustomer_address().trim().equals("null")) {
            customer_full_address_list.add(getCustomer_address());
        }

        if (getCustomer_ward() != null && !getCustomer_ward().trim().equals("") && !getCustomer_ward().trim().equals("null")) {
            customer_full_address_list.add(getCustomer_ward());
        }

        if (getCustomer_district() != null && !getCustomer_district().trim().equals("") && !getCustomer_district().trim().equals("null")) {
            customer_full_address_list.add(getCustomer_district());
        }

        if (getCustomer_province() != null && !getCustomer_province().trim().equals("") && !getCustomer_province().trim().equals("null")) {
            customer_full_address_list.add(getCustomer_province());
        }

        // With no usable part both fields become null rather than an empty string, so callers must
        // check for null.
        if (customer_full_address_list.size() > 0) {
            setCustomer_full_address(TextUtils.join(", ", customer_full_address_list));
            // Reads the field set on the line above, so the stripped copy always matches the
            // joined address.
            setCustomer_full_address_accent_removed(DataHandler.removeDiacriticalMarks(customer_full_address));
        } else {
            setCustomer_full_address(null);
            setCustomer_full_address_accent_removed(null);
        }
    }

    public String getCustomer_full_address_accent_removed() {
        return customer_full_address_accent_removed;
    }

    public void setCustomer_full_address_accent_removed(String customer_full_address_accent_removed) {
        this.customer_full_address_accent_removed = customer_full_address_accent_removed;
    }

    public String getLocation_name_accent_removed() {
        return location_name_accent_removed;
    }

    public void setLocation_name_accent_removed(String location_name_accent_removed) {
        this.location_name_accent_removed = location_name_accent_removed;
    }

    public String getLocation_full_address() {
        return location_full_address;
    }

    public void setCustomer_full_address(String customer_full_address) {
        this.customer_full_address = customer_full_address;
    }

    public void setLocation_full_address(String location_full_address) {
        this.location_full_address = location_full_address;
    }

    // Same rules and order as initCustomer_full_address, applied to the location parts and writing
    // only the two location address fields; the two methods do not affect each other.
    public void initLocation_full_address() {
        List<String> location_full_address_list = new ArrayList<String>();

        if (getLocation_address() != null && !getLocation_address().trim().equals("") && !getLocation_address().trim().equals("null")) {
            location_full_address_list.add(getLocation_address());
        }

        if (getLocation_ward() != null && !getLocation_ward().trim().equals("") && !getLocation_ward().trim().equals("null")) {
            location_full_address_list.add(getLocation_ward());
        }

        if (getLocation_district() != null && !getLocation_district().trim().equals("") && !getLocation_district().trim().equals("null")) {
            location_full_address_list.add(getLocation_district());
        }

        if (getLocation_province() != null && !getLocation_province().trim().equals("") && !getLocation_province().trim().equals("null")) {
            location_full_address_list.add(getLocation_province());
        }

        if (location_full_address_list.size() > 0) {
            setLocation_full_address(TextUtils.join(", ", location_full_address_list));
            setLocation_full_address_accent_removed(DataHandler.removeDiacriticalMarks(location_full_address));
        } else {
            setLocation_full_address(null);
            setLocation_full_address_accent_removed(null);
        }
    }

    public String getLocation_full_address_accent_removed() {
        return location_full_address_accent_removed;
    }

    public void setLocation_full_address_accent_removed(String location_full_address_accent_removed) {
        this.location_full_address_accent_removed = location_full_address_accent_removed;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getContent_accent_removed() {
        return content_accent_removed;
    }

    public void setContent_accent_removed(String content_accent_removed) {
        this.content_accent_removed = content_accent_removed;
    }

    public String getCustomer_organization_name() {
        return customer_organization_name;
    }

    public void setCustomer_organization_name(String customer_organization_name) {
        this.customer_organization_name = customer_organization_name;
    }

    public String getTicket_type_name() {
        return ticket_type_name;
    }

    public void setTicket_type_name(String ticket_type_name) {
        this.ticket_type_name = ticket_type_name;
    }

    public String getTicket_type_background_color() {
        return ticket_type_background_color;
    }

    public void setTicket_type_background_color(String ticket_type_background_color) {
        this.ticket_type_background_color = ticket_type_background_color;
    }

    public String getTicket_type_text_color() {
        return ticket_type_text_color;
    }

    public void setTicket_type_text_color(String ticket_type_text_color) {
        this.ticket_type_text_color = ticket_type_text_color;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    // 0 because no field holds a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }

    // Writes fields in a fixed order that readFromParcel reads back one for one. A Parcel records
    // no names, so adding, removing or reordering a line here needs the same change there, or
    // every later field is read from the wrong slot. is_fully_saved and the foreign collections
    // are not written.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket_id);
        dest.writeString(content);
        dest.writeString(note);
        dest.writeString(create_date);
        dest.writeString(assigned_date);
        dest.writeString(status);
        dest.writeString(user_id);
        dest.writeString(service_center_id);
        dest.writeString(supervisor_id);
        dest.writeInt(ticket_type_id);
        dest.writeString(ticket_type_name);
        dest.writeString(ticket_type_background_color);
        dest.writeString(ticket_type_text_color);
        dest.writeString(deadline);
        dest.writeString(customer_name);
        dest.writeString(customer_phone);
        dest.writeString(customer_address);
        dest.writeString(customer_province);
        dest.writeString(customer_district);
        dest.writeString(customer_ward);
        dest.writeString(customer_type);
        dest.writeString(customer_organization_name);
        dest.writeString(location_name);
        dest.writeString(location_address);
        dest.writeString(location_province);
        dest.writeString(location_district);
        dest.writeString(location_ward);
        // writeDouble takes a primitive, so each coordinate is unboxed here and must be non-null
        // when the object is parceled.
        dest.writeDouble(location_lat);
        dest.writeDouble(location_lng);
        dest.writeInt(is_read);
        dest.writeInt(sync_state);
        dest.writeInt(total_count);
        // is_deleted may be null, as the constructor allows, and writeValue keeps it so.
        dest.writeValue(is_deleted);
        dest.writeString(employee_id);
        // Derived fields travel as stored values, so the copy keeps them exactly as they were,
        // even if source parts changed without the init methods being rerun.
        dest.writeString(customer_full_address);
        dest.writeString(customer_full_address_accent_removed);
        dest.writeString(location_full_address);
        dest.writeString(location_full_address_accent_removed);
        dest.writeString(content_accent_removed);
        dest.writeString(customer_name_accent_removed);
        dest.writeString(location_name_accent_removed);
        dest.writeString(actions);
        dest.writeString(status_label);
        dest.writeString(ticket_level);
        dest.writeString(ticket_assigned_person);
        dest.writeString(parent_ticket_id);
    }

    // Mirror of writeToParcel; each read must sit at the same position as its write.
    private void readFromParcel(Parcel in) {
        ticket_id = in.readString();
        content = in.readString();
        note = in.readString();
        create_date = in.readString();
        assigned_date = in.readString();
        status = in.readString();
        user_id = in.readString();
        service_center_id = in.readString();
        supervisor_id = in.readString();
        ticket_type_id = in.readInt();
        ticket_type_name = in.readString();
        ticket_type_background_color = in.readString();
        ticket_type_text_color = in.readString();
        deadline = in.readString();
        customer_name = in.readString();
        customer_phone = in.readString();
        customer_address = in.readString();
        customer_province = in.readString();
        customer_district = in.readString();
        customer_ward = in.readString();
        customer_type = in.readString();
        customer_organization_name = in.readString();
        location_name = in.readString();
        location_address = in.readString();
        location_province = in.readString();
        location_district = in.readString();
        location_ward = in.readString();
        // readDouble always yields a number, so after a round trip the coordinates are never null.
        location_lat = in.readDouble();
        location_lng = in.readDouble();
        is_read = in.readInt();
        sync_state = in.readInt();
        total_count = in.readInt();
        // readValue returns the Boolean, or null, exactly as writeValue stored it; the class
        // loader passed is Boolean's own.
        is_deleted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        employee_id = in.readString();
        customer_full_address = in.readString();
        customer_full_address_accent_removed = in.readString();
        location_full_address = in.readString();
        location_full_address_accent_removed = in.readString();
        content_accent_removed = in.readString();
        customer_name_accent_removed = in.readString();
        location_name_accent_removed = in.readString();
        actions = in.readString();
        status_label = in.readString();
        ticket_level = in.readString();
        ticket_assigned_person = in.readString();
        parent_ticket_id = in.readString();
    }

    // Picks a localized label from the numeric ticket_type_id and ignores the stored
    // ticket_type_name. It starts from prompt_support, so any id not listed in the switch still
    // returns that label.
    public String getTicketTypeName(Context context) {
        String ticketTypeName = context.getString(R.string.prompt_support);
        switch (ticket_type_id) {
            case AppConstant.TICKET_TYPE_SUPPORT:
                ticketTypeName = context.getString(R.string.prompt_support);
                break;
            // Maintenance tickets share the support label; only repair at warehouse gets a
            // different string.
            case AppConstant.TICKET_TYPE_MAINTENANCE:
                ticketTypeName = context.getString(R.string.prompt_support);
                break;
            case AppConstant.TICKET_TYPE_REPAIR_AT_WAREHOUSE:
                ticketTypeName = context.getString(R.string.prompt_support_at_ware_house);
                break;
            default:
                break;
        }

        return ticketTypeName;
    }

    // Prints only ticket_id and content; no other field appears in the text.
    @Override
    public String toString() {
        return "TicketContent{" +
                "ticket_id='" + ticket_id + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    // Each collection getter returns the object held by its field, which is null unless ORMLite
    // loaded this row or a setter supplied one.
    public ForeignCollection<TicketCustomer> getTicketCustomer() {
        return ticketCustomer;
    }

    public void setTicketCustomer(ForeignCollection<TicketCustomer> ticketCustomer) {
        this.ticketCustomer = ticketCustomer;
    }

    public ForeignCollection<TicketProduct> getTicketProduct() {
        return ticketProduct;
    }

    public void setTicketProduct(ForeignCollection<TicketProduct> ticketProduct) {
        this.ticketProduct = ticketProduct;
    }

    public ForeignCollection<TicketError> getTicketErrors() {
        return ticketErrors;
    }

    public void setTicketErrors(ForeignCollection<TicketError> ticketErrors) {
        this.ticketErrors = ticketErrors;
    }

    public ForeignCollection<TicketImage> getTicketImages() {
        return ticketImages;
    }

    public void setTicketImages(ForeignCollection<TicketImage> ticketImages) {
        this.ticketImages = ticketImages;
    }

    public ForeignCollection<TicketSupply> getTicketSupplies() {
        return ticketSupplies;
    }

    public void setTicketSupplies(ForeignCollection<TicketSupply> ticketSupplies) {
        this.ticketSupplies = ticketSupplies;
    }

    public ForeignCollection<InWarrantyTicketSupply> getInWarrantyTicketSupplies() {
        return inWarrantyTicketSupplies;
    }

    public void setInWarrantyTicketSupplies(ForeignCollection<InWarrantyTicketSupply> inWarrantyTicketSupplies) {
        this.inWarrantyTicketSupplies = inWarrantyTicketSupplies;
    }

    public ForeignCollection<MyResource> getMyResources() {
        return myResources;
    }

    public void setMyResources(ForeignCollection<MyResource> myResources) {
        this.myResources = myResources;
    }

    public ForeignCollection<Service> getServices() {
        return services;
    }

    public void setServices(ForeignCollection<Service> services) {
        this.services = services;
    }

    // Builds a JSON string holding only the ticket id under the key feedback_id, e.g. id "T1"
    // gives {"feedback_id":"T1"}. Returns null if the JSON library throws, so callers must handle
    // a null result.
    public static String toJSON(TicketContent ticketContent) {
        JSONObject jsonObject = new JSONObject();
        try {

            // With a null ticket id, org.json's put removes the mapping instead of storing null,
            // so the result is "{}".
            jsonObject.put("feedback_id", ticketContent.getTicket_id());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    // Returns TICKET_ID_FIELD, the same string as the primary-key column name.
    public static String getTicketIdField() {
        return TICKET_ID_FIELD;
    }
}
