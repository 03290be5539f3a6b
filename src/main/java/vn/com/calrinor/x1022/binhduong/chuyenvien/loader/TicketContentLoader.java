/*
 * Loads one page of tickets from the web service, filtered by user id, keyword and ticket type
 * ids, then passes the ids of the returned tickets to AppUtil.removeUnassignedTicketImage along
 * with the loader's context. All filters are fixed at construction, so another page or filter
 * needs a new loader.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.AppUtil;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

/**
 * lấy danh sách phiếu
 */

public class TicketContentLoader extends AsyncTaskLoader<List<TicketContent>> {

    private int page;
    private User user;
    private int per_page;
    private String user_id;
    private String keyword;
    private String[] ticket_type_id;

    /**
     * The ticket type array is stored by reference, so edits the caller makes to it before the
     * load runs change what the request sends.
     */
    public TicketContentLoader(Context context, int page, int per_page, User user, String user_id, String keyword, String[] ticket_type_id) {
        super(context);
        this.page = page;
        this.user = user;
        this.per_page = per_page;
        this.user_id = user_id;
        this.keyword = keyword;
        this.ticket_type_id = ticket_type_id;
    }

    @Override
    public List<TicketContent> loadInBackground() {
        ArrayList<TicketContent> list = WSRequest.requestAllTickets(user, page, per_page, user_id, keyword, ticket_type_id);
        // A null result skips the image step and is returned as null.
        if (list != null) {
            List<String> ticketIdList = new ArrayList<>();
            for (TicketContent content : list) {
                // Null entries are skipped, so the id list can be shorter than the ticket list; 10
                // tickets with 2 nulls give 8 ids.
                if (content != null) {
                    ticketIdList.add(content.getTicket_id());
                }
            }
            // Runs on the worker thread before the list is returned, so it completes before the
            // callbacks see the data.
            AppUtil.removeUnassignedTicketImage(ticketIdList, getContext(), false);
        }
        return list;
    }
}
