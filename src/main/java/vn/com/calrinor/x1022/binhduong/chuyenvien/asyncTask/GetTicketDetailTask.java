/*
 * Loads one ticket's details through WSRequest off the UI thread and passes the resulting Ticket
 * to a listener. If the task is cancelled, the listener gets onCancelled instead.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class GetTicketDetailTask extends AsyncTask<Void, Void, Ticket> {

    private final String accessToken, ticketId;
    private TaskListener taskListener;

    public GetTicketDetailTask(String token, String ticketId, TaskListener listener) {
        this.accessToken = token;
        this.ticketId = ticketId;
        this.taskListener = listener;
    }

    @Override
    protected Ticket doInBackground(Void... voids) {
        // WSRequest.requestTicket takes the ticket id before the token, the reverse of this
        // constructor's order.
        return WSRequest.requestTicket(ticketId, accessToken);
    }

    @Override
    protected void onPostExecute(Ticket ticket) {
        // The listener may be null; the ticket is then dropped.
        if (taskListener != null) {
            taskListener.onPostExecute(ticket);
        }
    }

    @Override
    protected void onCancelled() {
        if (taskListener != null) {
            taskListener.onCancelled();
        }
    }

    public interface TaskListener {
        void onPostExecute(Ticket ticket);

        void onCancelled();
    }
}
