/*
 * Fetches the list of service centers with the given access token on a background thread and
 * delivers it to a listener on the UI thread. Only one of the listener's two callbacks fires for a
 * run: onPostExecute on completion, or onCancelled after cancel.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter1022;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class FetchServiceCentersTask extends AsyncTask<Void, Void, List<ServiceCenter1022>> {

    private final String accessToken;
    private TaskListener taskListener;

    public FetchServiceCentersTask(String token, TaskListener listener) {
        this.accessToken = token;
        this.taskListener = listener;
    }

    @Override
    protected List<ServiceCenter1022> doInBackground(Void... voids) {
        return WSRequest.request1022ServiceCenters(accessToken);
    }

    @Override
    protected void onPostExecute(List<ServiceCenter1022> serviceCenter1022s) {
        // With no listener set, the fetched list is discarded.
        if (taskListener != null) {
            taskListener.onPostExecute(serviceCenter1022s);
        }
    }

    @Override
    protected void onCancelled() {
        if (taskListener != null) {
            taskListener.onCancelled();
        }
    }

    public interface TaskListener {
        void onPostExecute(List<ServiceCenter1022> serviceCenter1022s);

        void onCancelled();
    }
}
