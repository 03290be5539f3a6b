/*
 * Follows a photo from capture to the full-size viewer. Before each test, setUp logs in a user,
 * saves the ticket list, installs a camera app and stores a location fix. The test goes from the
 * ticket screen to the no-action screen, where the capture button starts an ACTION_IMAGE_CAPTURE
 * intent. takePhoto plays the camera by writing a 640x480 JPEG to the file named in the intent's
 * EXTRA_OUTPUT URI, and RESULT_OK is fed back to the no-action screen. Tapping the thumbnail opens
 * ImageActivity, which must show the full-size image and a capture-date line.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import apiserver.ApiServer;
import vn.com.calrinor.x1022.binhduong.chuyenvien.AppHost;
import vn.com.calrinor.x1022.binhduong.chuyenvien.R;
import vn.com.calrinor.x1022.binhduong.chuyenvien.ShadowGoogleApiAvailability;
import vn.com.calrinor.x1022.binhduong.chuyenvien.data.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common")
public class ImageActivityTest {
    private ApiServer server;
    private Application app;

    /**
     * The user is logged in and the ticket list saved, as the list screen saves it; the phone has a camera app and
     * a location fix stored by the location service.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        User user = AppHost.storeLoggedInUser("kythuat1", "an@2024");
        AppHost.saveTicketList(user);

        AppHost.installCameraApp();
        AppHost.storeLocationFix(10.985, 106.666);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The camera app's part: a 640x480 JPEG written where the app's file provider address points. */
    private void takePhoto(Uri output) throws Exception {
        // The URI path begins with /external_files/, and dropping that prefix maps it onto
        // getExternalFilesDir(null); for example, /external_files/a.jpg becomes <external files
        // dir>/a.jpg. A path with another root is left whole and nested under that directory.
        File photo = new File(app.getExternalFilesDir(null), output.getPath().replaceFirst("^/external_files/", ""));
        // A blank RGB image is enough, since only its width and height are asserted later.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
    }

    @Test
    public void photoTakenForATicketOpensFullSize() throws Exception {
        Intent intent = new Intent(app, TicketActivity.class)
                .putExtra("vn.com.calrinor.x1022.binhduong.chuyenvien.bundle.ticket.id", "101");
        final TicketActivity ticketScreen = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
        // The button is only looked up once it exists, because it is not guaranteed right after
        // setup.
        AppHost.waitForWithClock(() -> ticketScreen.findViewById(R.id.no_action_on_ticket_button) != null);
        ticketScreen.findViewById(R.id.no_action_on_ticket_button).performClick();
        NoActionOnTicketActivity noAction = Robolectric.buildActivity(NoActionOnTicketActivity.class,
                shadowOf(ticketScreen).getNextStartedActivityForResult().intent).setup().get();

        noAction.findViewById(R.id.no_action_reason_capture_image_btn).performClick();
        Intent capture = shadowOf(noAction).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        takePhoto(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result carries a null data intent, so the screen has to find the photo through the
        // URI it passed in EXTRA_OUTPUT.
        shadowOf(noAction).receiveResult(capture, Activity.RESULT_OK, null);
        ViewGroup thumbnails = noAction.findViewById(R.id.no_action_reason_image_list_view);
        // One capture must produce exactly one thumbnail.
        assertEquals(1, thumbnails.getChildCount());

        thumbnails.getChildAt(0).performClick();
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(noAction).getNextStartedActivityForResult().intent)
                .setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) image.findViewById(R.id.imageView)).getDrawable();
        // The bitmap keeps the file's 640x480 size, which shows the viewer loads the image at full
        // size rather than as a thumbnail.
        assertEquals(640, shown.getBitmap().getWidth());
        assertEquals(480, shown.getBitmap().getHeight());
        String captured = ((TextView) image.findViewById(R.id.createDateView)).getText().toString();
        // Formatting the label with an empty argument gives the text around the placeholder, so
        // startsWith checks the fixed prefix whatever the date is.
        assertTrue(captured.startsWith(image.getString(R.string.capture_at_w_param, "")));
        // The date must close the text as two digits, slash, two digits, slash, four digits, a
        // space, then three colon-separated pairs of digits.
        assertTrue(captured.matches(".*\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }
}
