package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of ticket_customer, the child table behind TicketContent.ticketCustomer. Rows are removed
 * by ticket_id together with their ticket.
 */
@DatabaseTable(tableName = "ticket_customer")
public class TicketCustomer {
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    private Long id;
    @DatabaseField
    private String ticket_id;
    /**
     * ORMLite stores only the TicketContent's id in this column. It fills
     * TicketContent.ticketCustomer.
     */
    @DatabaseField(foreign = true)
    protected TicketContent ticketContent;

    /**
     * Used by ORMLite, which builds instances reflectively when reading rows.
     */
    TicketCustomer() {

    }
}
