/*
 * Maps one product type attached to a ticket product to the ticket_product_type table through
 * ORMLite and makes it a Parcelable. The ticketProduct foreign field links each row to its
 * TicketProduct, and that link is what fills the parent's eager ticketProductType collection.
 * writeToParcel and readFromParcel carry the eight scalar fields in one fixed order and drop the
 * parent link.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_product_type")
public class TicketProductType implements Parcelable {

    /**
     * Generated by the database on insert; allowGeneratedIdInsert keeps an id that is already set.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    @DatabaseField
    private String ticket_id;
    @DatabaseField
    private String product_type_id;
    @DatabaseField
    private String product_type_code;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String category_id;
    @DatabaseField
    private String error_group_id;

    /**
     * Persisted as the parent's id only; it must be set before the row is created for the row to
     * be found in the parent's collection.
     */
    @DatabaseField(foreign = true)
    protected TicketProduct ticketProduct;

    TicketProductType() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * Leaves id and the parent link null; the database fills id on create.
     */
    public TicketProductType(String ticket_id, String product_type_id, String product_type_code, String name, String description, String category_id, String error_group_id) {
        this.ticket_id = ticket_id;
        this.product_type_id = product_type_id;
        this.product_type_code = product_type_code;
        this.name = name;
        this.description = description;
        this.category_id = category_id;
        this.error_group_id = error_group_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getProduct_type_code() {
        return product_type_code;
    }

    public void setProduct_type_code(String product_type_code) {
        this.product_type_code = product_type_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getError_group_id() {
        return error_group_id;
    }

    public void setError_group_id(String error_group_id) {
        this.error_group_id = error_group_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match readFromParcel field for field and in order. writeLong unboxes id, so it has to
     * be non-null, as it is after a database insert or load.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(ticket_id);
        dest.writeString(product_type_id);
        dest.writeString(product_type_code);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(category_id);
        dest.writeString(error_group_id);
    }

    // Parcelable
    public static final Creator<TicketProductType> CREATOR = new Creator<TicketProductType>() {
        // Android reaches this through the static CREATOR field; it rebuilds the object via the
        // private Parcel constructor.
        public TicketProductType createFromParcel(Parcel source) {
            return new TicketProductType(source);
        }

        public TicketProductType[] newArray(int size) {
            return new TicketProductType[size];
        }
    };

    private TicketProductType(Parcel source) {
        readFromParcel(source);
    }

    /**
     * ticketProduct is not read, so a copy taken from a parcel has no parent.
     */
    private void readFromParcel(Parcel source) {
        id = source.readLong();
        ticket_id = source.readString();
        product_type_id = source.readString();
        product_type_code = source.readString();
        name = source.readString();
        description = source.readString();
        category_id = source.readString();
        error_group_id = source.readString();
    }

    public TicketProduct getTicketProduct() {
        return ticketProduct;
    }

    public void setTicketProduct(TicketProduct ticketProduct) {
        this.ticketProduct = ticketProduct;
    }

}
