/*
 * Holds one image record linked to a ticket supply: map coordinates, three strings (data, path,
 * url), timestamps kept as strings, and two sync flags. ORMLite maps it to the ticket_supply_image
 * table and, through the foreign field, loads the owning TicketSupply along with each row. To pass
 * between Android components it writes fourteen scalar fields to a Parcel and reads them back in
 * the same order. The TicketSupply reference is not parceled, so a copy rebuilt from a Parcel
 * always has it null.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_supply_image")
public class TicketSupplyImage implements Parcelable {
    /**
     * The database fills this in on insert. allowGeneratedIdInsert lets a create keep an id that
     * is already set here instead of generating a new one.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;
    @DatabaseField
    private Integer id_ticket_supply_image;
    @DatabaseField
    private Integer type;
    @DatabaseField
    private Double lat;
    @DatabaseField
    private Double lng;

    @DatabaseField
    private String data;
    @DatabaseField
    private String path;
    @DatabaseField
    private String url;
    @DatabaseField
    private Integer id_ticket;
    @DatabaseField
    private String created_time;
    @DatabaseField
    private String full_created_time;
    @DatabaseField
    private String full_sync_time;

    @DatabaseField
    private Boolean is_synced;
    @DatabaseField
    private Boolean should_sync;

    /**
     * Only the TicketSupply's id is stored in this row's column. foreignAutoRefresh makes ORMLite
     * run a second query to fill in the whole TicketSupply each time this row is loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected TicketSupply ticketSupply;

    /**
     * ORMLite builds rows read from the table through this no-argument constructor and then sets
     * each field by reflection. It needs at least package visibility for that.
     */
    TicketSupplyImage() {
    }
    /**
     * id stays null so the database generates it on insert. ticketSupply stays null, so the row is
     * saved with no foreign link unless setTicketSupply is called first.
     */
    public TicketSupplyImage(Integer id_ticket_supply_image, Integer type, Double lat, Double lng, String data, String path, String url, String created_time, String full_created_time, String full_sync_time, Boolean is_synced, Boolean should_sync, Integer id_ticket) {
        this.id_ticket_supply_image = id_ticket_supply_image;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.data = data;
        this.path = path;
        this.url = url;
        this.created_time = created_time;
        this.full_created_time = full_created_time;
        this.full_sync_time = full_sync_time;
        this.is_synced = is_synced;
        this.should_sync = should_sync;
        this.id_ticket = id_ticket;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId_ticket_supply_image() {
        return id_ticket_supply_image;
    }

    public void setId_ticket_supply_image(Integer id_ticket_supply_image) {
        this.id_ticket_supply_image = id_ticket_supply_image;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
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

    public Boolean getIs_synced() {
        return is_synced;
    }

    public void setIs_synced(Boolean is_synced) {
        this.is_synced = is_synced;
    }

    public Boolean getShould_sync() {
        return should_sync;
    }

    public void setShould_sync(Boolean should_sync) {
        this.should_sync = should_sync;
    }


    public Integer getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(Integer id_ticket) {
        this.id_ticket = id_ticket;
    }

    public TicketSupply getTicketSupply() {
        return ticketSupply;
    }

    public void setTicketSupply(TicketSupply ticketSupply) {
        this.ticketSupply = ticketSupply;
    }


    //PARCELABLE
    public static final Parcelable.Creator<TicketSupplyImage> CREATOR = new Creator<TicketSupplyImage>() {
        // Android's unparceling calls this to rebuild an object through the protected Parcel
        // constructor below.
        @Override
        public TicketSupplyImage createFromParcel(Parcel source) {
            return new TicketSupplyImage(source);
        }

        @Override
        public TicketSupplyImage[] newArray(int size) {
            return new TicketSupplyImage[size];
        }
    };

    /**
     * Zero, because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: id, the two integer ids, type,
     * coordinates, strings, id_ticket, times, flags. Adding or moving a field on one side only
     * shifts every later value, and these casts then throw ClassCastException.
     */
    protected TicketSupplyImage(Parcel in) {
        this.id = (Integer)in.readValue(Integer.class.getClassLoader());
        this.id_ticket_supply_image = (Integer)in.readValue(Integer.class.getClassLoader());
        this.type = (Integer)in.readValue(Integer.class.getClassLoader());
        this.lat = (Double)in.readValue(Double.class.getClassLoader());
        this.lng = (Double)in.readValue(Double.class.getClassLoader());
        this.data = (String)in.readValue(String.class.getClassLoader());
        this.path = (String)in.readValue(String.class.getClassLoader());
        this.url = (String)in.readValue(String.class.getClassLoader());
        this.id_ticket = (Integer)in.readValue(Integer.class.getClassLoader());
        this.created_time = (String)in.readValue(String.class.getClassLoader());
        this.full_created_time = (String)in.readValue(String.class.getClassLoader());
        this.full_sync_time = (String)in.readValue(String.class.getClassLoader());
        this.is_synced = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.should_sync = (Boolean)in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * writeValue puts a type tag before each value, so nulls and boxed types come back intact
     * through readValue. ticketSupply is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeValue(this.id_ticket_supply_image);
        dest.writeValue(this.type);
        dest.writeValue(this.lat);
        dest.writeValue(this.lng);
        dest.writeValue(this.data);
        dest.writeValue(this.path);
        dest.writeValue(this.url);
        dest.writeValue(this.id_ticket);
        dest.writeValue(this.created_time);
        dest.writeValue(this.full_created_time);
        dest.writeValue(this.full_sync_time);
        dest.writeValue(this.is_synced);
        dest.writeValue(this.should_sync);
    }
}
