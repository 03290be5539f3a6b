/*
 * Loads the employees of one service center in the background through WSRequest. It passes the
 * list to a listener on the UI thread, or calls the listener's onCancelled if the task is
 * cancelled first.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.asyncTask;

import android.os.AsyncTask;

import java.util.List;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Employee;
import vn.com.calrinor.x1022.binhduong.chuyenvien.util.WSRequest;

public class FetchEmployeesByServiceCenterTask extends AsyncTask<Void, Void, List<Employee>> {

    private final String accessToken, serviceCenterId;
    private TaskListener taskListener;

    public FetchEmployeesByServiceCenterTask(String token, String serviceCenterId, TaskListener listener) {
        this.accessToken = token;
        this.serviceCenterId = serviceCenterId;
        this.taskListener = listener;
    }

    @Override
    protected List<Employee> doInBackground(Void... voids) {
        // Runs on the AsyncTask worker thread, so it must not touch views; whatever it returns is
        // handed unchanged to onPostExecute.
        return WSRequest.request1022EmployeesByServiceCenter(accessToken, serviceCenterId);
    }

    @Override
    protected void onPostExecute(List<Employee> employees) {
        if (taskListener != null) {
            taskListener.onPostExecute(employees);
        }
    }

    @Override
    protected void onCancelled() {
        if (taskListener != null) {
            taskListener.onCancelled();
        }
    }

    public interface TaskListener {
        void onPostExecute(List<Employee> employees);

        void onCancelled();
    }
}
