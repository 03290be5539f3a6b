/*
 * ORMLite-mapped row of the table "data_sync" that records one sync item: the target object (id
 * and class name), a text payload with its own id and class name, an action string, an intent
 * filter, a flag saying whether the object should be removed, a synced flag, and an optional
 * parent id. Only fields marked @DatabaseField are stored, and ORMLite fills them through the
 * no-argument constructor when it reads rows. The id is generated by the database on insert, so
 * the full constructor leaves it at 0.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "data_sync")
public class DataSync {
    /**
     * Only COLUMN_ID is passed to an annotation; the others work because ORMLite names a column
     * after its field by default, so "objectId" and the rest match. dataId, isSynced and parentId
     * have no constant here, and their columns take the field names.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_OBJECT_ID = "objectId";
    public static final String COLUMN_OBJECT_CLASS = "objectClass";
    public static final String COLUMN_DATA_CLASS = "dataClass";
    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_INTENT_FILTER = "intentFilter";
    public static final String COLUMN_SHOULD_REMOVE_OBJECT = "shouldRemoveObject";

    /**
     * generatedId makes the database assign this value on create; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_ID)
    private int id;

    /**
     * Integer rather than int, so the column may be null when no object id applies.
     */
    @DatabaseField
    private Integer objectId;

    @DatabaseField
    private String objectClass;

    @DatabaseField
    private Integer dataId;

    /**
     * Free text; any structure in the payload has to be encoded into this string by whoever builds
     * the row.
     */
    @DatabaseField
    private String data;

    @DatabaseField
    private String dataClass;

    @DatabaseField
    private String action;

    @DatabaseField
    private String intentFilter;

    @DatabaseField
    private boolean shouldRemoveObject;

    /**
     * Stored under the field name "isSynced"; read through isSynced() and written through
     * setSynced().
     */
    @DatabaseField
    private boolean isSynced;

    @DatabaseField
    private Integer parentId;


    protected Ticket ticket;

    /**
     * ORMLite needs a no-argument constructor to build each row it reads.
     */
    DataSync() {

    }

    /**
     * Sets every stored field except id, which stays 0 so the database can generate it.
     */
    public DataSync(Integer objectId,
                    String objectClass,
                    Integer dataId,
                    String data,
                    String dataClass,
                    String action,
                    String intentFilter,
                    boolean shouldRemoveObject,
                    boolean isSynced,
                    Integer parentId) {
        this.objectId = objectId;
        this.objectClass = objectClass;
        this.dataId = dataId;
        this.data = data;
        this.dataClass = dataClass;
        this.action = action;
        this.intentFilter = intentFilter;
        this.shouldRemoveObject = shouldRemoveObject;
        this.isSynced = isSynced;
        this.parentId = parentId;
    }

    public Integer getDataId() {
        return dataId;
    }

    public void setDataId(Integer dataId) {
        this.dataId = dataId;
    }

    /**
     * Reads the same field as getShouldRemoveObject.
     */
    public boolean isShouldRemoveObject() {
        return shouldRemoveObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getObjectId() {
        return objectId;
    }

    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    public String getDataClass() {
        return dataClass;
    }

    public void setDataClass(String dataClass) {
        this.dataClass = dataClass;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIntentFilter() {
        return intentFilter;
    }

    public void setIntentFilter(String intentFilter) {
        this.intentFilter = intentFilter;
    }

    public boolean getShouldRemoveObject() {
        return shouldRemoveObject;
    }

    public void setShouldRemoveObject(boolean shouldRemoveObject) {
        this.shouldRemoveObject = shouldRemoveObject;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }
}
