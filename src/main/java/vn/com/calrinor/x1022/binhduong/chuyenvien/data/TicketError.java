/*
 * Stores one error reported against a ticket as a row of the ORMLite table ticket_error, and
 * passes it between Android components as a Parcelable. Each row holds a plain ticket_id string
 * and also links to its TicketContent through a foreign column. Parceling moves only the five
 * scalar fields, in one fixed order, so a copy rebuilt from a parcel has a null ticketContent.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_error")
public class TicketError implements Parcelable {
    /**
     * The id is a Long, so it is null before the first insert. ORMLite generates it on insert
     * unless it was already set, which allowGeneratedIdInsert allows.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;
    @DatabaseField
    private String ticket_id;
    @DatabaseField
    private String error_id;
    @DatabaseField
    private String error_name;
    @DatabaseField
    private String error_code;
    /**
     * With foreign = true, ORMLite stores only the TicketContent's id in this column. After a
     * query, the object it returns has only that id filled in, unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * ORMLite uses this no-arg constructor to create the objects it reads from the table.
     */
    TicketError() {

    }

    /**
     * id and ticketContent stay null until the row is inserted or setTicketContent is called.
     */
    public TicketError(String ticket_id, String error_id, String error_name, String error_code) {
        this.ticket_id = ticket_id;
        this.error_id = error_id;
        this.error_name = error_name;
        this.error_code = error_code;
    }

    @Override
    public int describeContents() {
        return 0;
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

    public String getError_id() {
        return error_id;
    }

    public void setError_id(String error_id) {
        this.error_id = error_id;
    }

    public String getError_name() {
        return error_name;
    }

    public void setError_name(String error_name) {
        this.error_name = error_name;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    /**
     * A Parcel has no field names, so the write order here must match readFromParcel exactly.
     * Adding a field means adding it at the same position in both. id is null until the row is
     * inserted, and writeValue keeps that null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.ticket_id);
        dest.writeString(this.error_id);
        dest.writeString(this.error_name);
        dest.writeString(this.error_code);
    }

    /**
     * Android finds this CREATOR field by name when it unparcels a TicketError. It routes to the
     * private constructor that reads the fields back.
     */
    public static final Creator<TicketError> CREATOR = new Creator<TicketError>() {
        @Override
        public TicketError createFromParcel(Parcel source) {
            return new TicketError(source);
        }

        @Override
        public TicketError[] newArray(int size) {
            return new TicketError[size];
        }
    };

    private TicketError(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Fields are read in the order writeToParcel wrote them. readValue returns the stored Long, or
     * null, and the cast keeps that null.
     */
    private void readFromParcel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.ticket_id = in.readString();
        this.error_id = in.readString();
        this.error_name = in.readString();
        this.error_code = in.readString();
    }

    public TicketContent getTicketContent() {
        return ticketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }
}
