/*
 * A district value holding its id, its province id and its name, all as strings, that Android can
 * pass in a Parcel. writeToParcel writes the three strings in a fixed order, and CREATOR rebuilds
 * an object through the private Parcel constructor, which reads them back in that same order. A
 * new field must be written and read at the same position, or every later value shifts.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

public class District implements Parcelable{
    private String district_id;
    private String province_id;
    private String name;

    District() {

    }

    public District(String district_id, String province_id, String name) {
        this.district_id = district_id;
        this.province_id = province_id;
        this.name = name;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "District{" +
                "district_id='" + district_id + '\'' +
                ", province_id='" + province_id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(district_id);
        parcel.writeString(province_id);
        parcel.writeString(name);
    }

    /**
     * Android looks up this exact static field name to recreate District objects from a Parcel.
     */
    public static final Parcelable.Creator<District> CREATOR
            = new Parcelable.Creator<District>() {
        public District createFromParcel(Parcel in) {
            return new District(in);
        }

        public District[] newArray(int size) {
            return new District[size];
        }
    };

    private District(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Order must match writeToParcel: district_id, then province_id, then name.
     */
    private void readFromParcel(Parcel in) {

        district_id = in.readString();
        province_id = in.readString();
        name = in.readString();
    }
}
