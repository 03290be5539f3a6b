package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

/**
 * A service center as the 1022 service lists it for ticket assignment. Unlike ServiceCenter it
 * has a String id, no ORMLite table mapping and is not Parcelable. An id of "-1" marks the
 * spinner's placeholder.
 */
public class ServiceCenter1022 {
    private String serviceCenterId;
    private String code;
    private String name;
    private String area;
    private String supervisorId;
    private String address;
    private String provinceId;
    private String provinceName;
    private String districtId;
    private String districtName;
    private String wardId;
    private String wardName;
    private String lat;
    private String lng;
    private String phone;
    private String email;
    private String organizationId;
    private String position;
    private String scLevelId;
    private String parentId;
    private String status;
    private String createdAt;
    private String updatedAt;
    private String deletedAt;

    /**
     * Every parameter is a reference type, so the placeholder can pass null for all but id and
     * name.
     */
    public ServiceCenter1022(String serviceCenterId, String code, String name, String area, String supervisorId, String address, String provinceId, String provinceName, String districtId, String districtName, String wardId, String wardName, String lat, String lng, String phone, String email, String organizationId, String position, String scLevelId, String parentId, String status, String createdAt, String updatedAt, String deletedAt) {
        this.serviceCenterId = serviceCenterId;
        this.code = code;
        this.name = name;
        this.area = area;
        this.supervisorId = supervisorId;
        this.address = address;
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.districtId = districtId;
        this.districtName = districtName;
        this.wardId = wardId;
        this.wardName = wardName;
        this.lat = lat;
        this.lng = lng;
        this.phone = phone;
        this.email = email;
        this.organizationId = organizationId;
        this.position = position;
        this.scLevelId = scLevelId;
        this.parentId = parentId;
        this.status = status;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.deletedAt = deletedAt;
    }

    public String getServiceCenterId() {
        return serviceCenterId;
    }

    public String getName() {
        return name;
    }
}
