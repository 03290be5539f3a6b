/*
 * Carries a ward's id, its district's id and its name, all as strings, between Android components.
 * It has no ORMLite annotations, so it is not stored as a table row. A Parcel receives the three
 * strings in one order, and they are read back in that same order.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Ward implements Parcelable {
    private String ward_id;
    private String district_id;
    private String name;

    /**
     * Package-private, so only this package can build an empty Ward. All three fields start null.
     */
    Ward() { }
    public Ward(String ward_id, String district_id, String name) {
        this.ward_id = ward_id;
        this.district_id = district_id;
        this.name = name;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each field is quoted; a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "Ward{" +
                "ward_id='" + ward_id + '\'' +
                ", district_id='" + district_id + '\'' +
                ", name='" + name + '\'' +
                '}';

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order written: ward id, district id, name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ward_id);
        dest.writeString(district_id);
        dest.writeString(name);
    }

    private Ward(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must match writeToParcel's order exactly, or the fields come back swapped.
     */
    private void readFromParcel(Parcel in){
        ward_id = in.readString();
        district_id = in.readString();
        name = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild a Ward through the private Parcel constructor.
     */
    public static final Creator<Ward> CREATOR = new Creator<Ward>() {
        public Ward createFromParcel(Parcel in) {
            return new Ward(in);
        }

        public Ward[] newArray(int size) {
            return new Ward[size];
        }
    };
}
