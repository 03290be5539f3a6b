/*
 * Holds one product line of a ticket in the ticket_product_data table through ORMLite and can be
 * passed between Android components as a Parcelable. Each row points at its owning TicketProduct
 * through the ticketProduct foreign field, and that link is what fills the parent's eager
 * ticketProductData collection. writeToParcel and readFromParcel move the nine scalar fields in
 * one fixed order and leave the parent link out of the parcel. toString prints the same nine
 * fields.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_product_data")
public class TicketProductData implements Parcelable {

    /**
     * Generated on insert unless already set, because allowGeneratedIdInsert lets a preset id be
     * kept.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    @DatabaseField
    private String ticket_id;
    @DatabaseField
    private String product_id;
    @DatabaseField
    private String product_type_id;
    @DatabaseField
    private String product_code;
    @DatabaseField
    private String product_name;
    @DatabaseField
    private String qr_code;
    @DatabaseField
    private String serial_num;
    @DatabaseField
    private String product_type_text;

    /**
     * Stored as the parent's id only; setTicketProduct must be called before the row is created
     * for it to show up in that parent's collection.
     */
    @DatabaseField(foreign = true)
    protected TicketProduct ticketProduct;

    TicketProductData() {
        // ORMLite needs a no-arg constructor
    }

    /**
     * id stays null so the database assigns it, and the parent link stays null until
     * setTicketProduct is called.
     */
    public TicketProductData(String ticket_id, String product_id, String product_type_id, String product_code, String product_name, String qr_code, String serial_num, String product_type_text) {
        this.ticket_id = ticket_id;
        this.product_id = product_id;
        this.product_type_id = product_type_id;
        this.product_code = product_code;
        this.product_name = product_name;
        this.qr_code = qr_code;
        this.serial_num = serial_num;
        this.product_type_text = product_type_text;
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

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getProduct_type_text() {
        return product_type_text;
    }

    public void setProduct_type_text(String product_type_text) {
        this.product_type_text = product_type_text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order is the parcel format shared with readFromParcel. writeLong unboxes id, so
     * the object must already have one, as it does after ORMLite creates or loads it, or a
     * NullPointerException is thrown; the strings may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(ticket_id);
        dest.writeString(product_id);
        dest.writeString(product_type_id);
        dest.writeString(product_code);
        dest.writeString(product_name);
        dest.writeString(qr_code);
        dest.writeString(serial_num);
        dest.writeString(product_type_text);
    }

    // Parcelable
    public static final Creator<TicketProductData> CREATOR = new Creator<TicketProductData>() {
        // Called by Android through the static CREATOR field to rebuild an instance from a parcel.
        @Override
        public TicketProductData createFromParcel(Parcel source) {
            return new TicketProductData(source);
        }

        @Override
        public TicketProductData[] newArray(int size) {
            return new TicketProductData[size];
        }
    };

    private TicketProductData(Parcel source) {
        readFromParcel(source);
    }

    /**
     * Reads in writeToParcel order; ticketProduct is not in the parcel and stays null.
     */
    private void readFromParcel(Parcel source) {
        id = source.readLong();
        ticket_id = source.readString();
        product_id = source.readString();
        product_type_id = source.readString();
        product_code = source.readString();
        product_name = source.readString();
        qr_code = source.readString();
        serial_num = source.readString();
        product_type_text = source.readString();
    }

    /**
     * Leaves out ticketProduct, so printing never walks into the parent row.
     */
    @Override
    public String toString() {
        return "TicketProductData{" +
                "id=" + id +
                ", ticket_id='" + ticket_id + '\'' +
                ", product_id='" + product_id + '\'' +
                ", product_type_id='" + product_type_id + '\'' +
                ", product_code='" + product_code + '\'' +
                ", product_name='" + product_name + '\'' +
                ", qr_code='" + qr_code + '\'' +
                ", serial_num='" + serial_num + '\'' +
                ", product_type_text='" + product_type_text + '\'' +
                '}';
    }

    public TicketProduct getTicketProduct() {
        return ticketProduct;
    }

    /**
     * Sets the back-reference that ORMLite saves as this row's foreign key.
     */
    public void setTicketProduct(TicketProduct ticketProduct) {
        this.ticketProduct = ticketProduct;
    }

}
