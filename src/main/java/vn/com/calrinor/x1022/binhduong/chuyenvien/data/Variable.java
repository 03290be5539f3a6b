/*
 * Stores a named string value as a row of the variable table through ORMLite, with an id the
 * database generates. Only the name and value go into a Parcel, read back in the order written, so
 * a copy rebuilt from a Parcel has a null id.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "variable")
public class Variable implements Parcelable {
    /**
     * Generated on insert unless already set, which allowGeneratedIdInsert permits.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;
    @DatabaseField
    private String variable_name;
    @DatabaseField
    private String variable_value;


    /**
     * ORMLite uses this to create an instance for each row it reads.
     */
    public Variable() {
    }

    public Variable(String variable_name, String variable_value) {
        this.variable_name = variable_name;
        this.variable_value = variable_value;
    }

    /**
     * Lets a caller set the id, for example to update an existing row rather than insert a new
     * one.
     */
    public Variable(Integer id, String variable_name, String variable_value) {
        this.id = id;
        this.variable_name = variable_name;
        this.variable_value = variable_value;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVariable_name() {
        return variable_name;
    }

    public void setVariable_name(String variable_name) {
        this.variable_name = variable_name;
    }

    public String getVariable_value() {
        return variable_value;
    }

    public void setVariable_value(String variable_value) {
        this.variable_value = variable_value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, then value. The id is not written, so an object passed between components loses
     * its database identity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(variable_name);
        dest.writeString(variable_value);
    }

    private Variable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must read in the same order writeToParcel writes. readString returns null where a null
     * string was written.
     */
    private void readFromParcel(Parcel in){
        variable_name = in.readString();
        variable_value = in.readString();
    }

    public static final Creator<Variable> CREATOR = new Creator<Variable>() {
        public Variable createFromParcel(Parcel in) {
            return new Variable(in);
        }

        public Variable[] newArray(int size) {
            return new Variable[size];
        }
    };

    @Override
    public String toString() {
        return "Variable{" +
                "id=" + id +
                ", variable_name='" + variable_name + '\'' +
                ", variable_value='" + variable_value + '\'' +
                '}';
    }
}
