/*
 * Describes a request raised on a ticket, such as a supply request or a machine recall, as a plain
 * object that is neither stored by ORMLite nor parcelable. The short constructor fills only the
 * fields a new request needs, and toJSON turns exactly those fields into a request body whose keys
 * use feedback naming rather than ticket naming. getTicketRequestTypes pairs type constants with
 * localized labels from string resources.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.R;

public class TicketRequest {
    public static final String CLASS_NAME = "TICKET_REQUEST";
    // type request
    public static final int TYPE_NO_ACTION_ON_TICKET = 1;
    /**
     * Values for id_ticket_request_type; toJSON sends the chosen one as id_feedback_request_type.
     */
    public static final int TYPE_REQUEST_SUPPLY = 2;
    public static final int TYPE_RECALL_MACHINE = 3;

    private Integer id_ticket_request;
    private Integer id_ticket_request_type;
    private Integer id_ticket_request_reason;
    private Integer id_ticket;
    private String request_note;
    private String response_note;
    private Integer id_reject_reason;
    private Integer id_user_request;
    private Integer id_user_process;
    private Integer status;
    private Long created_at;
    private Long updated_at;
    private Boolean is_deleted;
    private String full_created_time;

    /**
     * For a new request: id, status, user ids, timestamps, response note and reject reason all
     * stay null until set.
     */
    public TicketRequest(Integer id_ticket_request_type, Integer id_ticket_request_reason, Integer id_ticket, String request_note, String full_created_time) {
        this.id_ticket_request_type = id_ticket_request_type;
        this.id_ticket_request_reason = id_ticket_request_reason;
        this.id_ticket = id_ticket;
        this.request_note = request_note;
        this.full_created_time = full_created_time;
    }

    /**
     * Fills the server-side fields but not full_created_time, which stays null; it is the only
     * field toJSON reads that this constructor leaves out.
     */
    public TicketRequest(Integer id_ticket_request, Integer id_ticket_request_type, Integer id_ticket_request_reason, Integer id_ticket, String request_note, String response_note, Integer id_reject_reason, Integer id_user_request, Integer id_user_process, Integer status, Long created_at, Long updated_at, Boolean is_deleted) {
        this.id_ticket_request = id_ticket_request;
        this.id_ticket_request_type = id_ticket_request_type;
        this.id_ticket_request_reason = id_ticket_request_reason;
        this.id_ticket = id_ticket;
        this.request_note = request_note;
        this.response_note = response_note;
        this.id_reject_reason = id_reject_reason;
        this.id_user_request = id_user_request;
        this.id_user_process = id_user_process;
        this.status = status;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.is_deleted = is_deleted;
    }

    public Integer getId_ticket_request() {
        return id_ticket_request;
    }

    public void setId_ticket_request(Integer id_ticket_request) {
        this.id_ticket_request = id_ticket_request;
    }

    public Integer getId_ticket_request_type() {
        return id_ticket_request_type;
    }

    public void setId_ticket_request_type(Integer id_ticket_request_type) {
        this.id_ticket_request_type = id_ticket_request_type;
    }

    public Integer getId_ticket_request_reason() {
        return id_ticket_request_reason;
    }

    public void setId_ticket_request_reason(Integer id_ticket_request_reason) {
        this.id_ticket_request_reason = id_ticket_request_reason;
    }

    public Integer getId_ticket() {
        return id_ticket;
    }

    public void setId_ticket(Integer id_ticket) {
        this.id_ticket = id_ticket;
    }

    public String getRequest_note() {
        return request_note;
    }

    public void setRequest_note(String request_note) {
        this.request_note = request_note;
    }

    public String getResponse_note() {
        return response_note;
    }

    public void setResponse_note(String response_note) {
        this.response_note = response_note;
    }

    public Integer getId_reject_reason() {
        return id_reject_reason;
    }

    public void setId_reject_reason(Integer id_reject_reason) {
        this.id_reject_reason = id_reject_reason;
    }

    public Integer getId_user_request() {
        return id_user_request;
    }

    public void setId_user_request(Integer id_user_request) {
        this.id_user_request = id_user_request;
    }

    public Integer getId_user_process() {
        return id_user_process;
    }

    public void setId_user_process(Integer id_user_process) {
        this.id_user_process = id_user_process;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Long updated_at) {
        this.updated_at = updated_at;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getFull_created_time() {
        return full_created_time;
    }

    public void setFull_created_time(String full_created_time) {
        this.full_created_time = full_created_time;
    }

    /**
     * Sends the five fields of the short constructor as id_feedback_request_reason,
     * id_feedback_request_type, id_feedback, full_created_date and request_note. org.json's put
     * removes a key whose value is null, so a null id or time just leaves its key out;
     * request_note is checked explicitly to the same effect. Example: reason 4, type 2, ticket 10,
     * no time and no note gives only the three id keys. On a JSONException the stack trace is
     * printed and null is returned, so callers must handle a null body.
     */
    public static String toJSON(TicketRequest request) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_feedback_request_reason", request.getId_ticket_request_reason());
            jsonObject.put("id_feedback_request_type", request.getId_ticket_request_type());
            jsonObject.put("id_feedback", request.getId_ticket());
            jsonObject.put("full_created_date", request.getFull_created_time());
            if (request.getRequest_note() != null) {
                jsonObject.put("request_note", request.getRequest_note());
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a new list of two entries in this order: supply request (2), then machine recall
     * (3); TYPE_NO_ACTION_ON_TICKET is not included. Labels come from the given context's string
     * resources, so they follow its locale.
     */
    public static List<KeyValueObject> getTicketRequestTypes(Context context) {
        List<KeyValueObject> types = new ArrayList<>();
        types.add(new KeyValueObject(TicketRequest.TYPE_REQUEST_SUPPLY, context.getString(R.string.request_supply)));
        types.add(new KeyValueObject(TicketRequest.TYPE_RECALL_MACHINE, context.getString(R.string.request_recall)));
        return types;
    }
}
