/*
 * Turns server JSON objects into the app's data objects: tickets, ticket content, notifications,
 * supplies, service centers, and ticket requests with their reasons, supplies and images. Each
 * handle method reads keys with org.json getters inside a try block, and a missing required key or
 * a wrong type lands in a catch that prints the stack trace and returns null, so callers must
 * null-check every result. handleTicket builds on handleTicketContent and on the fromJSON
 * factories of MyResource and Service. The getInt, getDouble and getLong helpers convert loosely
 * typed values, turning null, the JSON null marker and empty strings into null instead of failing.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.InWarrantyTicketSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.MyResource;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.RequestSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Service;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketError;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketSupply;

/**
 * Has no fields, so its static methods share no state and can be called in any order.
 */
public class JsonHandler {
    /**
     * Returns null unless a non-null content object parses; otherwise it wraps the parsed content
     * with the feedback, customer feedback and service lists into a Ticket. Any exception along
     * the way, such as a JSON null stored under resources or services, is caught and also yields
     * null.
     */
    static Ticket handleTicket(JSONObject rTicket) {
        Ticket ticket = null;
        try {

            TicketContent content = null;
            // Checking has alone is not enough, because a key present with JSON null would make
            // getJSONObject throw; with isNull also checked, such a ticket just keeps content null
            // and the method returns null below.
            if (rTicket.has("content") && !rTicket.isNull("content")) {
                // The count argument is fixed at 0 here, and handleTicketContent only forwards it
                // into TicketContent.
                content = handleTicketContent(rTicket.getJSONObject("content"), 0);
                if (rTicket.has("actions"))
                    content.setActions(rTicket.getJSONObject("actions").toString());
                // Only the label of the status object is kept; a status without a label leaves the
                // content's label as handleTicketContent built it.
                if (rTicket.has("status")) {
                    JSONObject jStatus = rTicket.getJSONObject("status");
                    if (jStatus.has("label"))
                        content.setStatus_label(jStatus.getString("label"));
                }
            }
            List<TicketError> errors = new ArrayList<>();
            List<TicketImage> images = new ArrayList<>();
            List<InWarrantyTicketSupply> inWarrantySupplies = new ArrayList<>();
            List<TicketSupply> ticketSupplies = new ArrayList<>();
            List<MyResource> feedbackResources = new ArrayList<>();
            List<MyResource> feedbackCustomerResources = new ArrayList<>();
            // When present, resources must be an object, and feedback and feedback_customer are
            // each optional arrays inside it.
            if(rTicket.has("resources")){
                JSONObject resources = rTicket.getJSONObject("resources");
                if (resources.has("feedback")){
                    JSONArray feedbacks = resources.getJSONArray("feedback");
                    for (int i = 0; i < feedbacks.length(); i++){
                        JSONObject feedback = feedbacks.getJSONObject(i);
                        MyResource resource =  MyResource.fromJSON(feedback);
                        // fromJSON may return null for an entry; such entries are dropped, so
                        // three feedback entries with one rejected give a list of two.
                        if(resource != null) {
                            feedbackResources.add(resource);
                        }
                    }
                }
                if (resources.has("feedback_customer")) {
                    JSONArray resourcesJ = resources.getJSONArray("feedback_customer");
                    for (int i = 0; i < resourcesJ.length(); i++){
                        JSONObject feedback = resourcesJ.getJSONObject(i);
                        MyResource resource =  MyResource.fromJSON(feedback);
                        // Customer feedback entries follow the same rule and skip null results.
                        if(resource != null) {
                            feedbackCustomerResources.add(resource);
                        }
                    }
                }
            }
            List<Service> services = new ArrayList<>();
            if(rTicket.has("services")){
                JSONArray servicesJ = rTicket.getJSONArray("services");
                for (int i = 0; i < servicesJ.length(); i++){
                    JSONObject serviceJ = servicesJ.getJSONObject(i);
                    Service service = Service.fromJSON(serviceJ);
                    // Services also drop null results, so the list holds only parsed services.
                    if(service != null){
                        services.add(service);
                    }
                }
            }
            if(content != null) {
                // The Ticket is built only when content parsed; the four null arguments and the
                // empty string are fixed, and each list is handed over as a new ArrayList copy.
                ticket = new Ticket(content, null, null, null, null, new ArrayList<>(images), new ArrayList<>(errors), "", new ArrayList<>(inWarrantySupplies), new ArrayList<>(ticketSupplies),
                        new ArrayList<>(feedbackResources), new ArrayList<>(feedbackCustomerResources), new ArrayList<>(services));
            }
        } catch (Exception e) {
            // The error is only printed, so the caller sees it as a null return.
            e.printStackTrace();
        }

        return ticket;
    }

    /**
     * Parses the flat ticket fields. All keys read with getString or getInt are required, and one
     * missing key makes the whole result null. Only customer_company_name, is_read_monitor,
     * ticket_deadline and feedbackType may be absent. totalCount is passed through unchanged.
     */
    public static TicketContent handleTicketContent(JSONObject rContent, int totalCount) {
        TicketContent ticketContent = null;

        try {
            // getString throws on a missing key, and the catch below turns the whole parse into
            // null, so one absent field loses the entire content.
            String feedback_id = rContent.getString("feedback_id");
            String content = rContent.getString("content");
            String create_date = rContent.getString("create_date");
            String assigned_date = rContent.getString("assigned_date");
            String status = rContent.getString("status");
            String user_id = rContent.getString("user_id");
            String service_center_id = rContent.getString("service_center_id");
            String supervisor_id = rContent.getString("supervisor_id");
            String customer_name = rContent.getString("customer_name");
            String customer_phone = rContent.getString("customer_phone");
            String customer_address = rContent.getString("customer_address");
            String customer_province = rContent.getString("customer_province");
            String customer_district = rContent.getString("customer_district");
            String customer_ward = rContent.getString("customer_ward");
            String customer_type = rContent.getString("customer_type");
            // Optional, so it stays null when the key is absent.
            String customer_company_name = null;
                if (rContent.has("customer_company_name")) {
                customer_company_name = rContent.getString("customer_company_name");
            }

            String location_name = rContent.getString("location_name");
            String location_address = rContent.getString("location_address");
            String location_province = rContent.getString("location_province");
            String location_district = rContent.getString("location_district");
            String location_ward = rContent.getString("location_ward");
            // get throws when the key is missing, but a present null or empty value becomes a null
            // Double through getDouble; for example "10.5" gives 10.5 and "" gives null.
            Double location_lat = getDouble(rContent.get("location_lat"));
            Double location_lng = getDouble(rContent.get("location_lng"));

            // Defaults to 0 when the key is absent.
            int is_read_monitor = 0;
            if (rContent.has("is_read_monitor")) {
                is_read_monitor = rContent.getInt("is_read_monitor");
            }

            String level = rContent.getString("level");
            String employee_name = rContent.getString("employee_name");
            String parent_id = rContent.getString("parent_id");
            String employee_id = rContent.getString("employee_id");
            String ticket_deadline = null;
            if (rContent.has("ticket_deadline")) {
                ticket_deadline = rContent.getString("ticket_deadline");
            }
            String note = rContent.getString("note");
            // Required even when feedbackType is present, where the nested id then overwrites it.
            int feedback_type_id = rContent.getInt("feedback_type_id");
            // Fallback colors and an empty type name, used when the payload has no feedbackType
            // object.
            String background_color = "#000000";
            String text_color = "#FFFFFF";
            String feedback_type_name = "";

            // When present, feedbackType must hold all four keys, or the parse fails and the
            // method returns null.
            if (rContent.has("feedbackType")) {
                JSONObject feedbackType = rContent.getJSONObject("feedbackType");
                feedback_type_id = feedbackType.getInt("feedback_type_id");
                feedback_type_name = feedbackType.getString("feedback_type_name");
                background_color = feedbackType.getString("background_color");
                text_color = feedbackType.getString("text_color");
            }

            // The literal 0 and false arguments are fixed here, not read from the JSON.
            ticketContent = new TicketContent(feedback_id, content, note, create_date, assigned_date, status, user_id, service_center_id,
                    supervisor_id, feedback_type_id, ticket_deadline, customer_name, customer_phone, customer_address, customer_province, customer_district,
                    customer_ward, customer_type, customer_company_name, location_name, location_address, location_province, location_district, location_ward,
                    location_lat, location_lng, is_read_monitor, 0, totalCount, false, employee_id, feedback_type_name, background_color,
                    text_color, level, employee_name, parent_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ticketContent;
    }

    /**
     * Parses a push notification: id, title, message, created_by, datetime and is_read are
     * required, while object_id, object_type and allow_interaction are optional with defaults of
     * null, null and false.
     */
    public static Notification handleNotification(JSONObject jNotification) {
        Notification notify = null;
        try{
            // Writes the raw payload to standard output on every call.
            System.out.println(jNotification);
            int id = jNotification.getInt("id_push_notification");
            String title = jNotification.getString("title");
            String message = jNotification.getString("message");
            String created_by = jNotification.getString("created_by");
            String datetime = jNotification.getString("datetime");
            int is_read = jNotification.getInt("is_read");
            String object_id = null;
            if(jNotification.has("object_id")){
                object_id = jNotification.getString("object_id");
            }
            String object_type = null;
            if(jNotification.has("object_type")){
                object_type = jNotification.getString("object_type");
            }
            Boolean allowInteract = false;
            if(jNotification.has("allow_interaction")){
                // The integer flag goes through DataHandler.integerToBooleanHandler; when the key
                // is absent allowInteract stays false.
                allowInteract = DataHandler.integerToBooleanHandler(jNotification.getInt("allow_interaction"));
            }
            // The two literal 0 arguments are fixed by this parser, not read from the JSON.
            notify = new Notification(id, title, message, 0, created_by, datetime, is_read, 0, object_id, object_type, allowInteract);
        } catch (Exception e){
            e.printStackTrace();
        }
        return notify;
    }
    /**
     * Parses a supply entry; only id_supply and id_organization are strictly required at the top
     * level.
     */
    public static Supply handleSupply(JSONObject jSupply){
        Supply supply = null;
        try{
            Integer id_supply =  jSupply.getInt("id_supply");
            Integer id_organization =  jSupply.getInt("id_organization");
            // isNull is true both for an absent key and a JSON null, so a missing price, wage or
            // warranty becomes 0; for example {"price": null} gives 0.0 and {"price": 12.5} gives
            // 12.5.
            Double price =  jSupply.isNull("price") ? 0 : jSupply.getDouble("price");
            Double wage =  jSupply.isNull("wage") ? 0 : jSupply.getDouble("wage");
            Integer warranty =  jSupply.isNull("warranty") ? 0:  jSupply.getInt("warranty");

            String name = "";
            String origin = "";
            String unit ="";
            String description="";
            // The nested supply object is optional, but when present all four of its string keys
            // are required; without it name, origin, unit and description stay empty strings.
            if(jSupply.has("supply") && !jSupply.isNull("supply")) {
                JSONObject jSupp = jSupply.getJSONObject("supply");
                name = jSupp.getString("name");
                origin = jSupp.getString("origin");
                unit = jSupp.getString("unit");
                description = jSupp.getString("description");
            }


            String organizationName = "";
            // A missing or null organization leaves the organization name empty.
            if(jSupply.has("organization") && !jSupply.isNull("organization")){
                JSONObject organization = jSupply.getJSONObject("organization");
                organizationName = organization.getString("organization_name");
            }

            supply = new Supply(id_supply, name, id_organization, organizationName, warranty, origin, unit, price, wage, description);

        } catch (Exception e){
            e.printStackTrace();
        }
        return supply;
    }
    /**
     * Parses a service center: the id, code, name, area, supervisor, address, phone and email are
     * required, while location parts and the trailing numeric fields fall back to null or 0.
     */
    public static ServiceCenter handleServiceCenter(JSONObject jSC){
        ServiceCenter sc = null;
        try{
            int id =  jSC.getInt("service_center_id");
            String code = jSC.getString("code");
            String name = jSC.getString("name");
            String area = jSC.getString("area");
            Integer supervisor_id = jSC.getInt("supervisor_id");
            String address = jSC.getString("address");
            Integer province_id = null;
            String provinceName = null;
            // isNull also covers an absent key, so a missing province leaves both its id and name
            // null; district and ward below follow the same rule.
            if(!jSC.isNull("province")) {
                JSONObject jProvince = jSC.getJSONObject("province");
                province_id = jProvince.getInt("province_id");
                provinceName = jProvince.getString("name");
            }

            Integer district_id = null;
            String districtName = null;
            if(!jSC.isNull("district")) {
                JSONObject jDistrict = jSC.getJSONObject("district");
                district_id = jDistrict.getInt("district_id");
                districtName = jDistrict.getString("name");
            }

            Integer ward_id = null;
            String wardName = null;
            if(!jSC.isNull("ward")) {
                JSONObject jWard = jSC.getJSONObject("ward");
                ward_id = jWard.getInt("ward_id");
                wardName = jWard.getString("name");
            }

            // Coordinates default to 0 when null, absent or an empty string, and because isNull
            // runs first, getString is never called on a missing key.
            Double lat =  jSC.isNull("lat") || jSC.getString("lat").isEmpty() ? 0 : jSC.getDouble("lat");
            Double lng =  jSC.isNull("lng") || jSC.getString("lng").isEmpty() ? 0 : jSC.getDouble("lng");
            String phone = jSC.getString("phone");
            String email = jSC.getString("email");
            // Each of these four optional integers becomes 0 when its key is absent or null.
            Integer org_id = jSC.isNull("organization_id") ? 0 : jSC.getInt("organization_id");
            Integer position = jSC.isNull("position") ? 0 : jSC.getInt("position");
            Integer sc_level = jSC.isNull("sc_level_id") ? 0 : jSC.getInt("sc_level_id");
            Integer parent_id= jSC.isNull("parent_id") ? 0 : jSC.getInt("parent_id");

            sc = new ServiceCenter(id, code, name, area, supervisor_id, address, province_id, provinceName, district_id, districtName, ward_id, wardName,
                        lat, lng, phone, email, org_id, position, sc_level, parent_id);
        } catch (Exception e){
            e.printStackTrace();
        }
        return sc;
    }
    /**
     * Parses a request reason: the ids and timestamps read with get only need the key present,
     * since getInt and getLong turn a null value into null, while name, is_note_required and
     * is_deleted use the direct getters instead.
     */
    public static TicketRequestReason handleTicketRequestReason(JSONObject object) {
        TicketRequestReason result = null;

        try {
            Integer id_feedback_request_reason = getInt(object.get("id_feedback_request_reason"));
            Integer id_feedback_request_type = getInt(object.get("id_feedback_request_type"));
            String name = DataHandler.nullStringHandler(object.getString("name"));
            // is_image_required stays an Integer, while the other two flags are converted through
            // DataHandler.integerToBooleanHandler.
            Integer is_image_required = getInt(object.get("is_image_required"));
            Boolean is_note_required = DataHandler.integerToBooleanHandler(object.getInt("is_note_required"));
            // Timestamps go through getLong, so 12345 gives 12345L and a JSON null gives null.
            Long created_at = getLong(object.get("created_at"));
            Long updated_at = getLong(object.get("updated_at"));
            Boolean is_deleted = DataHandler.integerToBooleanHandler(object.getInt("is_deleted"));

            result = new TicketRequestReason(id_feedback_request_reason, id_feedback_request_type, name, is_image_required, is_note_required,
                    created_at, updated_at, is_deleted);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a ticket request with the same split as the reason parser: ids, status and timestamps
     * accept null values through getInt and getLong, while the two notes and is_deleted use the
     * direct getters.
     */
    public static TicketRequest handleTicketRequest(JSONObject object) {
        TicketRequest result = null;

        try {
            Integer id_feedback_request = getInt(object.get("id_feedback_request"));
            Integer id_feedback_request_type = getInt(object.get("id_feedback_request_type"));
            Integer id_feedback_request_reason = getInt(object.get("id_feedback_request_reason"));
            Integer id_feedback = getInt(object.get("id_feedback"));
            // Both notes are read with getString and then passed through
            // DataHandler.nullStringHandler.
            String request_note = DataHandler.nullStringHandler(object.getString("request_note"));
            String response_note = DataHandler.nullStringHandler(object.getString("response_note"));
            Integer id_reject_reason = getInt(object.get("id_reject_reason"));
            Integer id_user_request = getInt(object.get("id_user_request"));
            Integer id_user_process = getInt(object.get("id_user_process"));
            Integer status = getInt(object.get("status"));
            Long created_at = getLong(object.get("created_at"));
            Long updated_at = getLong(object.get("updated_at"));
            Boolean is_deleted = DataHandler.integerToBooleanHandler(object.getInt("is_deleted"));

            result = new TicketRequest(id_feedback_request, id_feedback_request_type, id_feedback_request_reason, id_feedback, request_note, response_note,
                    id_reject_reason, id_user_request, id_user_process, status, created_at, updated_at, is_deleted);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Every field uses the lenient helpers, so each key must exist but may hold null; a
     * non-numeric value such as "abc" prints a NumberFormatException inside getInt and leaves that
     * field null rather than making the whole result null.
     */
    public static RequestSupply handleTicketRequestSupply(JSONObject object) {
        RequestSupply result = null;

        try {
            Integer id_feedback_request_supply = getInt(object.get("id_feedback_request_supply"));
            Integer id_feedback_request = getInt(object.get("id_feedback_request"));
            Integer id_supply = getInt(object.get("id_supply"));
            Integer quantity = getInt(object.get("quantity"));
            Integer id_organization = getInt(object.get("id_organization"));
            Integer from = getInt(object.get("from"));

            result = new RequestSupply(id_feedback_request_supply, id_feedback_request, id_supply, quantity, id_organization, from);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * lat and lng accept numbers or numeric strings through getDouble, so "10.8" becomes 10.8,
     * while img_url and object_type must be present for getString.
     */
    public static TicketRequestImage handleTicketRequestImage(JSONObject object) {
        TicketRequestImage result = null;

        try {
            Integer id_feedback_request_image = getInt(object.get("id_feedback_request_image"));
            Integer id_object = getInt(object.get("id_object"));
            String object_type = DataHandler.nullStringHandler(object.getString("object_type"));
            String img_url = DataHandler.nullStringHandler(object.getString("img_url"));
            Double lat = getDouble(object.get("lat"));
            Double lng = getDouble(object.get("lng"));
            Long created_at = getLong(object.get("created_at"));

            result = new TicketRequestImage(id_feedback_request_image, id_object, object_type, img_url, lat, lng, created_at);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Converts any value through its text form: null, the text null in any case (which is how the
     * JSON null marker prints) and the empty string give null, and anything else goes to
     * Integer.parseInt. For example 42 and "42" both give 42, while 4.5 or "abc" print the parse
     * error and give null.
     */
    public static Integer getInt(Object object) {
        Integer result = null;
        try {
            if (object != null) {
                if (!Objects.equals(object.toString().toLowerCase(), "null") && !object.toString().isEmpty()) {
                    result = Integer.parseInt(object.toString());
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same filtering as getInt with Double.parseDouble, so whole numbers also pass: 7
     * gives 7.0 and "10.5" gives 10.5.
     */
    public static Double getDouble(Object object) {
        Double result = null;
        try {
            if (object != null) {
                if (!Objects.equals(object.toString().toLowerCase(), "null") && !object.toString().isEmpty()) {
                    result = Double.parseDouble(object.toString());
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uses the same filtering with Long.parseLong; a value with a fraction or outside the long
     * range prints the error and gives null.
     */
    public static Long getLong(Object object) {
        Long result = null;
        try {
            if (object != null) {
                if (!Objects.equals(object.toString().toLowerCase(), "null") && !object.toString().isEmpty()) {
                    result = Long.parseLong(object.toString());
                }
            }
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Three-valued: null stays null, 1 gives true, and every other number, including 0 and 2,
     * gives false.
     */
    public static Boolean getBooleanFromInteger(Integer object) {
        Boolean result = null;

        if (object != null) {
            if (object == 1) {
                result = true;
            }else {
                result = false;
            }
        }

        return result;
    }
}
