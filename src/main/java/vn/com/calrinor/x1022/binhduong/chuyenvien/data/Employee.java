package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

/**
 * A person a ticket can be assigned to, as the 1022 service lists them by service center. It has
 * no ORMLite table mapping and is not Parcelable. A userId of "-1" marks the adapters' placeholder.
 */
public class Employee {
    private String userId;
    private String username;
    private String fullname;
    private String serviceCenterId;

    public Employee(String userId, String username, String fullname, String serviceCenterId) {
        this.userId = userId;
        this.username = username;
        this.fullname = fullname;
        this.serviceCenterId = serviceCenterId;
    }

    public String getUserId() {
        return userId;
    }

    public String getFullname() {
        return fullname;
    }
}
