/*
 * Returns a ticket to the call center with a note, making the request through WSRequest on a
 * background thread and reporting the JSON reply to a listener on the UI thread. Cancelling the
 * task routes to the listener's onCancelled and skips onPostExecute.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class SendBackToCallCenterTask extends AsyncTask<Void, Void, JSONObject> {

    private final String accessToken, ticketId, note;
    private TaskListener taskListener;

    /**
     * The content argument is stored as the note sent with the request.
     */
    public SendBackToCallCenterTask(String token, String ticketId, String content, TaskListener listener) {
        this.accessToken = token;
        this.ticketId = ticketId;
        this.note = content;
        this.taskListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return WSRequest.requestTicketSendBackToCallCenter(accessToken, ticketId, note);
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
