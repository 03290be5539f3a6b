/*
 * Carries one requested supply line: the supply with its name and unit, a quantity, an
 * organization, a from value, two request ids and optional photo fields. The two constructors fill
 * different subsets of these and setters fill the rest, so any Integer or String field may be
 * null. Instances pass between Android components through writeToParcel and readFromParcel, which
 * must keep the same field order. toJSON builds the outgoing JSON and sends only four of the
 * fields.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSupply implements Parcelable {
    public static final String CLASS_NAME = "REQUEST_SUPPLY";
    /**
     * Only toJSON sends this, as the key "from"; it is parceled last.
     */
    private Integer from;

    public Integer getId_ticket_request() {
        return id_ticket_request;
    }

    public void setId_ticket_request(Integer id_ticket_request) {
        this.id_ticket_request = id_ticket_request;
    }

    /**
     * Only the second constructor or the setter sets this; the first constructor leaves it null.
     */
    private Integer id_ticket_request;

    public Integer getId_ticket_request_supply() {
        return id_ticket_request_supply;
    }

    public void setId_ticket_request_supply(Integer id_ticket_request_supply) {
        this.id_ticket_request_supply = id_ticket_request_supply;
    }

    private Integer id_ticket_request_supply;

    /**
     * Only the getter and setter reach this field: neither constructor nor the parcel methods read
     * or write it.
     */
    private TicketRequestImage ticketRequestImage;

    public TicketRequestImage getTicketRequestImage() {
        return ticketRequestImage;
    }

    public void setTicketRequestImage(TicketRequestImage ticketRequestImage) {
        this.ticketRequestImage = ticketRequestImage;
    }

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public String getPhoto_data() {
        return photo_data;
    }

    public void setPhoto_data(String photo_data) {
        this.photo_data = photo_data;
    }

    public String getPhoto_path() {
        return photo_path;
    }

    public void setPhoto_path(String photo_path) {
        this.photo_path = photo_path;
    }

    /**
     * The photo fields are set only through setters and are parceled as plain strings, so null
     * survives the round trip.
     */
    private String photo_data;
    private String photo_path;

    public Integer getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(Integer id_ticket) {
        this.id_ticket = id_ticket;
    }

    public Integer getId_supply() {
        return id_supply;
    }

    public void setId_supply(Integer id_supply) {
        this.id_supply = id_supply;
    }

    public String getSupply_name() {
        return supply_name;
    }

    public void setSupply_name(String supply_name) {
        this.supply_name = supply_name;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Integer getId_organization() {
        return id_organization;
    }

    public void setId_organization(Integer id_organization) {
        this.id_organization = id_organization;
    }

    private Integer id_ticket;
    private Integer id_supply;
    private String supply_name;

    public String getSupply_unit() {
        return supply_unit;
    }

    public void setSupply_unit(String supply_unit) {
        this.supply_unit = supply_unit;
    }

    private String supply_unit;
    private Integer quantity;

    private Integer id_organization;

    /**
     * Fills the ticket, supply name and unit fields but leaves id_ticket_request and
     * id_ticket_request_supply null.
     */
    public RequestSupply(Integer id_ticket, Integer id_supply, String supply_name, String supply_unit, Integer quantity, Integer id_organization, Integer from) {
        this.id_ticket = id_ticket;
        this.id_supply = id_supply;
        this.supply_name = supply_name;
        this.supply_unit = supply_unit;
        this.quantity = quantity;
        this.id_organization = id_organization;
        this.from = from;
    }

    /**
     * Fills both request ids but leaves id_ticket, supply_name and supply_unit null; for example,
     * toString then shows supply_name='null'.
     */
    public RequestSupply(Integer id_ticket_request_supply,Integer id_ticket_request, Integer id_supply, Integer quantity, Integer id_organization, Integer from) {
        this.id_ticket_request_supply = id_ticket_request_supply;
        this.id_ticket_request = id_ticket_request;
        this.id_supply = id_supply;
        this.quantity = quantity;
        this.id_organization = id_organization;
        this.from = from;
    }


    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Neither constructor sets every Integer field, and JSON nulls leave others null, so each
     * Integer goes through writeValue, which keeps a null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write here has a read in the same position in readFromParcel; adding, removing or
        // reordering a field on one side alone shifts every later value on the other.
        parcel.writeValue(this.id_ticket);
        parcel.writeValue(this.id_supply);
        parcel.writeString(this.supply_name);
        parcel.writeString(this.supply_unit);
        parcel.writeString(this.photo_data);
        parcel.writeString(this.photo_path);
        parcel.writeValue(this.quantity);
        parcel.writeValue(this.id_organization);
        parcel.writeValue(this.id_ticket_request);
        parcel.writeValue(this.id_ticket_request_supply);
        parcel.writeValue(this.from);
    }

    /**
     * Only CREATOR calls this, so a parceled object is rebuilt purely from the stream, without
     * either public constructor.
     */
    private RequestSupply(Parcel parcel) {
        readFromParcel(parcel);
    }

    public static final Creator<RequestSupply> CREATOR = new Creator<RequestSupply>() {
        public RequestSupply createFromParcel(Parcel in) {
            return new RequestSupply(in);
        }

        public RequestSupply[] newArray(int size) {
            return new RequestSupply[size];
        }
    };

    private void readFromParcel(Parcel parcel) {
        // readValue returns null where writeValue stored null, and otherwise the boxed Integer, so
        // the cast holds for every field written with writeValue.
        this.id_ticket = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id_supply = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.supply_name = parcel.readString();
        this.supply_unit = parcel.readString();
        // The four strings come back in the order they were written, between id_supply and
        // quantity.
        this.photo_data = parcel.readString();
        this.photo_path = parcel.readString();
        this.quantity = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id_organization = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id_ticket_request = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.id_ticket_request_supply = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.from = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    @Override
    public String toString() {
        // Lists only the supply fields, not the request ids or from.
        return "RequestSupply{" +
                "id_ticket=" + id_ticket +
                ", id_supply=" + id_supply +
                ", supply_name='" + supply_name + '\'' +
                ", supply_unit='" + supply_unit + '\'' +
                ", photo_data='" + photo_data + '\'' +
                ", photo_path='" + photo_path + '\'' +
                ", quantity=" + quantity +
                ", id_organization=" + id_organization +
                '}';
    }

    /**
     * Puts id_supply, quantity, id_organization and from; with org.json a null value removes the
     * key, so with quantity 3 and from null the result has id_supply, quantity and id_organization
     * but no from key. Returns null when a put throws, so callers must check for null before
     * sending.
     */
    public static String toJSON(RequestSupply requestSupply) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id_supply", requestSupply.getId_supply());
            jsonObject.put("quantity", requestSupply.getQuantity());
            jsonObject.put("id_organization", requestSupply.getId_organization());
            jsonObject.put("from", requestSupply.getFrom());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }
}
