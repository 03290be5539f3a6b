/*
 * Submits a deadline confirmation with a note for one ticket through WSRequest on a background
 * thread and reports the JSON reply to a listener on the UI thread. If the task is cancelled, the
 * listener's onCancelled runs instead of onPostExecute.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class ConfirmDeadlineTask extends AsyncTask<Void, Void, JSONObject> {

    private final String accessToken, ticketId, note, deadline;
    private TaskListener taskListener;

    /**
     * The content argument becomes the note sent along with the deadline.
     */
    public ConfirmDeadlineTask(String token, String ticketId, String content, String deadline, TaskListener listener) {
        this.accessToken = token;
        this.ticketId = ticketId;
        this.note = content;
        this.deadline = deadline;
        this.taskListener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        return WSRequest.requestConfirmDeadline(accessToken, ticketId, note, deadline);
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // A null listener is allowed; the reply is then dropped.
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
