/*
 * Stores a repair state lookup entry, keyed by its own id string, in the ticket_repair_state table
 * through ORMLite; it has no relations and is not parcelable.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_repair_state")
public class TicketRepairState {
    /**
     * id = true makes this the primary key supplied by the caller rather than generated, so
     * creating two states with the same id fails on that key.
     */
    @DatabaseField(id = true)
    private String product_repair_state_id;
    @DatabaseField
    private String name;
    /**
     * Kept as an int flag, not a boolean; this class only stores and returns it and filters
     * nothing by it.
     */
    @DatabaseField
    private int deleted;

    TicketRepairState() {
        // ORMLite needs a no-arg constructor
    }

    public TicketRepairState(String product_repair_state_id, String name, int deleted) {
        this.product_repair_state_id = product_repair_state_id;
        this.name = name;
        this.deleted = deleted;
    }

    public String getProduct_repair_state_id() {
        return product_repair_state_id;
    }

    public void setProduct_repair_state_id(String product_repair_state_id) {
        this.product_repair_state_id = product_repair_state_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "TicketRepairState{" +
                "product_repair_state_id='" + product_repair_state_id + '\'' +
                ", name='" + name + '\'' +
                ", deleted=" + deleted +
                '}';
    }
}
