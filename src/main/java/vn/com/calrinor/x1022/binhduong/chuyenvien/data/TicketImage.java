/*
 * Stores one image attached to a ticket, with its URL, position, creation date and type, as a row
 * of the ORMLite table ticket_image. It also passes the image between Android components as a
 * Parcelable. Each row links to its TicketContent through a foreign column as well as holding a
 * plain ticket_id string. writeToParcel and readFromParcel move the eight scalar fields in
 * matching order; ticketContent is not parcelled and is null in a copy rebuilt from a parcel.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_image")
public class TicketImage implements Parcelable {

    /**
     * The id is a Long, so it stays null until the first insert. ORMLite generates it then, unless
     * an id was set beforehand.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;
    @DatabaseField
    private String ticket_id;
    @DatabaseField
    private String ticket_image_id;
    @DatabaseField
    private String img_url;
    /**
     * lat and lng are boxed Doubles, so an image without a position stores null here instead of 0.
     */
    @DatabaseField
    private Double lat;
    @DatabaseField
    private Double lng;
    @DatabaseField
    private String create_date;
    /**
     * type is a primitive int and is written with writeInt, so it can never be null and defaults
     * to 0.
     */
    @DatabaseField
    private int type;
    /**
     * ORMLite stores only the TicketContent's id in this column. A loaded TicketImage gets a
     * TicketContent with only that id filled in, unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * ORMLite uses this no-arg constructor to build objects read from the table; it leaves every
     * field at its default.
     */
    TicketImage() {

    }

    /**
     * id and ticketContent are left null here. ORMLite assigns the id on insert, and the link is
     * set through setTicketContent.
     */
    public TicketImage(String ticket_id, String ticket_image_id, String img_url, Double lat, Double lng, String create_date, int type) {
        this.ticket_id = ticket_id;
        this.ticket_image_id = ticket_image_id;
        this.img_url = img_url;
        this.lat = lat;
        this.lng = lng;
        this.create_date = create_date;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is id, ticket_id, ticket_image_id, img_url, lat, lng, create_date, type.
     * readFromParcel reads in the same order, so both must change together. id is null until the
     * row is inserted and lat and lng may be null, so these go through writeValue, which keeps a
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.ticket_id);
        dest.writeString(this.ticket_image_id);
        dest.writeString(this.img_url);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeString(this.create_date);
        dest.writeInt(this.type);
    }

    /**
     * Android reaches this private constructor only through CREATOR.createFromParcel.
     */
    private TicketImage(Parcel in){
        readFromParcel(in);
    }

    /**
     * Each read must sit at the same position as its write in writeToParcel. For example, reading
     * type before create_date would shift every later value.
     */
    private void readFromParcel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.ticket_id = in.readString();
        this.ticket_image_id = in.readString();
        this.img_url = in.readString();
        this.lat = (Double) in.readValue(Double.class.getClassLoader());
        this.lng = (Double) in.readValue(Double.class.getClassLoader());
        this.create_date = in.readString();
        this.type = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild TicketImage objects,
     * including arrays of them through newArray.
     */
    public static final Parcelable.Creator<TicketImage> CREATOR = new Parcelable.Creator<TicketImage>() {
        public TicketImage createFromParcel(Parcel in) {
            return new TicketImage(in);
        }

        public TicketImage[] newArray(int size) {
            return new TicketImage[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTicket_image_id() {
        return ticket_image_id;
    }

    public void setTicket_image_id(String ticket_image_id) {
        this.ticket_image_id = ticket_image_id;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * id and ticketContent are not included in this string, so two rows with the same values print
     * the same text.
     */
    @Override
    public String toString() {
        return "TicketImage{" +
                "ticket_image_id='" + ticket_image_id + '\'' +
                ", ticket_id='" + ticket_id + '\'' +
                ", img_url='" + img_url + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                ", create_date='" + create_date + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * This returns whatever setTicketContent stored, or for a loaded row a TicketContent with only
     * its id set, unless it is refreshed.
     */
    public TicketContent getTicketContent() {
        return ticketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }
}
