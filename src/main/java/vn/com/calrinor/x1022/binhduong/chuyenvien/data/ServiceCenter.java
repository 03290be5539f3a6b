package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A service center the user manages, stored by ORMLite and passed to the save service as a
 * Parcelable. The parcel carries every column, id included, because the unparcelled objects are
 * stored as they are. toString supplies its display label.
 */
@DatabaseTable(tableName = "service_center")
public class ServiceCenter implements Parcelable {

    /**
     * Values for should_sync. A row flagged SHOULD_SYNC has a new location to upload.
     */
    public static final int SHOULD_NOT_SYNC = 0;
    public static final int SHOULD_SYNC = 1;

    /**
     * id = true makes service_center_id the primary key exactly as given, so createOrUpdate
     * updates a center that is already stored.
     */
    @DatabaseField(id = true)
    private int service_center_id;

    @DatabaseField
    private String code;

    @DatabaseField
    private String name;

    @DatabaseField
    private String area;

    @DatabaseField
    private Integer supervisor_id;

    @DatabaseField
    private String address;

    /**
     * The location ids and names are null when the server sent no such object.
     */
    @DatabaseField
    private Integer province_id;

    @DatabaseField
    private String province_name;

    @DatabaseField
    private Integer district_id;

    @DatabaseField
    private String district_name;

    @DatabaseField
    private Integer ward_id;

    @DatabaseField
    private String ward_name;

    /**
     * 0 means the center has not been located yet.
     */
    @DatabaseField
    private double lat;

    @DatabaseField
    private double lng;

    @DatabaseField
    private String phone;

    @DatabaseField
    private String email;

    @DatabaseField
    private Integer organization_id;

    @DatabaseField
    private Integer position;

    @DatabaseField
    private Integer sc_level_id;

    @DatabaseField
    private Integer parent_id;

    /**
     * Primitive int, so a center built from the server starts at SHOULD_NOT_SYNC.
     */
    @DatabaseField
    private int should_sync;

    // needed by ormlite
    ServiceCenter() {
    }

    public ServiceCenter(int service_center_id, String code, String name, String area, Integer supervisor_id, String address, Integer province_id, String province_name, Integer district_id, String district_name, Integer ward_id, String ward_name, double lat, double lng, String phone, String email, Integer organization_id, Integer position, Integer sc_level_id, Integer parent_id) {
        this.service_center_id = service_center_id;
        this.code = code;
        this.name = name;
        this.area = area;
        this.supervisor_id = supervisor_id;
        this.address = address;
        this.province_id = province_id;
        this.province_name = province_name;
        this.district_id = district_id;
        this.district_name = district_name;
        this.ward_id = ward_id;
        this.ward_name = ward_name;
        this.lat = lat;
        this.lng = lng;
        this.phone = phone;
        this.email = email;
        this.organization_id = organization_id;
        this.position = position;
        this.sc_level_id = sc_level_id;
        this.parent_id = parent_id;
    }

    public int getService_center_id() {
        return service_center_id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public Integer getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setShould_sync(int should_sync) {
        this.should_sync = should_sync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so the write order here must match readFromParcel exactly.
     * Nullable Integer columns travel with writeValue so null survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.service_center_id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.area);
        dest.writeValue(this.supervisor_id);
        dest.writeString(this.address);
        dest.writeValue(this.province_id);
        dest.writeString(this.province_name);
        dest.writeValue(this.district_id);
        dest.writeString(this.district_name);
        dest.writeValue(this.ward_id);
        dest.writeString(this.ward_name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.phone);
        dest.writeString(this.email);
        dest.writeValue(this.organization_id);
        dest.writeValue(this.position);
        dest.writeValue(this.sc_level_id);
        dest.writeValue(this.parent_id);
        dest.writeInt(this.should_sync);
    }

    public static final Creator<ServiceCenter> CREATOR = new Creator<ServiceCenter>() {
        @Override
        public ServiceCenter createFromParcel(Parcel source) {
            return new ServiceCenter(source);
        }

        @Override
        public ServiceCenter[] newArray(int size) {
            return new ServiceCenter[size];
        }
    };

    private ServiceCenter(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.service_center_id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.area = in.readString();
        this.supervisor_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.address = in.readString();
        this.province_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.province_name = in.readString();
        this.district_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.district_name = in.readString();
        this.ward_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ward_name = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.phone = in.readString();
        this.email = in.readString();
        this.organization_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.position = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sc_level_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.parent_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.should_sync = in.readInt();
    }

    /**
     * The spinner of ServiceCenterActivity shows this label.
     */
    @Override
    public String toString() {
        return getName();
    }
}
