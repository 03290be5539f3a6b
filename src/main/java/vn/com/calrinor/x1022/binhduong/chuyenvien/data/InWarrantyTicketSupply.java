/*
 * Holds one supply item used on a warranty ticket. It is stored as a row of the
 * in_warranty_ticket_supply table through ORMLite annotations, and it is passed between Android
 * components as a Parcelable. The public constructor fills the data fields, while ORMLite uses the
 * package-private no-arg constructor and the field annotations when it loads rows. CREATOR
 * rebuilds instances through the private Parcel constructor and readFromParcel, which must read
 * fields in the same order writeToParcel writes them. ticketContent is stored in the database but
 * never written to the parcel, so a copy rebuilt from a Parcel has it null.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "in_warranty_ticket_supply" )
public class InWarrantyTicketSupply implements Parcelable {

    /**
     * Left null until stored, at which point ORMLite fills it with a generated key;
     * allowGeneratedIdInsert also lets a row be inserted with an id already set.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField
    private Integer id_feedback_supply = 0;

    @DatabaseField
    private Integer id_supply = 0;

    @DatabaseField
    private Integer id_ticket = 0;

    @DatabaseField
    private Integer id_organization = 0;

    @DatabaseField
    private Integer id_product_activation = 0;

    @DatabaseField
    private String name ;

    @DatabaseField
    private String origin ;

    /**
     * Holds a source code that getFromLabel compares with AppConstant.SUPPLY_FROM_MEM and
     * AppConstant.SUPPLY_FROM_THIRD_PARTY; it starts at 0.
     */
    @DatabaseField
    private Integer from = 0;

    @DatabaseField
    private Integer quantity = 0 ;

    @DatabaseField
    private Double price   = 0.0 ;

    @DatabaseField
    private String unit ;

    @DatabaseField
    private Double wage = 0.0 ;

    @DatabaseField
    private String used_date;

    @DatabaseField
    private String warranty_start;

    @DatabaseField
    private String warranty_end;

    /**
     * Neither flag has a default, so each stays null until the constructor, a setter or
     * readFromParcel sets it.
     */
    @DatabaseField
    private Boolean is_replaced;

    @DatabaseField
    private Boolean is_in_warranty;

    /**
     * Foreign link, for which ORMLite stores the linked TicketContent's id in this row; neither
     * constructor sets it, and it is not parcelled.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * ORMLite uses this to create an empty instance before filling it from a row; every numeric
     * field except id starts at its declared default.
     */
    InWarrantyTicketSupply(){}

    private InWarrantyTicketSupply(Parcel in){
        this.readFromParcel(in);
    }

    /**
     * Fills every data field except id and ticketContent. Only idFeedbackSupply is null-guarded,
     * so a null Integer, Double or Boolean passed for any other argument stays null, and it must
     * be replaced before writeToParcel unboxes it.
     */
    public InWarrantyTicketSupply(Integer idFeedbackSupply, Integer id_supply, Integer id_ticket, Integer id_organization, Integer id_product_activation, String name, String origin, String unit, Integer from, Integer quantity,
                       Double price, Double wage,
                       String used_date, String warranty_start, String warranty_end,
                       Boolean is_replaced, Boolean is_in_warranty) {

        // A null idFeedbackSupply becomes 0, matching the field default; for example null gives 0
        // and 12 gives 12.
        id_feedback_supply = idFeedbackSupply != null ? idFeedbackSupply.intValue() : 0;
        this.id_supply = id_supply;
        this.id_ticket = id_ticket;
        this.id_organization = id_organization;
        this.id_product_activation = id_product_activation;
        this.name = name;
        this.origin = origin;
        this.from = from;
        this.quantity = quantity;
        this.price = price;
        this.unit = unit;
        this.wage = wage;
        this.used_date = used_date;
        this.warranty_start = warranty_start;
        this.warranty_end = warranty_end;
        this.is_replaced = is_replaced;
        this.is_in_warranty = is_in_warranty;

    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public Integer getId_supply() {
        return id_supply;
    }

    public void setId_supply(Integer id_supply) {
        this.id_supply = id_supply;
    }

    public Integer getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(Integer id_ticket) {
        this.id_ticket = id_ticket;
    }

    public Integer getId_organization() {
        return id_organization;
    }

    public void setId_organization(Integer id_organization) {
        this.id_organization = id_organization;
    }

    public Integer getId_product_activation() {
        return id_product_activation;
    }

    public void setId_product_activation(Integer id_product_activation) {
        this.id_product_activation = id_product_activation;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getWage() {
        return wage;
    }

    public void setWage(Double wage) {
        this.wage = wage;
    }

    public String getUsed_date() {
        return used_date;
    }

    public void setUsed_date(String used_date) {
        this.used_date = used_date;
    }

    public String getWarranty_start() {
        return warranty_start;
    }

    public void setWarranty_start(String warranty_start) {
        this.warranty_start = warranty_start;
    }

    public String getWarranty_end() {
        return warranty_end;
    }

    public void setWarranty_end(String warranty_end) {
        this.warranty_end = warranty_end;
    }

    /**
     * getReplaced and setReplaced read and write the same is_replaced field as getIs_replaced and
     * setIs_replaced, so both pairs always agree.
     */
    public Boolean getReplaced() {
        return is_replaced;
    }

    public void setReplaced(Boolean replaced) {
        is_replaced = replaced;
    }

    public Boolean getIs_replaced() {
        return is_replaced;
    }

    public void setIs_replaced(Boolean is_replaced) {
        this.is_replaced = is_replaced;
    }

    public Boolean getIs_in_warranty() {
        return is_in_warranty;
    }

    public void setIs_in_warranty(Boolean is_in_warranty) {
        this.is_in_warranty = is_in_warranty;
    }

    public Integer getId_feedback_supply() {
        return id_feedback_supply;
    }

    public void setId_feedback_supply(Integer id_feedback_supply) {
        this.id_feedback_supply = id_feedback_supply;
    }



    /**
     * createFromParcel goes through the private constructor, which delegates to readFromParcel;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<InWarrantyTicketSupply> CREATOR = new Creator<InWarrantyTicketSupply>() {
        @Override
        public InWarrantyTicketSupply createFromParcel(Parcel in) {
            return new InWarrantyTicketSupply(in);
        }

        @Override
        public InWarrantyTicketSupply[] newArray(int size) {
            return new InWarrantyTicketSupply[size];
        }
    };


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcel stores values without names, so this order must match readFromParcel exactly. Every
     * Integer, Double and Boolean here other than id is unboxed, so none of them may be null.
     * is_replaced and is_in_warranty have no default and must be set before this runs. flags is
     * not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null id, of an item not stored yet, stays null.
        dest.writeValue(this.id);
        dest.writeInt(this.id_feedback_supply);
        dest.writeInt(this.id_supply);
        dest.writeInt(this.id_ticket);
        dest.writeInt(this.id_organization);
        dest.writeInt(this.id_product_activation);
        dest.writeString(this.name);
        dest.writeString(this.origin);
        dest.writeInt(this.from);
        dest.writeInt(this.quantity);
        dest.writeDouble(this.price);
        dest.writeString(this.unit);
        dest.writeDouble(this.wage);
        dest.writeString(this.used_date);
        dest.writeString(this.warranty_start);
        dest.writeString(this.warranty_end);
        // Each Boolean goes out as one byte, 1 for true and 0 for false; readFromParcel turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (this.is_replaced ? 1 : 0));
        dest.writeByte((byte) (this.is_in_warranty ? 1 : 0));

    }

    /**
     * Reads in exactly the order writeToParcel wrote. Reordering either method shifts every later
     * value onto the wrong field. Afterwards both Boolean flags are non-null, and ticketContent is
     * left as it was, which is null when this is called from the Parcel constructor.
     */
    private void readFromParcel(Parcel in) {
        // readValue restores the boxed id, so an item that had no id when written comes back with
        // null.
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.id_feedback_supply = in.readInt();
        this.id_supply = in.readInt();
        this.id_ticket = in.readInt();
        this.id_organization = in.readInt();
        this.id_product_activation =in.readInt();
        this.name = in.readString();
        this.origin = in.readString();
        this.from = in.readInt();
        this.quantity = in.readInt();
        this.price = in.readDouble();
        this.unit = in.readString();
        this.wage = in.readDouble();
        this.used_date = in.readString();
        this.warranty_start = in.readString();
        this.warranty_end = in.readString();
        this.is_replaced = in.readByte() != 0;
        this.is_in_warranty = in.readByte() != 0;
    }

    @Override
    public String toString() {
        // The text starts with TicketSupply rather than the class name and leaves out
        // ticketContent; unset boxed fields print as null.
        return "TicketSupply{" +
                "id=" + id +
                ", id_feedback_supply=" + id_feedback_supply +
                ", id_supply=" + id_supply +
                ", id_ticket=" + id_ticket +
                ", id_organization=" + id_organization +
                ", id_product_activation=" + id_product_activation +
                ", name='" + name + '\'' +
                ", origin='" + origin + '\'' +
                ", from=" + from +
                ", unit='" + unit + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                ", wage=" + wage +
                ", used_date='" + used_date + '\'' +
                ", warranty_start='" + warranty_start + '\'' +
                ", warranty_end='" + warranty_end + '\'' +
                ", is_replaced=" + is_replaced +
                ", is_in_warranty=" + is_in_warranty +
                '}';
    }

    /**
     * Maps from to a label: AppConstant.SUPPLY_FROM_MEM gives MEM and
     * AppConstant.SUPPLY_FROM_THIRD_PARTY gives THIRD PARTY. Any other code gives an empty string,
     * including the default 0 unless one of those constants equals it.
     */
    public String getFromLabel(){
        String label = "";
        switch (this.from){
            case AppConstant.SUPPLY_FROM_MEM :
                label = "MEM";
                break;
            case AppConstant.SUPPLY_FROM_THIRD_PARTY :
                label = "THIRD PARTY";
                break;
            default:
                break;
        }
        return label;
    }

    public TicketContent getTicketContent() {
        return ticketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }



}
