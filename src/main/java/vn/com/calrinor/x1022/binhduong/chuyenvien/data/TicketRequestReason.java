/*
 * Maps one row of the ticket_request_reason table through ORMLite. Each reason points to a request
 * type by id, has a name, and carries flags for whether an image or a note must be supplied. It
 * also stores created and updated timestamps and a deletion flag. ORMLite reads rows through the
 * package-private no-argument constructor and then fills the annotated fields.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_request_reason")
public class TicketRequestReason {

    /**
     * These three integer codes match the Integer type of is_image_required, which allows a third,
     * optional state. The note requirement is a plain Boolean with only two states.
     */
    public static final int REQUIRED = 1;
    public static final int NOT_REQUIRED = 0;
    public static final int OPTIONAL = 2;

    /**
     * Because id = true, ORMLite does not generate this key. The caller must supply it, and it
     * identifies the row for updates and lookups.
     */
    @DatabaseField(id = true)
    private Integer id_ticket_request_reason;

    @DatabaseField
    private Integer id_ticket_request_type;

    @DatabaseField
    private String name;

    /**
     * Stored as an Integer, so it may be null when read from a row that lacks a value. Callers
     * comparing it to REQUIRED should guard against that before unboxing.
     */
    @DatabaseField
    private Integer is_image_required;

    @DatabaseField
    private Boolean is_note_required;

    @DatabaseField
    private Long created_at;

    @DatabaseField
    private Long updated_at;

    /**
     * A Boolean rather than a row removal, so deleted reasons stay in the table and readers must
     * filter on this flag themselves.
     */
    @DatabaseField
    private Boolean is_deleted;

    /* Don't remove EMPTY constructor */
    TicketRequestReason() {

    }

    public TicketRequestReason(Integer id_ticket_request_reason, Integer id_ticket_request_type, String name, Integer is_image_required, Boolean is_note_required, Long created_at, Long updated_at, Boolean is_deleted) {
        this.id_ticket_request_reason = id_ticket_request_reason;
        this.id_ticket_request_type = id_ticket_request_type;
        this.name = name;
        this.is_image_required = is_image_required;
        this.is_note_required = is_note_required;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.is_deleted = is_deleted;
    }

    public Integer getId_ticket_request_reason() {
        return id_ticket_request_reason;
    }

    public void setId_ticket_request_reason(Integer id_ticket_request_reason) {
        this.id_ticket_request_reason = id_ticket_request_reason;
    }

    public Integer getId_ticket_request_type() {
        return id_ticket_request_type;
    }

    public void setId_ticket_request_type(Integer id_ticket_request_type) {
        this.id_ticket_request_type = id_ticket_request_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIs_image_required() {
        return is_image_required;
    }

    public void setIs_image_required(Integer is_image_required) {
        this.is_image_required = is_image_required;
    }

    public Boolean getIs_note_required() {
        return is_note_required;
    }

    public void setIs_note_required(Boolean is_note_required) {
        this.is_note_required = is_note_required;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Long updated_at) {
        this.updated_at = updated_at;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }
}
