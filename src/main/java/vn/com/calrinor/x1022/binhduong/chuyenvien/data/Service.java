/*
 * Maps a service row in the service table, linked to its TicketContent through a foreign column.
 * fromJSON builds a Service from a server object with id, code, label and an optional items array
 * of ServiceDetail. Details read from JSON go into the plain list, while details loaded from the
 * database arrive in the eager foreign collection, so which one is filled depends on where the
 * object came from.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "service")
public class Service {
    /**
     * Used below as the column name of the serviceDetails collection.
     */
    public static final String FIELD_NAME_SERVICE_DETAILS = "servicesDetails";

    /**
     * The database generates this local id; allowGeneratedIdInsert lets a row be inserted with an
     * id already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    /**
     * Stored as the TicketContent's id column, so after a query only that id is filled unless the
     * object is refreshed.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * Holds the server's id from the JSON key id, separate from the local id.
     */
    @DatabaseField
    private Long serviceId;

    /**
     * fromJSON does not set this; only the setter does.
     */
    @DatabaseField
    private String ticketId;

    @DatabaseField
    private String code;

    @DatabaseField
    private String label;

    /**
     * Has no DatabaseField annotation, so ORMLite does not store it; a Service loaded from the
     * database has it null until set.
     */
    public List<ServiceDetail> serviceDetailList;

    /**
     * eager = true loads all details together with the service when it is queried.
     */
    @ForeignCollectionField(columnName = FIELD_NAME_SERVICE_DETAILS, eager = true)
    private ForeignCollection<ServiceDetail> serviceDetails;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    Service() {
        // needed by ormlite
    }

    public Service(Long serviceId, String code, String label) {
        this.serviceId = serviceId;
        this.code = code;
        this.label = label;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TicketContent getTicketContent() {
        return ticketContent;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }

    public List<ServiceDetail> getServiceDetailList() {
        return serviceDetailList;
    }

    public void setServiceDetailList(List<ServiceDetail> serviceDetailList) {
        this.serviceDetailList = serviceDetailList;
    }

    public ForeignCollection<ServiceDetail> getServiceDetails() {
        return serviceDetails;
    }

    public void setServiceDetails(ForeignCollection<ServiceDetail> serviceDetails) {
        this.serviceDetails = serviceDetails;
    }

    /**
     * Any missing or mistyped id, code or label makes getLong or getString throw, and the catch
     * below turns that into a null return, never a partial Service.
     */
    public static Service fromJSON(JSONObject serviceJSON) {
        try {
            Long serviceId = serviceJSON.getLong("id");
            String code = serviceJSON.getString("code");
            String label = serviceJSON.getString("label");

            List<ServiceDetail> serviceDetailList = new ArrayList<>();

            //Có 1 số trường hợp ko có items hoặc items rỗng không chứa gì cả
            if (serviceJSON.has("items") && !serviceJSON.isNull("items")) {
                JSONArray items = serviceJSON.getJSONArray("items");
                if (items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        // An element that is not an object throws here and drops the whole
                        // service, not just that item.
                        JSONObject serviceDetailJSON = items.getJSONObject(i);
                        ServiceDetail serviceDetail = ServiceDetail.fromJSON(serviceDetailJSON);
                        // Items that ServiceDetail.fromJSON turns into null are skipped, so the
                        // list holds only built details and may be empty.
                        if (serviceDetail != null) {
                            serviceDetailList.add(serviceDetail);
                        }
                    }
                }
            }

            Service service = new Service(serviceId, code, label);
            service.setServiceDetailList(serviceDetailList);

            return service;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
