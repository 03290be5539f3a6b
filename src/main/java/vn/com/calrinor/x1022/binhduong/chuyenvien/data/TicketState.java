/*
 * Keeps one row per ticket id in the ticket_state table, recording a read flag as an int.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ticket_state")
public class TicketState {
    /**
     * This caller-supplied string key, not a generated id, gives each ticket at most one state
     * row.
     */
    @DatabaseField(id = true)
    private String ticket_id;

    /**
     * A primitive int, so it defaults to 0 when unset. Its values are not constrained here.
     */
    @DatabaseField
    private int is_read;

    /* Don't remove EMPTY constructor */
    TicketState() {

    }

    public TicketState(String ticket_id, int is_read) {
        this.ticket_id = ticket_id;
        this.is_read = is_read;
    }

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
