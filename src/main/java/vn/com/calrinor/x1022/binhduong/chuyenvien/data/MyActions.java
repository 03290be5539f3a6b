/*
 * Holds nine flags saying which ticket actions are allowed, and converts them to and from a
 * JSONObject. toJSON and fromJSON use the same hyphenated keys, such as upload-file and
 * view-ticket, so reading toJSON output back with fromJSON restores the same flags. The no-arg
 * constructor sets every flag false, and fromJSON falls back to that all-false instance whenever
 * the JSON cannot be read in full.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActions {


    private boolean uploadFile = false;
    private boolean completeTicket = false;
    private boolean confirmTicket = false;
    private boolean assignTicket = false;
    private boolean approveTicket = false;
    private boolean rejectTicket = false;
    private boolean returnTicket = false;
    private boolean updateTicket = false;
    /**
     * Both constructors overwrite this initializer: the no-arg one sets it false and the other
     * takes the caller's value.
     */
    private boolean viewTicket = true;

    public MyActions() {

        this.uploadFile = false ;
        this.completeTicket =false;
        this.confirmTicket =false;
        this.assignTicket = false;
        this.approveTicket = false;
        this.rejectTicket = false;
        this.returnTicket = false;
        this.updateTicket =  false ;
        // A default instance therefore allows no action at all, viewing included.
        this.viewTicket =  false ;
    }

    /**
     * The argument order (upload, complete, confirm, assign, approve, reject, return, update,
     * view) differs from the getter order, and fromJSON depends on it. Because all nine arguments
     * are boolean, swapping two of them compiles fine but swaps two permissions.
     */
    public MyActions(boolean uploadFile, boolean completeTicket, boolean confirmTicket, boolean assignTicket, boolean approveTicket, boolean rejectTicket, boolean returnTicket, boolean updateTicket, boolean viewTicket) {
        this.uploadFile = uploadFile;
        this.completeTicket = completeTicket;
        this.confirmTicket = confirmTicket;
        this.assignTicket = assignTicket;
        this.approveTicket = approveTicket;
        this.rejectTicket = rejectTicket;
        this.returnTicket = returnTicket;
        this.updateTicket =  updateTicket ;
        this.viewTicket =  viewTicket ;
    }

    public boolean isUploadFile() {
        return uploadFile;
    }

    public void setUploadFile(boolean uploadFile) {
        this.uploadFile = uploadFile;
    }

    public boolean isCompleteTicket() {
        return completeTicket;
    }

    public void setCompleteTicket(boolean completeTicket) {
        this.completeTicket = completeTicket;
    }

    public boolean isAssignTicket() {
        return assignTicket;
    }

    public void setAssignTicket(boolean assignTicket) {
        this.assignTicket = assignTicket;
    }

    public boolean isApproveTicket() {
        return approveTicket;
    }

    public void setApproveTicket(boolean approveTicket) {
        this.approveTicket = approveTicket;
    }

    public boolean isRejectTicket() {
        return rejectTicket;
    }

    public void setRejectTicket(boolean rejectTicket) {
        this.rejectTicket = rejectTicket;
    }

    public boolean isReturnTicket() {
        return returnTicket;
    }

    public void setReturnTicket(boolean returnTicket) {
        this.returnTicket = returnTicket;
    }

    public boolean isConfirmTicket() {
        return confirmTicket;
    }

    public void setConfirmTicket(boolean confirmTicket) {
        this.confirmTicket = confirmTicket;
    }

    public boolean isUpdateTicket() {
        return updateTicket;
    }

    public void setUpdateTicket(boolean updateTicket) {
        this.updateTicket = updateTicket;
    }

    public boolean isViewTicket() {
        return viewTicket;
    }

    public void setViewTicket(boolean viewTicket) {
        this.viewTicket = viewTicket;
    }

    public static MyActions fromJSON(JSONObject json) {
        // Starting from the all-false default means a failed read still returns a non-null object.
        MyActions  rsl = new MyActions();
        try{
            // getBoolean throws JSONException when a key is missing or its value is not a boolean
            // or a true or false string. The catch then skips the rebuild below, so all nine flags
            // stay false, even those read before the failure. For example, JSON with upload-file
            // true but no view-ticket key gives uploadFile false.
            boolean uploadFile = json.getBoolean("upload-file") ;
            boolean completeTicket = json.getBoolean("complete-ticket") ;
            boolean confirmTicket = json.getBoolean("confirm-ticket") ;
            boolean assignTicket = json.getBoolean("assign-ticket");
            boolean approveTicket = json.getBoolean("approve-ticket");
            boolean rejectTicket = json.getBoolean("reject-ticket");
            boolean returnTicket = json.getBoolean("return-ticket");
            boolean updateTicket =  json.getBoolean("update-ticket") ;
            boolean viewTicket =  json.getBoolean("view-ticket") ;
            rsl = new MyActions(uploadFile,completeTicket,confirmTicket,assignTicket,approveTicket,rejectTicket,returnTicket,updateTicket,viewTicket);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return rsl;
    }

    /**
     * Writes all nine flags under the keys fromJSON reads. On a JSONException the stack trace is
     * logged and the object built so far is returned.
     */
    public static JSONObject toJSON(MyActions myActions) {

        JSONObject data = new JSONObject();

        try {
            data.put("upload-file",myActions.isUploadFile());
            data.put("complete-ticket",myActions.isCompleteTicket());
            data.put("confirm-ticket",myActions.isConfirmTicket());
            data.put("assign-ticket",myActions.isAssignTicket());
            data.put("approve-ticket",myActions.isApproveTicket());
            data.put("reject-ticket",myActions.isRejectTicket());
            data.put("return-ticket",myActions.isReturnTicket());
            data.put("update-ticket",myActions.isUpdateTicket());
            data.put("view-ticket",myActions.isViewTicket());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }




}
