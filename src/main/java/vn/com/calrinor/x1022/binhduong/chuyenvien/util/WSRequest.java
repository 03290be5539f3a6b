package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.DataSync;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Employee;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter1022;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.SyncingTicket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRepairState;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupplyImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;

/**
 * HTTP calls to the back-end. Every call is blocking, so callers run it off the main thread. Every
 * call except login sends the user's access token as "Authorization: Bearer ...". A call returns
 * the parsed answer on a 2xx status and null on any other status or on a network error; the
 * status itself is left in responseCode.
 */
public class WSRequest {

    // LOGGING
    private static final String TAG = "WSRequest";

    /**
     * System property that holds the back-end's base address, ending with "/". Without it the
     * back-end is looked for on this device.
     */
    private static final String BASE_URL_PROPERTY = "vn.com.calrinor.x1022.binhduong.chuyenvien.api.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static final int TIMEOUT = 30000;

    /**
     * The status the back-end answers for a missing, wrong or expired access token.
     */
    public static final int HTTP_INVALID_CREDENTIAL = 401;

    /**
     * HTTP status of the last call, whatever its outcome, or -1 when no answer came back. It is
     * shared by all calls, so read it right after the call whose status is wanted.
     */
    public static int responseCode;

    /**
     * True when the last call got an HTTP answer, whatever its status; false on a network error.
     */
    public static boolean isConnected;

    public static JSONObject requestLogin(String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Wrong credentials come back as 401, so the result is null while isConnected is true.
        return toJSONObject(send("POST", "api/login", null, body.toString()));
    }

    /**
     * The server does not send the username, password or token, so they are copied into the User
     * here: they are stored with it for automatic login and later calls.
     */
    public static User requestUserInformation(String username, String password, String accessToken) {
        JSONObject userJSON = toJSONObject(send("GET", "api/me", accessToken, null));
        if (userJSON == null) {
            return null;
        }
        User user = User.fromJSON(userJSON);
        if (user != null) {
            user.setUsername(username);
            user.setPassword(password);
            user.setAccess_token(accessToken);
        }
        return user;
    }

    /**
     * A wrong current password is answered with "result" false and a "message", not with 401.
     * A null user sends no token, so the server answers 401.
     */
    public static JSONObject requestChangeUserPassword(User user, String currentPassword, String newPassword, String retypeNewPassword) {
        JSONObject body = new JSONObject();
        try {
            body.put("current_password", currentPassword);
            body.put("new_password", newPassword);
            body.put("new_password_confirmation", retypeNewPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/me/password", getAccessToken(user), body.toString()));
    }

    public static JSONObject requestSendUserPNToken(User user, String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/me/push-token", getAccessToken(user), body.toString()));
    }

    /**
     * page 0 asks for every ticket at once; per_page 0 leaves the page size to the server. A null
     * user_id means the user's own tickets, a null keyword or type list means no filter. The
     * answer's total count is put into every item, where the list screen reads it to page on.
     */
    public static ArrayList<TicketContent> requestAllTickets(User user, int page, int per_page, String user_id, String keyword, String[] ticket_type_id) {
        String path = "api/tickets?page=" + page + "&per_page=" + per_page;
        if (user_id != null) {
            path += "&user_id=" + encode(user_id);
        }
        if (keyword != null) {
            path += "&keyword=" + encode(keyword);
        }
        if (ticket_type_id != null) {
            path += "&ticket_type_id=" + encode(join(ticket_type_id));
        }
        JSONObject answer = toJSONObject(send("GET", path, getAccessToken(user), null));
        if (answer == null) {
            return null;
        }
        try {
            int total = answer.getInt("total");
            JSONArray data = answer.getJSONArray("data");
            ArrayList<TicketContent> tickets = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                TicketContent ticketContent = JsonHandler.handleTicketContent(data.getJSONObject(i), total);
                if (ticketContent != null) {
                    tickets.add(ticketContent);
                }
            }
            return tickets;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Ticket requestTicket(String ticketId, String accessToken) {
        JSONObject answer = toJSONObject(send("GET", "api/tickets/" + encode(ticketId), accessToken, null));
        if (answer == null) {
            return null;
        }
        return JsonHandler.handleTicket(answer);
    }

    /**
     * Employees of the service center that handles the ticket.
     */
    public static List<User> requestTicketEmployeeByCenter(String accessToken, String ticket_id) {
        return toList(send("GET", "api/tickets/" + encode(ticket_id) + "/employees", accessToken, null), User::fromJSON);
    }

    /**
     * Never null: the caller reads the answer without a null check, so a failed call gives an
     * empty object, which it takes as not confirmed.
     */
    public static JSONObject requestConfirmDeadline(String accessToken, String ticketId, String note, String deadline) {
        JSONObject body = new JSONObject();
        try {
            body.put("deadline", deadline);
            body.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject answer = toJSONObject(send("POST", "api/tickets/" + encode(ticketId) + "/deadline", accessToken, body.toString()));
        return answer != null ? answer : new JSONObject();
    }

    public static JSONObject requestTicketAssign(String accessToken, String ticketId, String serviceCenterId, List<String> employeeIds, String note) {
        JSONObject body = new JSONObject();
        try {
            body.put("service_center_id", serviceCenterId);
            body.put("employee_ids", new JSONArray(employeeIds));
            body.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/tickets/" + encode(ticketId) + "/assign", accessToken, body.toString()));
    }

    public static JSONObject requestTicketSendBackToCallCenter(String accessToken, String ticketId, String note) {
        JSONObject body = new JSONObject();
        try {
            body.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/tickets/" + encode(ticketId) + "/return", accessToken, body.toString()));
    }

    /**
     * Sends the picked file's bytes as the request body, read through the content URI that a
     * local resource keeps in its URL. The answer describes the stored file, with its download
     * address.
     */
    public static JSONObject requestUploadResource(MyResource myResource, String accessToken, Context context) {
        byte[] data;
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(myResource.getURL()));
            data = readBytes(in);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Nothing was sent, so no answer came back.
            responseCode = -1;
            isConnected = false;
            return null;
        }
        String type = myResource.getType() != null ? myResource.getType() : "application/octet-stream";
        String path = "api/tickets/" + myResource.getObjectId() + "/resources?name=" + encode(myResource.getTitle());
        return toJSONObject(send("POST", path, accessToken, type, data));
    }

    /**
     * Only the note is edited by the user; content and address are sent as the ticket showed
     * them.
     */
    public static JSONObject requestUpdateTicket(SyncingTicket syncingTicket, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("note", syncingTicket.getTicket_note());
            body.put("content", syncingTicket.getTicket_content());
            body.put("address", syncingTicket.getTicket_address());
            body.put("ticket_update_type", syncingTicket.getTicket_update_type());
            body.put("full_created_time", syncingTicket.getFull_created_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/tickets/" + encode(syncingTicket.getTicket_id()) + "/update", accessToken, body.toString()));
    }

    public static JSONObject requestUpdateCustomer(SyncingTicket syncingTicket, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("customer_id", syncingTicket.getCustomer_id());
            body.put("customer_last_name", syncingTicket.getCustomer_last_name());
            body.put("customer_first_name", syncingTicket.getCustomer_first_name());
            body.put("customer_address_id", syncingTicket.getCustomer_address_id());
            body.put("customer_address", syncingTicket.getCustomer_address());
            body.put("customer_ward_id", syncingTicket.getCustomer_ward_id());
            body.put("customer_district_id", syncingTicket.getCustomer_district_id());
            body.put("customer_province_id", syncingTicket.getCustomer_province_id());
            body.put("customer_phone", syncingTicket.getCustomer_phone());
            body.put("customer_mobile_phone", syncingTicket.getCustomer_mobile_phone());
            body.put("customer_email", syncingTicket.getCustomer_email());
            body.put("customer_lat", syncingTicket.getCustomer_lat());
            body.put("customer_lng", syncingTicket.getCustomer_lng());
            body.put("full_created_time", syncingTicket.getFull_created_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/tickets/" + encode(syncingTicket.getTicket_id()) + "/customer", accessToken, body.toString()));
    }

    /**
     * Sends the completion image (Base64) and closes the ticket. The answer may carry the stored
     * image's address under feedback_image.img_url.
     */
    public static JSONObject requestCompleteTicket(SyncingTicket syncingTicket, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("img_data", syncingTicket.getImg_data());
            body.put("img_note", syncingTicket.getImg_note());
            body.put("img_lat", syncingTicket.getImg_lat());
            body.put("img_lng", syncingTicket.getImg_lng());
            body.put("img_create_date", syncingTicket.getImg_create_date());
            body.put("img_type", syncingTicket.getImg_type());
            body.put("is_gps_db", syncingTicket.getIs_gps_db());
            body.put("full_created_time", syncingTicket.getFull_created_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/tickets/" + encode(syncingTicket.getTicket_id()) + "/complete", accessToken, body.toString()));
    }

    /**
     * The queued row's data is sent as it was stored; its objectId is the ticket id.
     */
    public static JSONObject updateTicketIsReadRequest(String accessToken, DataSync dataSync) {
        return toJSONObject(send("POST", "api/tickets/" + dataSync.getObjectId() + "/read", accessToken, dataSync.getData()));
    }

    /**
     * The queued row's data is sent as it was stored; its objectId is the notification id.
     */
    public static JSONObject updateIsReadRequest(String accessToken, DataSync dataSync) {
        return toJSONObject(send("POST", "api/notifications/" + dataSync.getObjectId() + "/read", accessToken, dataSync.getData()));
    }

    /**
     * The queued request is sent as it was stored. The answer's content holds the created request
     * with its server id.
     */
    public static JSONObject requestCreateTicketRequest(String accessToken, DataSync dataSync) {
        return toJSONObject(send("POST", "api/ticket-requests", accessToken, dataSync.getData()));
    }

    /**
     * The stored data already holds id_object, filled in once the parent row was synced.
     */
    public static JSONObject requestCreateTicketRequestImage(String accessToken, DataSync dataSync) {
        return toJSONObject(send("POST", "api/ticket-request-images", accessToken, dataSync.getData()));
    }

    /**
     * The stored data already holds id_feedback_request, filled in once the parent row was synced.
     */
    public static JSONObject requestCreateTicketRequestSupply(String accessToken, DataSync dataSync) {
        return toJSONObject(send("POST", "api/ticket-request-supplies", accessToken, dataSync.getData()));
    }

    /**
     * The answer's message.id_feedback_supply is the server id of the saved supply.
     */
    public static JSONObject requestSaveTicketSupply(TicketSupply ticketSupply, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("id_ticket", ticketSupply.getId_ticket());
            body.put("id_supply", ticketSupply.getId_supply());
            body.put("id_organization", ticketSupply.getId_organization());
            body.put("id_product_activation", ticketSupply.getId_product_activation());
            body.put("quantity", ticketSupply.getQuantity());
            body.put("from", ticketSupply.getFrom());
            body.put("price", ticketSupply.getPrice());
            body.put("wage", ticketSupply.getWage());
            body.put("used_date", ticketSupply.getUsed_date());
            body.put("warranty_start", ticketSupply.getWarranty_start());
            body.put("warranty_end", ticketSupply.getWarranty_end());
            body.put("is_replaced", ticketSupply.getIs_replaced());
            body.put("is_in_warranty", ticketSupply.getIs_in_warranty());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/ticket-supplies", accessToken, body.toString()));
    }

    /**
     * The answer's message.id_feedback_supply_image is the server id of the saved image.
     */
    public static JSONObject requestUploadTicketSupplyImage(Integer idFeedbackSupply, TicketSupplyImage ticketSupplyImage, String accessToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", ticketSupplyImage.getType());
            body.put("lat", ticketSupplyImage.getLat());
            body.put("lng", ticketSupplyImage.getLng());
            body.put("data", ticketSupplyImage.getData());
            body.put("created_time", ticketSupplyImage.getCreated_time());
            body.put("full_created_time", ticketSupplyImage.getFull_created_time());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/ticket-supplies/" + idFeedbackSupply + "/images", accessToken, body.toString()));
    }

    public static JSONObject requestDeleteTicketSupply(TicketSupply ticketSupply, String accessToken) {
        return toJSONObject(send("DELETE", "api/ticket-supplies/" + ticketSupply.getId_feedback_supply(), accessToken, null));
    }

    public static List<Notification> requestNotifications(User user) {
        return toList(send("GET", "api/notifications", getAccessToken(user), null), JsonHandler::handleNotification);
    }

    /**
     * Supplies of the user's organization.
     */
    public static List<Supply> requestCurrentServiceCenterSupplies(User user) {
        return toList(send("GET", "api/supplies", getAccessToken(user), null), JsonHandler::handleSupply);
    }

    /**
     * JsonHandler has no parser for repair states, so they are built here. One unreadable item
     * makes the whole result null.
     */
    public static List<TicketRepairState> requestTicketRepairState(User user) {
        JSONArray answer = toJSONArray(send("GET", "api/repair-states", getAccessToken(user), null));
        if (answer == null) {
            return null;
        }
        try {
            List<TicketRepairState> states = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject state = answer.getJSONObject(i);
                states.add(new TicketRepairState(state.getString("product_repair_state_id"), state.getString("name"),
                        state.getInt("deleted")));
            }
            return states;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Service centers the user supervises.
     */
    public static List<ServiceCenter> requestManagedServiceCenter(User user) {
        return toList(send("GET", "api/service-centers", getAccessToken(user), null), JsonHandler::handleServiceCenter);
    }

    /**
     * Only the location is changed from the app.
     */
    public static JSONObject requestUpdateServiceCenter(String accessToken, ServiceCenter serviceCenter) {
        JSONObject body = new JSONObject();
        try {
            body.put("lat", serviceCenter.getLat());
            body.put("lng", serviceCenter.getLng());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toJSONObject(send("POST", "api/service-centers/" + serviceCenter.getService_center_id() + "/location", accessToken,
                body.toString()));
    }

    /**
     * Reasons of every request type; the request screens pick theirs by type.
     */
    public static List<TicketRequestReason> requestFetchTicketRequestReasons(User user) {
        return toList(send("GET", "api/ticket-request-reasons", getAccessToken(user), null), JsonHandler::handleTicketRequestReason);
    }

    /**
     * The other employees of the user's own service center.
     */
    public static List<User> requestEmployeeByCenter(String accessToken) {
        return toList(send("GET", "api/employees", accessToken, null), User::fromJSON);
    }

    /**
     * Every service center a ticket can be assigned to. The list is an ArrayList because the
     * spinner adds its placeholder to it.
     */
    public static List<ServiceCenter1022> request1022ServiceCenters(String accessToken) {
        JSONArray answer = toJSONArray(send("GET", "api/service-centers/all", accessToken, null));
        if (answer == null) {
            return null;
        }
        try {
            List<ServiceCenter1022> serviceCenters = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject sc = answer.getJSONObject(i);
                JSONObject province = sc.optJSONObject("province");
                JSONObject district = sc.optJSONObject("district");
                JSONObject ward = sc.optJSONObject("ward");
                serviceCenters.add(new ServiceCenter1022(getText(sc, "service_center_id"), getText(sc, "code"), getText(sc, "name"),
                        getText(sc, "area"), getText(sc, "supervisor_id"), getText(sc, "address"),
                        getText(province, "province_id"), getText(province, "name"), getText(district, "district_id"),
                        getText(district, "name"), getText(ward, "ward_id"), getText(ward, "name"),
                        getText(sc, "lat"), getText(sc, "lng"), getText(sc, "phone"), getText(sc, "email"),
                        getText(sc, "organization_id"), getText(sc, "position"), getText(sc, "sc_level_id"),
                        getText(sc, "parent_id"), getText(sc, "status"), getText(sc, "created_at"),
                        getText(sc, "updated_at"), getText(sc, "deleted_at")));
            }
            return serviceCenters;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The list is an ArrayList because the spinner adds its placeholder to it.
     */
    public static List<Employee> request1022EmployeesByServiceCenter(String accessToken, String serviceCenterId) {
        JSONArray answer = toJSONArray(send("GET", "api/service-centers/" + encode(serviceCenterId) + "/employees", accessToken, null));
        if (answer == null) {
            return null;
        }
        try {
            List<Employee> employees = new ArrayList<>();
            for (int i = 0; i < answer.length(); i++) {
                JSONObject employee = answer.getJSONObject(i);
                employees.add(new Employee(getText(employee, "user_id"), getText(employee, "username"),
                        getText(employee, "fullname"), getText(employee, "service_center_id")));
            }
            return employees;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private interface Parser<T> {
        T parse(JSONObject json);
    }

    /**
     * Items that are no object, or that the parser turns down (null), are left out.
     */
    private static <T> List<T> toList(String text, Parser<T> parser) {
        JSONArray answer = toJSONArray(text);
        if (answer == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < answer.length(); i++) {
            JSONObject json = answer.optJSONObject(i);
            T item = json != null ? parser.parse(json) : null;
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private static String getAccessToken(User user) {
        return user != null ? user.getAccess_token() : null;
    }

    /**
     * Null for a missing object, a missing key or a JSON null; numbers come back as their text.
     */
    private static String getText(JSONObject object, String key) throws JSONException {
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.getString(key);
    }

    private static String join(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject toJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static JSONArray toJSONArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A JSON body, or no body when json is null.
     */
    private static String send(String method, String path, String accessToken, String json) {
        try {
            return send(method, path, accessToken, "application/json; charset=utf-8", json != null ? json.getBytes("UTF-8") : null);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets responseCode and isConnected on every call. Returns the answer's text on a 2xx status,
     * otherwise null.
     */
    private static String send(String method, String path, String accessToken, String contentType, byte[] body) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            responseCode = connection.getResponseCode();
            isConnected = true;
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? new String(readBytes(in), "UTF-8") : "";
            if (responseCode >= 200 && responseCode < 300) {
                return text;
            }
            Log.d(TAG, method + " " + path + ": " + responseCode + " " + text);
        } catch (IOException e) {
            e.printStackTrace();
            responseCode = -1;
            isConnected = false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
