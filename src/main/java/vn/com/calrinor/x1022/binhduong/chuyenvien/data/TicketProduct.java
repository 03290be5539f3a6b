/*
 * Maps one product row of a ticket to the ticket_product table through ORMLite and lets it travel
 * between Android components as a Parcelable. ORMLite builds instances with the no-arg
 * constructor, fills the annotated fields and loads both eager child collections. Those
 * collections are matched through the ticketProduct foreign field in TicketProductData and
 * TicketProductType. The parcel path carries only the scalar columns, written by writeToParcel and
 * read back by readFromParcel in the same order, so an unparceled copy has no parent TicketContent
 * and no child collections.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_product")
public class TicketProduct implements Parcelable {

    /**
     * Passed as the columnName of the two foreign collection fields below, so code that refers to
     * those collections by name stays in step with the annotations.
     */
    public static final String FIELD_NAME_TICKET_PRODUCT_TYPE = "ticketProductType";
    public static final String FIELD_NAME_TICKET_PRODUCT_DATA = "ticketProductData";
    /**
     * Generated by the database on insert; allowGeneratedIdInsert also lets an object that already
     * carries an id be inserted with that id.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    @DatabaseField
    private String ticket_id;
    @DatabaseField
    private String ticket_product_id;
    @DatabaseField
    private String product_activation_id;
    @DatabaseField
    private String repair_state;
    @DatabaseField
    private String employee_id;
    @DatabaseField
    private String employee_note;
    /**
     * The one annotation applies to all four nullable Double columns declared on this line.
     */
    @DatabaseField
    private Double lat, lng, qr_code_lat, qr_code_lng;
    @DatabaseField
    private String qr_code_scan_date;

    /**
     * With foreign = true the table stores only the TicketContent id, so a loaded row holds a
     * TicketContent with just its id set unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * Eager, so every TicketProductData row whose ticketProduct points here is read along with
     * this row; a child must set that back-reference to appear in this collection.
     */
    @ForeignCollectionField(eager = true, columnName = FIELD_NAME_TICKET_PRODUCT_DATA)
    private ForeignCollection<TicketProductData> ticketProductData;

    @ForeignCollectionField(eager = true, columnName = FIELD_NAME_TICKET_PRODUCT_TYPE)
    private ForeignCollection<TicketProductType> ticketProductType;

    TicketProduct() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Leaves id null so the database assigns one on create; ticketContent and both collections
     * also stay null until set.
     */
    public TicketProduct(String ticket_id, String ticket_product_id, String product_activation_id, String repair_state, String employee_id, String employee_note, Double lat, Double lng, Double qr_code_lat, Double qr_code_lng, String qr_code_scan_date) {
        this.ticket_id = ticket_id;
        this.ticket_product_id = ticket_product_id;
        this.product_activation_id = product_activation_id;
        this.repair_state = repair_state;
        this.employee_id = employee_id;
        this.employee_note = employee_note;
        this.lat = lat;
        this.lng = lng;
        this.qr_code_lat = qr_code_lat;
        this.qr_code_lng = qr_code_lng;
        this.qr_code_scan_date = qr_code_scan_date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public String getTicket_product_id() {
        return ticket_product_id;
    }

    public void setTicket_product_id(String ticket_product_id) {
        this.ticket_product_id = ticket_product_id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getProduct_activation_id() {
        return product_activation_id;
    }

    public void setProduct_activation_id(String product_activation_id) {
        this.product_activation_id = product_activation_id;
    }

    public String getRepair_state() {
        return repair_state;
    }

    public void setRepair_state(String repair_state) {
        this.repair_state = repair_state;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public String getEmployee_note() {
        return employee_note;
    }

    public void setEmployee_note(String employee_note) {
        this.employee_note = employee_note;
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

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel format: readFromParcel must read the same types in the same order,
     * and any new field goes at the same position in both. writeLong and writeDouble unbox id and
     * the four coordinates, so each must be non-null here or a NullPointerException is thrown; the
     * strings may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(ticket_id);
        dest.writeString(ticket_product_id);
        dest.writeString(product_activation_id);
        dest.writeString(repair_state);
        dest.writeString(employee_id);
        dest.writeString(employee_note);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(qr_code_lat);
        dest.writeDouble(qr_code_lng);
        dest.writeString(qr_code_scan_date);
    }

    // Parcelable
    public static final Creator<TicketProduct> CREATOR = new Creator<TicketProduct>() {
        // Android reaches this through the static CREATOR field, which it looks up by name, and it
        // rebuilds the object through the private Parcel constructor.
        public TicketProduct createFromParcel(Parcel source) {
            return new TicketProduct(source);
        }

        // Only allocates the array; its elements stay null.
        public TicketProduct[] newArray(int size) {
            return new TicketProduct[size];
        }
    };

    private TicketProduct(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads back in writeToParcel order; ticketContent and both collections are not in the parcel,
     * so they stay null on the copy.
     */
    private void readFromParcel(Parcel source) {
        id = source.readLong();
        ticket_id = source.readString();
        ticket_product_id = source.readString();
        product_activation_id = source.readString();
        repair_state = source.readString();
        employee_id = source.readString();
        employee_note = source.readString();
        lat = source.readDouble();
        lng = source.readDouble();
        qr_code_lat = source.readDouble();
        qr_code_lng = source.readDouble();
        qr_code_scan_date = source.readString();
    }

    public TicketContent getTicketContent() {
        return ticketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }

    /**
     * Null on objects made by the public constructor or from a parcel; filled only when ORMLite
     * loads the row.
     */
    public ForeignCollection<TicketProductData> getTicketProductData() {
        return ticketProductData;
    }

    public void setTicketProductData(ForeignCollection<TicketProductData> ticketProductData) {
        this.ticketProductData = ticketProductData;
    }

    public ForeignCollection<TicketProductType> getTicketProductType() {
        return ticketProductType;
    }

    public void setTicketProductType(ForeignCollection<TicketProductType> ticketProductType) {
        this.ticketProductType = ticketProductType;
    }

}
