/*
 * Before each test, reads the data file named by AppHost.DATA_FILE. It then feeds copies of its
 * tickets, notifications, supplies, service centers and request reasons to JsonHandler's parsers.
 * The tests check three things: how server keys map to model fields, which defaults fill optional
 * keys, and that a missing required key makes a parser return null. Each test edits only copies,
 * so a later lookup in the same test still sees the file's unedited entry.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Notification;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.RequestSupply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.ServiceCenter;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Supply;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.Ticket;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketContent;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequest;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestImage;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.TicketRequestReason;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers fed with the back-end's answers, as the stand-in's data holds them. */
@RunWith(RobolectricTestRunner.class)
public class JsonHandlerTest {
    /**
     * Reloaded by setUp before every test, so no test sees another's edits.
     */
    private JSONObject data;

    @Before
    public void setUp() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(AppHost.DATA_FILE)), StandardCharsets.UTF_8));
    }

    /** A copy of the ticket with this id, as GET api/tickets/{id} answers it. */
    private JSONObject ticket(String id) throws Exception {
        // Matches on the ticket's content.feedback_id as text. A missing id throws AssertionError,
        // which fails the test instead of giving null.
        JSONArray tickets = data.getJSONArray("tickets");
        for (int i = 0; i < tickets.length(); i++) {
            if (tickets.getJSONObject(i).getJSONObject("content").getString("feedback_id").equals(id)) {
                // Reparsing the text gives a deep copy. A test can remove keys from it, and a
                // second ticket call with the same id returns the entry intact.
                return new JSONObject(tickets.getJSONObject(i).toString());
            }
        }
        throw new AssertionError("no ticket " + id);
    }

    private JSONObject item(String list, int index) throws Exception {
        // Picks the entry by its position in the named list and copies it the same way as ticket
        // does.
        return new JSONObject(data.getJSONArray(list).getJSONObject(index).toString());
    }

    @Test
    public void ticketKeepsContentActionsStatusAndReadableResources() throws Exception {
        JSONObject json = ticket("108");
        // Appends two feedback resources: one full entry with a download link, and one with only
        // an id and a name. The assertions below expect the linked one to be the only ticket
        // resource that comes out.
        json.getJSONObject("resources").getJSONArray("feedback")
                .put(new JSONObject().put("id", 1001).put("object_id", 108).put("object_type", "FEEDBACK").put("name", "bao-gia.pdf")
                        .put("title", "bao-gia.pdf").put("type", "application/pdf").put("extension", "pdf")
                        .put("download", "http://127.0.0.1/files/1001/bao-gia.pdf"))
                .put(new JSONObject().put("id", 1002).put("name", "no-link.pdf"));

        Ticket ticket = JsonHandler.handleTicket(json);
        TicketContent content = ticket.getContent();
        // The server's feedback_id comes back as the ticket id, still as text.
        assertEquals("108", content.getTicket_id());
        assertEquals(3, content.getTicket_type_id());
        assertEquals("Bảo trì", content.getTicket_type_name());
        assertEquals("#1E88E5", content.getTicket_type_background_color());
        assertEquals("Trường THCS Phú Hòa", content.getCustomer_organization_name());
        assertEquals(0, content.getLocation_lat(), 0);
        // This ticket has no deadline and gives null. Ticket 102, checked last, gives its deadline
        // text unchanged.
        assertNull(content.getDeadline());
        assertEquals(1, content.getIs_read());
        assertEquals("Đang xử lý", content.getStatus_label());
        // Actions are kept as JSON text, so the test parses them again to read single flags.
        assertTrue(new JSONObject(content.getActions()).getBoolean("complete-ticket"));
        assertFalse(new JSONObject(content.getActions()).getBoolean("assign-ticket"));
        assertEquals(1, ticket.getTicketResources().size());
        assertEquals("http://127.0.0.1/files/1001/bao-gia.pdf", ticket.getTicketResources().get(0).getURL());
        assertEquals(0, ticket.getCustomerResources().size());
        assertEquals("2024-05-20 00:00:00", JsonHandler.handleTicket(ticket("102")).getContent().getDeadline());
    }

    @Test
    public void ticketContentDefaultsItsOptionalFieldsAndFailsWithoutARequiredOne() throws Exception {
        JSONObject content = ticket("101").getJSONObject("content");
        // With feedback_type_id present but feedbackType removed, the type id still comes through.
        // The type name falls back to an empty string and the color to "#000000".
        content.put("feedback_type_id", 6).remove("feedbackType");
        // Without is_read_monitor, the ticket counts as unread (0).
        content.remove("is_read_monitor");
        // The second argument is stored as the total count: here 5.
        TicketContent parsed = JsonHandler.handleTicketContent(content, 5);
        assertEquals(6, parsed.getTicket_type_id());
        assertEquals("#000000", parsed.getTicket_type_background_color());
        assertEquals("", parsed.getTicket_type_name());
        assertEquals(0, parsed.getIs_read());
        assertEquals(5, parsed.getTotal_count());
        // A missing organization name stays null, unlike the type name, which defaults to an empty
        // string.
        assertNull(parsed.getCustomer_organization_name());

        // note is required. Without it, handleTicketContent gives null, and so does handleTicket
        // for a ticket built around that content.
        content.remove("note");
        assertNull(JsonHandler.handleTicketContent(content, 0));
        assertNull(JsonHandler.handleTicket(new JSONObject().put("content", content)));
        // A JSON null content also makes the whole ticket null.
        assertNull(JsonHandler.handleTicket(ticket("101").put("content", JSONObject.NULL)));
    }

    @Test
    public void notificationsWithAndWithoutATicketToOpen() throws Exception {
        // The first notification points at ticket 101 and allows interaction. The second has no
        // object id and no interaction, and is already read.
        Notification withTicket = JsonHandler.handleNotification(item("notifications", 0));
        assertEquals(1, withTicket.getNotification_id());
        assertEquals("2024-05-02 09:15:00", withTicket.getCreated_date());
        assertEquals(0, withTicket.getIs_read());
        assertEquals("101", withTicket.getObject_id());
        assertEquals("ticket", withTicket.getObject_type());
        assertTrue(withTicket.getAllow_interaction());

        Notification plain = JsonHandler.handleNotification(item("notifications", 1));
        assertEquals(1, plain.getIs_read());
        assertNull(plain.getObject_id());
        assertFalse(plain.getAllow_interaction());

        JSONObject noTitle = item("notifications", 0);
        // Without a title the notification is not parsed at all.
        noTitle.remove("title");
        assertNull(JsonHandler.handleNotification(noTitle));
    }

    @Test
    public void referenceDataWithNullAndMissingParts() throws Exception {
        // The third supply gives a warranty of 0 as an Integer and its price as the double
        // 15000.0.
        Supply wire = JsonHandler.handleSupply(item("supplies", 2));
        assertEquals("Dây điện 2.5mm", wire.getName());
        assertEquals("MEM", wire.getOrganization_name());
        assertEquals(Integer.valueOf(0), wire.getWarranty());
        assertEquals(15000.0, wire.getPrice(), 0);
        JSONObject bare = item("supplies", 0);
        // A missing supply name gives an empty name. A missing id_supply makes the whole supply
        // null.
        bare.remove("supply");
        assertEquals("", JsonHandler.handleSupply(bare).getName());
        bare.remove("id_supply");
        assertNull(JsonHandler.handleSupply(bare));

        ServiceCenter diAn = JsonHandler.handleServiceCenter(item("service_centers", 1));
        assertEquals("Trung tâm bảo hành Dĩ An", diAn.getName());
        assertEquals("Bình Dương", diAn.getProvince_name());
        assertEquals(0, diAn.getLat(), 0);
        // A JSON null province gives a null province id, but the rest of the center, such as its
        // latitude 10.9804, is still read.
        JSONObject noPlace = item("service_centers", 0).put("province", JSONObject.NULL);
        assertNull(JsonHandler.handleServiceCenter(noPlace).getProvince_id());
        assertEquals(10.9804, JsonHandler.handleServiceCenter(noPlace).getLat(), 0);

        // is_image_required keeps its number (2), while is_note_required becomes a boolean. A
        // missing or null updated_at stays null.
        TicketRequestReason reason = JsonHandler.handleTicketRequestReason(item("request_reasons", 1));
        assertEquals("Khách hàng từ chối sửa chữa", reason.getName());
        assertEquals(Integer.valueOf(2), reason.getIs_image_required());
        assertTrue(reason.getIs_note_required());
        assertNull(reason.getUpdated_at());
    }

    @Test
    public void createdRequestPartsAsTheServerAnswers() throws Exception {
        // Built in the same shape as the created request that the server answers with: feedback_*
        // keys, times in epoch seconds, and JSON nulls for the parts not yet set.
        JSONObject created = new JSONObject().put("id_feedback_request", 1000).put("id_feedback_request_type", 1)
                .put("id_feedback_request_reason", 2).put("id_feedback", 101).put("request_note", "Khách đi vắng")
                .put("response_note", JSONObject.NULL).put("id_reject_reason", JSONObject.NULL).put("id_user_request", 7)
                .put("id_user_process", JSONObject.NULL).put("status", 0).put("created_at", 1714550000L)
                .put("updated_at", 1714550000L).put("is_deleted", 0);
        TicketRequest request = JsonHandler.handleTicketRequest(created);
        assertEquals(Integer.valueOf(1000), request.getId_ticket_request());
        assertEquals(Integer.valueOf(101), request.getId_ticket());
        // A JSON null response_note becomes an empty string, while a JSON null reject reason stays
        // null.
        assertEquals("", request.getResponse_note());
        assertNull(request.getId_reject_reason());
        assertEquals(Long.valueOf(1714550000L), request.getCreated_at());
        // is_deleted 0 maps to false.
        assertFalse(request.getIs_deleted());
        // status is required: without it the request parses to null.
        created.remove("status");
        assertNull(JsonHandler.handleTicketRequest(created));

        RequestSupply supply = JsonHandler.handleTicketRequestSupply(new JSONObject().put("id_feedback_request_supply", 1001)
                .put("id_feedback_request", 1000).put("id_supply", 2).put("quantity", 3).put("id_organization", 1).put("from", JSONObject.NULL));
        assertEquals(Integer.valueOf(1001), supply.getId_ticket_request_supply());
        assertEquals(Integer.valueOf(3), supply.getQuantity());
        // A JSON null from gives a null source.
        assertNull(supply.getFrom());

        // lat is sent as the text "10.98" and read as the double 10.98, while a JSON null lng
        // stays null.
        TicketRequestImage image = JsonHandler.handleTicketRequestImage(new JSONObject().put("id_feedback_request_image", 1002)
                .put("id_object", 1000).put("object_type", "FEEDBACK_REQUEST").put("img_url", "http://127.0.0.1/files/1002/1002.jpg")
                .put("lat", "10.98").put("lng", JSONObject.NULL).put("created_at", 1714550000L));
        assertEquals(Integer.valueOf(1000), image.getId_object());
        assertEquals(10.98, image.getLat(), 0);
        assertNull(image.getLng());
    }
}
