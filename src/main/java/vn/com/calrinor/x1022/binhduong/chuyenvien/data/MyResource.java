package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * A file attached to a ticket, stored by ORMLite. Queries use the field names resourceId,
 * objectId, objectType and isLocal as column names, so those fields must keep their names. A row
 * with isLocal true is a picked file that still has to be uploaded.
 */
@DatabaseTable(tableName = "my_resource")
public class MyResource {

    /**
     * Values for objectType: attachments of the staff and of the customer.
     */
    public static final String TYPE_FEEDBACK = "FEEDBACK";
    public static final String TYPE_FEEDBACK_CUSTOMER = "FEEDBACK_CUSTOMER";

    /**
     * Local primary key. resourceId is the server's id and stays null until the upload succeeds.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer myResourceId;

    @DatabaseField
    private Long resourceId;

    /**
     * The ticket id the resource belongs to.
     */
    @DatabaseField
    private Long objectId;

    @DatabaseField
    private String objectType;

    @DatabaseField
    private String name;

    @DatabaseField
    private String title;

    @DatabaseField
    private Long size;

    /**
     * The content:// URI of the picked file while local, the download URL after upload.
     */
    @DatabaseField
    private String URL;

    @DatabaseField
    private String type;

    @DatabaseField
    private String extension;

    @DatabaseField
    private String thumbnail;

    @DatabaseField
    private String medium;

    @DatabaseField
    private String large;

    @DatabaseField
    private boolean isLocal;

    /**
     * ORMLite stores only the TicketContent's id in this column. A loaded row gets a TicketContent
     * with just its id filled unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    // ORMLite needs a no-arg constructor
    MyResource() {
    }

    /**
     * myResourceId is left null so the database generates it on insert.
     */
    public MyResource(Long objectId, String objectType, String title, Long size, String URL, String type, boolean isLocal) {
        this.objectId = objectId;
        this.objectType = objectType;
        this.title = title;
        this.size = size;
        this.URL = URL;
        this.type = type;
        this.isLocal = isLocal;
    }

    public Integer getMyResourceId() {
        return myResourceId;
    }

    public void setMyResourceId(Integer myResourceId) {
        this.myResourceId = myResourceId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public Long getObjectId() {
        return objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    /**
     * "id", "object_id", "object_type", "name", "title", "type", "extension" and "download" are
     * required; if any is missing, null is returned. "sizes" and its entries are optional. The
     * resource comes from the server, so it is not local.
     */
    public static MyResource fromJSON(JSONObject resourceJSON) {
        try {
            MyResource resource = new MyResource();
            resource.resourceId = resourceJSON.getLong("id");
            resource.objectId = resourceJSON.getLong("object_id");
            resource.objectType = resourceJSON.getString("object_type");
            resource.name = resourceJSON.getString("name");
            resource.title = resourceJSON.getString("title");
            resource.type = resourceJSON.getString("type");
            resource.extension = resourceJSON.getString("extension");
            resource.URL = resourceJSON.getString("download");
            if (resourceJSON.has("sizes")) {
                JSONObject sizes = resourceJSON.getJSONObject("sizes");
                if (sizes.has("thumbnail")) {
                    resource.thumbnail = sizes.getString("thumbnail");
                }
                if (sizes.has("medium")) {
                    resource.medium = sizes.getString("medium");
                }
                if (sizes.has("large")) {
                    resource.large = sizes.getString("large");
                }
            }
            resource.isLocal = false;
            return resource;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public void setTicketContent(TicketContent ticketContent) {
        this.ticketContent = ticketContent;
    }
}
