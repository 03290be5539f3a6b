/*
 * Holds one image attached to a ticket-related object, with its location, type and capture time,
 * and turns it into a JSON string. The two constructors fill different subsets of fields: the
 * first sets the raw image data and a text timestamp, the second sets a stored id, a URL and a
 * numeric timestamp. toJSON reads only the image data, coordinates, text timestamp and object
 * type, so the id, object id and URL never reach its output.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRequestImage {

    public static final String TYPE_TICKET_REQUEST = "FEEDBACK_REQUEST";
    public static final String TYPE_TICKET_SUPPLY_REQUEST = "FEEDBACK_SUPPLY_REQUEST";
    public static final String CLASS_NAME = "TICKET_REQUEST_IMAGE";

    private Integer id_ticket_request_image;
    private Integer id_object;
    private String object_type;
    private String img_url;
    private String img_data;
    private Double lat;
    private Double lng;
    private String full_created_time;
    private Long created_at;

    /**
     * Leaves id_ticket_request_image and created_at null. Its parameter order (img_url, img_data,
     * object_type) differs from the other constructor's (object_type, img_url), so arguments of
     * the same type are easy to swap.
     */
    public TicketRequestImage(Integer id_object, String img_url, String img_data, String object_type, Double lat, Double lng, String full_created_time) {
        this.id_object = id_object;
        this.img_url = img_url;
        this.img_data = img_data;
        this.object_type = object_type;
        this.lat = lat;
        this.lng = lng;
        this.full_created_time = full_created_time;
    }

    /**
     * Leaves img_data and full_created_time null, so toJSON on an instance built here emits
     * neither of those keys.
     */
    public TicketRequestImage(Integer id_ticket_request_image, Integer id_object, String object_type, String img_url, Double lat, Double lng, Long created_at) {
        this.id_ticket_request_image = id_ticket_request_image;
        this.id_object = id_object;
        this.object_type = object_type;
        this.img_url = img_url;
        this.lat = lat;
        this.lng = lng;
        this.created_at = created_at;
    }

    public Integer getId_ticket_request_image() {
        return id_ticket_request_image;
    }

    public void setId_ticket_request_image(Integer id_ticket_request_image) {
        this.id_ticket_request_image = id_ticket_request_image;
    }

    public Integer getId_object() {
        return id_object;
    }

    public void setId_object(Integer id_object) {
        this.id_object = id_object;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_data() {
        return img_data;
    }

    public void setImg_data(String img_data) {
        this.img_data = img_data;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getFull_created_time() {
        return full_created_time;
    }

    public void setFull_created_time(String full_created_time) {
        this.full_created_time = full_created_time;
    }

    /**
     * Returns null instead of throwing when a put fails, so callers must check the result before
     * sending it.
     */
    public static String toJSON(TicketRequestImage ticketRequestImage) {
        JSONObject jsonObject = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so a missing image or timestamp
            // means the key is absent rather than set to null.
            jsonObject.put("img_data", ticketRequestImage.getImg_data());
            // String.valueOf on a null Double yields the text "null", not an absent key, so lat
            // and lng are always present as strings. For example, 10.5 becomes "10.5".
            jsonObject.put("lat", String.valueOf(ticketRequestImage.getLat()));
            jsonObject.put("lng", String.valueOf(ticketRequestImage.getLng()));
            // The JSON key is full_created_date even though the field is full_created_time.
            jsonObject.put("full_created_date", ticketRequestImage.getFull_created_time());
            jsonObject.put("object_type", ticketRequestImage.getObject_type());
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }

        return jsonObject.toString();
    }
}
