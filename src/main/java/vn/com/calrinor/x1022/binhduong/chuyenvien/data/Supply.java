/*
 * Describes one supply with a supplier organization, warranty, origin, unit, price and wage, with
 * fields marked for ORMLite storage. A local generated id sits apart from the id_supply value.
 * Instances pass between Android components through writeToParcel and readFromParcel, which must
 * keep the same field order; the local id is not parceled, so it comes back null. toString gives
 * the text shown for a supply: name and unit.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class Supply implements Parcelable {

    /**
     * Leaves id null so that the database generates it on insert.
     */
    public Supply(Integer id_supply, String name, Integer id_organization, String organization_name, Integer warranty, String origin, String unit, Double price, Double wage, String description) {
        this.id_supply = id_supply;
        this.name = name;
        this.id_organization = id_organization;
        this.organization_name = organization_name;
        this.warranty = warranty;
        this.origin = origin;
        this.unit = unit;
        this.price = price;
        this.wage = wage;
        this.description = description;
    }


    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    Supply() {
        // needed by ormlite
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId_supply() {
        return id_supply;
    }

    public void setId_supply(Integer id_supply) {
        this.id_supply = id_supply;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId_organization() {
        return id_organization;
    }

    public void setId_organization(Integer id_organization) {
        this.id_organization = id_organization;
    }

    public String getOrganization_name() {
        return organization_name;
    }

    public void setOrganization_name(String organization_name) {
        this.organization_name = organization_name;
    }

    public Integer getWarranty() {
        return warranty;
    }

    public void setWarranty(Integer warranty) {
        this.warranty = warranty;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Local generated key, distinct from id_supply.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private Integer id;
    @DatabaseField
    private Integer id_supply;
    @DatabaseField
    private String name;
    @DatabaseField
    private Integer id_organization;
    @DatabaseField
    private String organization_name;
    @DatabaseField
    private Integer warranty;
    @DatabaseField
    private String origin;
    @DatabaseField
    private String unit;
    @DatabaseField
    private Double price;
    @DatabaseField
    private Double wage;
    @DatabaseField
    private String description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // id_supply, id_organization, warranty, price and wage are unboxed by writeInt and
        // writeDouble, so each must be non-null before parceling or this throws.
        parcel.writeInt(this.id_supply);
        parcel.writeString(this.name);
        parcel.writeInt(this.id_organization);
        parcel.writeString(this.organization_name);
        // description is written between organization_name and warranty, and readFromParcel reads
        // it in the same place.
        parcel.writeString(this.description);
        parcel.writeInt(this.warranty);
        parcel.writeString(this.origin);
        parcel.writeString(this.unit);
        parcel.writeDouble(this.price);
        parcel.writeDouble(this.wage);
    }
    /**
     * Only CREATOR calls this, so a parceled supply is rebuilt purely from the stream.
     */
    private Supply(Parcel parcel) {
        readFromParcel(parcel);
    }
    /**
     * Android uses this to rebuild supplies and arrays of them from a Parcel.
     */
    public static final Creator<Supply> CREATOR = new Creator<Supply>() {
        public Supply createFromParcel(Parcel in) {
            return new Supply(in);
        }

        public Supply[] newArray(int size) {
            return new Supply[size];
        }
    };
    private void readFromParcel(Parcel parcel) {
        // readInt and readDouble return primitives, which autobox into the Integer and Double
        // fields, so these fields are never null after unparceling.
        this.id_supply = parcel.readInt();
        this.name = parcel.readString();
        this.id_organization = parcel.readInt();
        this.organization_name = parcel.readString();
        this.description = parcel.readString();
        this.warranty = parcel.readInt();
        this.origin = parcel.readString();
        this.unit = parcel.readString();
        this.price = parcel.readDouble();
        this.wage = parcel.readDouble();
    }

    @Override
    public String toString() {
        // Joins name and unit with " - ": name Cement with unit bag gives "Cement - bag", and a
        // null name gives "null - bag".
        return  getName() + " - " + getUnit();
    }
}
