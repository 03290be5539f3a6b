package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * One item of a Service, stored by ORMLite. Queries use the field names serviceDetailId and
 * ticketId as column names.
 */
@DatabaseTable(tableName = "service_detail")
public class ServiceDetail {

    /**
     * allowGeneratedIdInsert lets a caller supply id explicitly. If id is left null, the database
     * assigns one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    /**
     * ORMLite stores only the Service's id in this column. It fills Service.serviceDetails.
     */
    @DatabaseField(foreign = true)
    protected Service service;

    @DatabaseField
    private Long serviceDetailId;

    @DatabaseField
    private String ticketId;

    @DatabaseField
    private String label;

    ServiceDetail() {
        // needed by ormlite
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServiceDetailId() {
        return serviceDetailId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getLabel() {
        return label;
    }

    public void setService(Service service) {
        this.service = service;
    }

    /**
     * "id" and "label" are required. If either is missing or unconvertible, null is returned.
     * ticketId and service are left unset here, so the caller must attach them before saving.
     */
    public static ServiceDetail fromJSON(JSONObject serviceDetailJSON) {
        try {
            ServiceDetail serviceDetail = new ServiceDetail();
            serviceDetail.serviceDetailId = serviceDetailJSON.getLong("id");
            serviceDetail.label = serviceDetailJSON.getString("label");
            return serviceDetail;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
