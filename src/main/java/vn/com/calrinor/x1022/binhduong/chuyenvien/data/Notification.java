/*
 * Holds one push notification. It is stored in the notification table through ORMLite with
 * notification_id as a caller-supplied primary key, and it is passed between Android components as
 * a Parcelable. writeToParcel and readFromParcel must handle fields in the same order, and CREATOR
 * rebuilds instances through the private Parcel constructor. getObjectTypeLabel turns object_type
 * into a display label, and toJSON builds a one-key JSON string from the id.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "notification")
public class Notification implements Parcelable {

    public static final int SHOULD_NOT_SYNC = 0;
    public static final int SHOULD_SYNC = 1;

    public static final String CLASS_NAME = "NOTIFICATION";
    public static final String OBJECT_TYPE_TICKET = "ticket";


    /**
     * With id = true the key is not generated, so it must be set before the row is created; two
     * notifications with the same value map to the same row.
     */
    @DatabaseField(id = true)
    private int notification_id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String message;

    @DatabaseField
    private int id_push_notification_user;

    @DatabaseField
    private String created_by;

    @DatabaseField
    private String created_date;

    @DatabaseField
    private int is_read;

    @DatabaseField
    private int should_sync;

    @DatabaseField
    private String object_id;

    @DatabaseField
    private String object_type;

    /**
     * Because it is boxed it can be null, but writeToParcel unboxes it, so it must be set before
     * parcelling.
     */
    @DatabaseField
    private Boolean allow_interaction;

    /**
     * ORMLite uses this no-arg constructor when it builds objects from rows.
     */
    Notification(){}

    /**
     * The id_push_notification argument is stored in the id_push_notification_user field.
     */
    public Notification(int notification_id, String title, String message, int id_push_notification, String created_by, String created_date, int is_read, int should_sync, String object_id, String object_type, Boolean allow_interaction) {
        this.notification_id = notification_id;
        this.title = title;
        this.message = message;
        this.id_push_notification_user = id_push_notification;
        this.created_by = created_by;
        this.created_date = created_date;
        this.is_read = is_read;
        this.should_sync = should_sync;
        this.object_id = object_id;
        this.object_type = object_type;
        this.allow_interaction = allow_interaction;
    }

    public int getShould_sync() {
        return should_sync;
    }

    public void setShould_sync(int should_sync) {
        this.should_sync = should_sync;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getId_push_notification_user() {
        return id_push_notification_user;
    }

    public void setId_push_notification_user(int id_push_notification_user) {
        this.id_push_notification_user = id_push_notification_user;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public Boolean getAllow_interaction() {
        return allow_interaction;
    }

    public void setAllow_interaction(Boolean allow_interaction) {
        this.allow_interaction = allow_interaction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values in a Parcel carry no names, so this order must match readFromParcel field for
        // field.
        dest.writeInt(this.notification_id);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.id_push_notification_user);
        dest.writeString(this.created_by);
        dest.writeString(this.created_date);
        dest.writeInt(this.is_read);
        dest.writeInt(this.should_sync);
        dest.writeString(this.object_id);
        dest.writeString(this.object_type);
        // Written as one byte, 1 or 0; readFromParcel turns any non-zero byte back into true.
        dest.writeByte((byte) (this.allow_interaction ? 1 : 0));
    }

    private Notification(Parcel in) {
        this.readFromParcel(in);
    }
    /**
     * Reads fields back in write order; afterwards allow_interaction is never null.
     */
    private void readFromParcel(Parcel in) {

        this.notification_id = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        this.id_push_notification_user = in.readInt();
        this.created_by = in.readString();
        this.created_date = in.readString();
        this.is_read = in.readInt();
        this.should_sync = in.readInt();
        this.object_id = in.readString();
        this.object_type = in.readString();
        this.allow_interaction = in.readByte() != 0;
    }
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {

        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }

    };


    @Override
    public String toString() {
        // object_id, object_type and allow_interaction are left out of this text.
        return "Notification{" +
                "notification_id=" + notification_id +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", id_push_notification_user=" + id_push_notification_user +
                ", created_by='" + created_by + '\'' +
                ", created_date='" + created_date + '\'' +
                ", is_read=" + is_read +
                ", should_sync="+ should_sync+
                '}';
    }

    /**
     * Only OBJECT_TYPE_TICKET, the string ticket, maps to a label, which is Ticket; any other
     * object_type gives an empty string.
     */
    public String getObjectTypeLabel(){
        String label = "";
        switch (this.getObject_type()){
            case OBJECT_TYPE_TICKET :
                label = "Ticket";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Builds a body with the single key id_push_notification holding this notification's
     * notification_id; for example, id 42 gives {"id_push_notification":42}. On a JSONException
     * the stack trace is logged and null is returned instead of a string.
     */
    public static String toJSON(Notification notification) {

        JSONObject data = new JSONObject();

        try{
            data.put("id_push_notification", notification.getNotification_id());
        }catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }

        return data.toString();
    }
}
