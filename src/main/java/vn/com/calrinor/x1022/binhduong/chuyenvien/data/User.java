package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user, one row per user_id, also passed between components as a Parcelable. The
 * parcel carries every column, so an unparcelled user still has its token, organization and roles.
 */
@DatabaseTable(tableName = "user")
public class User implements Parcelable {

    /**
     * id = true makes user_id the primary key exactly as given, so createOrUpdate after each login
     * replaces the same row instead of adding one.
     */
    @DatabaseField(id = true)
    private Integer user_id;

    @DatabaseField
    private String username;

    @DatabaseField
    private String password;

    @DatabaseField
    private String access_token;

    @DatabaseField
    private String fullname;

    @DatabaseField
    private String mobile_phone;

    @DatabaseField
    private String organization_id;

    @DatabaseField
    private String organization_full_name;

    /**
     * The role names as JSON array text, for example ["Manager"]. hasRole parses it.
     */
    @DatabaseField
    private String roles;

    /* Don't remove EMPTY constructor */
    User() {

    }

    public Integer getUser_id() {
        return user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getFullname() {
        return fullname;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getOrganization_id() {
        return organization_id;
    }

    public String getOrganization_full_name() {
        return organization_full_name;
    }

    /**
     * True when roles holds the given name. A user without roles has none.
     */
    public boolean hasRole(String role) {
        if (roles == null) {
            return false;
        }
        try {
            JSONArray roleArray = new JSONArray(roles);
            for (int i = 0; i < roleArray.length(); i++) {
                if (roleArray.getString(i).equals(role)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * "user_id" and "fullname" are required; if either is missing, null is returned. The other
     * keys are optional. A JSON null in organization_id arrives as the text "null", which callers
     * check for. username, password and access_token are not in the JSON; the caller sets them.
     */
    public static User fromJSON(JSONObject userJSON) {
        try {
            User user = new User();
            user.user_id = userJSON.getInt("user_id");
            user.fullname = userJSON.getString("fullname");
            if (userJSON.has("mobile_phone")) {
                user.mobile_phone = userJSON.getString("mobile_phone");
            }
            if (userJSON.has("organization_id")) {
                user.organization_id = userJSON.getString("organization_id");
            }
            if (userJSON.has("organization_full_name")) {
                user.organization_full_name = userJSON.getString("organization_full_name");
            }
            if (userJSON.has("roles") && !userJSON.isNull("roles")) {
                user.roles = userJSON.getJSONArray("roles").toString();
            }
            return user;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, so the write order here must match readFromParcel exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.user_id);
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.access_token);
        dest.writeString(this.fullname);
        dest.writeString(this.mobile_phone);
        dest.writeString(this.organization_id);
        dest.writeString(this.organization_full_name);
        dest.writeString(this.roles);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private User(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        this.user_id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.username = in.readString();
        this.password = in.readString();
        this.access_token = in.readString();
        this.fullname = in.readString();
        this.mobile_phone = in.readString();
        this.organization_id = in.readString();
        this.organization_full_name = in.readString();
        this.roles = in.readString();
    }
}
