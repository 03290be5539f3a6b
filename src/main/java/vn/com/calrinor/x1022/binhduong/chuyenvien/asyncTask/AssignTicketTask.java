/*
 * Sends a ticket assignment (ticket, service center, chosen employees and a note) to the server
 * off the UI thread and hands the JSON reply back to a listener. The request runs in
 * doInBackground through WSRequest, then the AsyncTask framework calls either onPostExecute or
 * onCancelled on the UI thread, never both.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import java.util.List;

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class AssignTicketTask extends AsyncTask<Void, Void, JSONObject> {

    private final String accessToken, ticketId, note, serviceCenterId;
    /**
     * Held by reference, not copied, and read on the worker thread when the request is made.
     */
    private final List<String> employeeIds;
    private TaskListener taskListener;

    public AssignTicketTask(String token, String ticketId, String serviceCenterId, List<String> employeeIds, String content, TaskListener listener) {
        this.accessToken = token;
        this.ticketId = ticketId;
        this.note = content;
        this.serviceCenterId = serviceCenterId;
        this.employeeIds = employeeIds;
        this.taskListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return WSRequest.requestTicketAssign(accessToken, ticketId, serviceCenterId, employeeIds, note);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        if (taskListener != null) {
            taskListener.onPostExecute(jsonObject);
        }
    }

    @Override
    protected void onCancelled() {
        if (taskListener != null) {
            taskListener.onCancelled();
        }
    }

    public interface TaskListener {
        void onPostExecute(JSONObject jsonObject);

        void onCancelled();
    }
}
