// Stands in for the app's back-end (the server util.WSRequest talks to): state in memory, loaded from data.json.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the REST API that WSRequest calls, on 127.0.0.1 only. Every call but login and file
 * downloads needs "Authorization: Bearer <token from login>", else 401. Requests are handled one
 * at a time, so the state needs no locking.
 */
public class ApiServer {
    private static final String COMPLETED = "3";
    private static final String RETURNED = "4";

    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final HttpServer server;
    private int nextId = 1000;

    /** Usage: ApiServer PORT DATA_FILE */
    public static void main(String[] args) throws Exception {
        ApiServer apiServer = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("api-server listening on http://127.0.0.1:" + apiServer.getPort() + "/");
    }

    /** Port 0 takes a free port; getPort tells which. */
    public static ApiServer start(int port, String dataFile) throws IOException, JSONException {
        return new ApiServer(port, new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
    }

    private ApiServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String[] parts = path.split("/");
            if (parts[0].equals("files")) {
                Object[] file = parts.length > 1 ? files.get(parts[1]) : null;
                if (file != null) {
                    send(ex, 200, (String) file[0], (byte[]) file[1]);
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
                return;
            }
            Map<String, String> query = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) {
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod();
            // The route is the method and the path with each number replaced by #; id is that number.
            String route = method + " " + path.replaceAll("/\\d+", "/#");
            String id = path.replaceAll("^\\D*(\\d*).*$", "$1");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JSONObject user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (route.equals("POST api/login")) {
                answer = login(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                status = answer == null ? 401 : 200;
            } else if (user == null) {
                status = 401;
                answer = null;
            } else if (route.equals("POST api/tickets/#/resources")) {
                answer = upload(ex, id, query.get("name"), body);
            } else {
                JSONObject in = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
                answer = route(ex, route, id, query, in, user);
            }
            if (answer == null && status == 200) {
                status = 404;
            }
            if (answer == null) {
                answer = new JSONObject(Collections.singletonMap("message", status == 401 ? "Unauthenticated." : "Not found."));
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject(Collections.singletonMap("message", String.valueOf(e)));
        }
        send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object route(HttpExchange ex, String route, String id, Map<String, String> query, JSONObject in, JSONObject user)
            throws JSONException, ParseException {
        JSONObject ticket = find("tickets", "content", "feedback_id", id);
        JSONObject content = ticket != null ? ticket.getJSONObject("content") : null;
        switch (route) {
            case "GET api/me":
                return publicUser(user);
            case "POST api/me/password":
                if (!user.getString("password").equals(in.optString("current_password"))) {
                    return new JSONObject().put("result", false).put("message", "Mật khẩu hiện tại không đúng");
                }
                if (in.optString("new_password").isEmpty() || !in.optString("new_password").equals(in.optString("new_password_confirmation"))) {
                    return new JSONObject().put("result", false).put("message", "Mật khẩu mới không khớp");
                }
                user.put("password", in.getString("new_password"));
                return new JSONObject().put("result", true).put("message", "Đã đổi mật khẩu");
            case "POST api/me/push-token":
                user.put("push_token", in.getString("token"));
                return success();
            case "GET api/tickets":
                return tickets(user, query);
            case "GET api/tickets/#":
                return ticket;
            case "GET api/tickets/#/employees":
                return content == null ? null : users("service_center_id", content.getString("service_center_id"), null);
            case "POST api/tickets/#/read":
                return content == null ? null : put(content, "is_read_monitor", 1);
            case "POST api/tickets/#/update":
                return content == null ? null : put(content, "note", in.optString("note"));
            case "POST api/tickets/#/customer":
                if (content == null) return null;
                content.put("customer_name", (in.optString("customer_last_name") + " " + in.optString("customer_first_name")).trim());
                content.put("customer_address", in.optString("customer_address"));
                return put(content, "customer_phone", in.optString("customer_phone"));
            case "POST api/tickets/#/complete":
                if (content == null) return null;
                JSONObject image = new JSONObject().put("img_url", saveImage(ex, in.getString("img_data")))
                        .put("img_lat", in.opt("img_lat")).put("img_lng", in.opt("img_lng")).put("img_create_date", in.opt("img_create_date"));
                ticket.put("feedback_image", image);
                close(ticket, COMPLETED);
                return success().put("feedback_image", image);
            case "POST api/tickets/#/deadline":
                if (content == null) return null;
                SimpleDateFormat given = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.US);
                given.setLenient(false);
                content.put("ticket_deadline", format(given.parse(in.getString("deadline"))));
                log(ticket, "deadline", in.optString("note"), user);
                return success();
            case "POST api/tickets/#/assign":
                JSONArray names = new JSONArray();
                JSONArray ids = in.getJSONArray("employee_ids");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject employee = find("users", null, "user_id", ids.getString(i));
                    if (employee == null) return new JSONObject().put("success", 0).put("message", "Không tìm thấy nhân viên");
                    names.put(employee.getString("fullname"));
                }
                if (content == null || ids.length() == 0) return new JSONObject().put("success", 0);
                content.put("service_center_id", in.getString("service_center_id")).put("employee_id", ids.getString(0))
                        .put("employee_name", names.toString()).put("assigned_date", format(new Date())).put("is_read_monitor", 0);
                setStatus(ticket, "2");
                log(ticket, "assign", in.optString("note"), user);
                return success();
            case "POST api/tickets/#/return":
                if (content == null) return null;
                content.put("employee_id", "").put("employee_name", "").put("service_center_id", "");
                close(ticket, RETURNED);
                log(ticket, "return", in.optString("note"), user);
                return success();
            case "POST api/ticket-requests":
                JSONObject requestTicket = find("tickets", "content", "feedback_id", in.getString("id_feedback"));
                if (requestTicket == null) return null;
                long now = System.currentTimeMillis() / 1000;
                JSONObject request = new JSONObject().put("id_feedback_request", nextId++)
                        .put("id_feedback_request_type", in.getInt("id_feedback_request_type"))
                        .put("id_feedback_request_reason", or(in, "id_feedback_request_reason"))
                        .put("id_feedback", in.getInt("id_feedback"))
                        .put("request_note", or(in, "request_note"))
                        .put("response_note", JSONObject.NULL).put("id_reject_reason", JSONObject.NULL)
                        .put("id_user_request", user.getInt("user_id")).put("id_user_process", JSONObject.NULL)
                        .put("status", 0).put("created_at", now).put("updated_at", now).put("is_deleted", 0)
                        .put("full_created_date", in.optString("full_created_date"))
                        .put("supplies", new JSONArray()).put("images", new JSONArray());
                add(requestTicket, "requests", request);
                return success().put("content", request);
            case "POST api/ticket-request-supplies":
                JSONObject parent = findRequestPart("id_feedback_request", in.optString("id_feedback_request"), false);
                if (parent == null) return null;
                JSONObject supply = new JSONObject().put("id_feedback_request_supply", nextId++)
                        .put("id_feedback_request", parent.getInt("id_feedback_request")).put("id_supply", or(in, "id_supply"))
                        .put("quantity", or(in, "quantity")).put("id_organization", or(in, "id_organization")).put("from", or(in, "from"))
                        .put("images", new JSONArray());
                parent.getJSONArray("supplies").put(supply);
                return success().put("content", supply);
            case "POST api/ticket-request-images":
                boolean ofSupply = in.getString("object_type").equals("FEEDBACK_SUPPLY_REQUEST");
                JSONObject owner = findRequestPart(ofSupply ? "id_feedback_request_supply" : "id_feedback_request", in.optString("id_object"), ofSupply);
                if (owner == null) return null;
                JSONObject requestImage = new JSONObject().put("id_feedback_request_image", nextId++)
                        .put("id_object", in.getInt("id_object")).put("object_type", in.getString("object_type"))
                        .put("img_url", saveImage(ex, in.getString("img_data"))).put("lat", in.opt("lat")).put("lng", in.opt("lng"))
                        .put("created_at", System.currentTimeMillis() / 1000).put("full_created_date", in.optString("full_created_date"));
                owner.getJSONArray("images").put(requestImage);
                return success().put("content", requestImage);
            case "GET api/ticket-request-reasons":
                return data.getJSONArray("request_reasons");
            case "POST api/ticket-supplies":
                JSONObject supplyTicket = find("tickets", "content", "feedback_id", in.getString("id_ticket"));
                if (supplyTicket == null) return null;
                in.put("id_feedback_supply", String.valueOf(nextId++)).put("images", new JSONArray());
                add(supplyTicket, "ticket_supplies", in);
                return new JSONObject().put("result", true).put("message", new JSONObject().put("id_feedback_supply", in.getString("id_feedback_supply")));
            case "POST api/ticket-supplies/#/images":
                JSONObject ticketSupply = findTicketSupply(id, false);
                if (ticketSupply == null) return null;
                in.put("id_feedback_supply_image", nextId++).put("url", saveImage(ex, in.getString("data"))).remove("data");
                ticketSupply.getJSONArray("images").put(in);
                return new JSONObject().put("result", true).put("message", new JSONObject().put("id_feedback_supply_image", in.getInt("id_feedback_supply_image")));
            case "DELETE api/ticket-supplies/#":
                return findTicketSupply(id, true) == null ? null : success();
            case "GET api/notifications":
                return filter(data.getJSONArray("notifications"), "user_id", user.getString("user_id"));
            case "POST api/notifications/#/read":
                JSONObject notification = find("notifications", null, "id_push_notification", id);
                return notification == null ? null : put(notification, "is_read", 1);
            case "GET api/supplies":
                return filter(data.getJSONArray("supplies"), "id_organization", user.getString("organization_id"));
            case "GET api/repair-states":
                return data.getJSONArray("repair_states");
            case "GET api/service-centers":
                return filter(data.getJSONArray("service_centers"), "supervisor_id", user.getString("user_id"));
            case "GET api/service-centers/all":
                return data.getJSONArray("service_centers");
            case "GET api/service-centers/#/employees":
                return users("service_center_id", id, null);
            case "POST api/service-centers/#/location":
                JSONObject serviceCenter = find("service_centers", null, "service_center_id", id);
                return serviceCenter == null ? null : put(serviceCenter.put("lat", in.getDouble("lat")), "lng", in.getDouble("lng"));
            case "GET api/employees":
                return users("service_center_id", user.getString("service_center_id"), user.getString("user_id"));
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject in) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(in.optString("username")) && user.getString("password").equals(in.optString("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return new JSONObject().put("access_token", token).put("token_type", "Bearer");
            }
        }
        return null;
    }

    /**
     * Open tickets of the user (or, for a Manager, of the employee in user_id), filtered by type
     * and keyword, one page of per_page (default: data.json's per_page) when page > 0.
     */
    private JSONObject tickets(JSONObject user, Map<String, String> query) throws JSONException {
        String owner = query.containsKey("user_id") && user.getJSONArray("roles").toString().contains("\"Manager\"")
                ? query.get("user_id") : user.getString("user_id");
        String types = "," + query.getOrDefault("ticket_type_id", "") + ",";
        String keyword = query.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject content = tickets.getJSONObject(i).getJSONObject("content");
            boolean matches = keyword.isEmpty();
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                Object value = content.get(keys.next());
                matches |= value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(keyword);
            }
            if (matches && content.getString("employee_id").equals(owner)
                    && !content.getString("status").equals(COMPLETED) && !content.getString("status").equals(RETURNED)
                    && (types.equals(",,") || types.contains("," + content.getInt("feedback_type_id") + ","))) {
                found.put(content);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "0"));
        perPage = perPage > 0 ? perPage : data.getInt("per_page");
        JSONArray shown = new JSONArray();
        for (int i = 0; i < found.length(); i++) {
            if (page <= 0 || (i >= (page - 1) * perPage && i < page * perPage)) {
                shown.put(found.get(i));
            }
        }
        return new JSONObject().put("total", found.length()).put("data", shown);
    }

    private JSONObject upload(HttpExchange ex, String ticketId, String name, byte[] body) throws JSONException {
        JSONObject ticket = find("tickets", "content", "feedback_id", ticketId);
        if (ticket == null) return null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String fileId = String.valueOf(nextId++);
        files.put(fileId, new Object[]{type, body});
        JSONObject resource = new JSONObject().put("id", Long.parseLong(fileId)).put("object_id", Long.parseLong(ticketId))
                .put("object_type", "FEEDBACK").put("name", name).put("title", name).put("type", type)
                .put("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "")
                .put("download", url(ex, fileId, name));
        if (!ticket.has("resources")) ticket.put("resources", new JSONObject());
        if (!ticket.getJSONObject("resources").has("feedback")) ticket.getJSONObject("resources").put("feedback", new JSONArray());
        ticket.getJSONObject("resources").getJSONArray("feedback").put(resource);
        return resource;
    }

    /** Stores a Base64 image (line breaks and a data: prefix allowed) and gives its address. */
    private String saveImage(HttpExchange ex, String base64) {
        String fileId = String.valueOf(nextId++);
        files.put(fileId, new Object[]{"image/jpeg", Base64.getMimeDecoder().decode(base64.replaceFirst("^data:[^,]*,", ""))});
        return url(ex, fileId, fileId + ".jpg");
    }

    private String url(HttpExchange ex, String fileId, String name) {
        try {
            return "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/" + fileId + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Completed and returned tickets leave the lists and allow nothing but viewing. */
    private void close(JSONObject ticket, String status) throws JSONException {
        setStatus(ticket, status);
        JSONObject actions = ticket.getJSONObject("actions");
        for (Iterator<String> keys = ticket.getJSONObject("actions").keys(); keys.hasNext(); ) {
            String key = keys.next();
            actions.put(key, key.equals("view-ticket"));
        }
    }

    private void setStatus(JSONObject ticket, String status) throws JSONException {
        ticket.getJSONObject("content").put("status", status);
        ticket.put("status", new JSONObject().put("label", data.getJSONObject("statuses").getString(status)));
    }

    private void log(JSONObject ticket, String action, String note, JSONObject user) throws JSONException {
        add(ticket, "history", new JSONObject().put("action", action).put("note", note).put("user_id", user.getInt("user_id"))
                .put("time", format(new Date())));
    }

    /** The request (or, with ofSupply, the request supply) whose key equals value. */
    private JSONObject findRequestPart(String key, String value, boolean ofSupply) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONArray requests = tickets.getJSONObject(i).optJSONArray("requests");
            for (int j = 0; requests != null && j < requests.length(); j++) {
                JSONObject request = requests.getJSONObject(j);
                JSONArray candidates = ofSupply ? request.getJSONArray("supplies") : new JSONArray().put(request);
                JSONObject found = first(candidates, key, value, false);
                if (found != null) return found;
            }
        }
        return null;
    }

    private JSONObject findTicketSupply(String id, boolean remove) throws JSONException {
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            JSONArray supplies = tickets.getJSONObject(i).optJSONArray("ticket_supplies");
            JSONObject found = supplies == null ? null : first(supplies, "id_feedback_supply", id, remove);
            if (found != null) return found;
        }
        return null;
    }

    /** The item of data[list] (or of its inner object) whose key's text equals value. */
    private JSONObject find(String list, String inner, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ((inner == null ? item : item.getJSONObject(inner)).optString(key).equals(value)) return item;
        }
        return null;
    }

    private static JSONObject first(JSONArray items, String key, String value, boolean remove) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return remove ? (JSONObject) items.remove(i) : items.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray filter(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) found.put(items.get(i));
        }
        return found;
    }

    /** Users whose key equals value, without the one whose id is except, and without passwords. */
    private JSONArray users(String key, String value, String except) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray users = filter(data.getJSONArray("users"), key, value);
        for (int i = 0; i < users.length(); i++) {
            if (!users.getJSONObject(i).getString("user_id").equals(except)) found.put(publicUser(users.getJSONObject(i)));
        }
        return found;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private static void add(JSONObject owner, String key, JSONObject item) throws JSONException {
        if (!owner.has(key)) owner.put(key, new JSONArray());
        owner.getJSONArray(key).put(item);
    }

    /** The value, or JSON null when the key is missing. */
    private static Object or(JSONObject in, String key) {
        return in.has(key) ? in.opt(key) : JSONObject.NULL;
    }

    private static JSONObject put(JSONObject target, String key, Object value) throws JSONException {
        target.put(key, value);
        return success();
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
