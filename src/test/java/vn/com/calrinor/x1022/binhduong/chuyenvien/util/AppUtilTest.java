/*
 * Robolectric tests for AppUtil helpers: formatting server timestamps, stamping the current time
 * with its zone, appending log and exception files, and fetching again an image download that was
 * cut short. The download test runs its own loopback HTTP server. An accept thread hands each
 * connection to a daemon thread running serveImage, which counts requests in a shared
 * AtomicInteger and cuts the first two answers short. The default TimeZone is changed inside a try
 * and restored in finally, because it is shared by the whole JVM.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void deadlineShownAsDayAndQueuedChangesStampedWithTheirZone() throws Exception {
        // Only a full date-and-time string converts, giving day/month/year; a date alone, the text
        // NULL and null all give an empty string.
        assertEquals("20/05/2024", AppUtil.parseServerDateTimeToReadableFormat("2024-05-20 00:00:00"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat("2024-05-20"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat("NULL"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat(null));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            // Truncated to whole seconds because the stamp has none smaller: for example 1,000,123
            // ms / 1000 * 1000 = 1,000,000, so a stamp made in that second still counts.
            long before = System.currentTimeMillis() / 1000 * 1000;
            String stamp = AppUtil.getFullCurrentDateTime();
            // Parsing with the default zone switched to UTC shows the stamp carries its own zone.
            // A stamp without one would not parse with the "z" pattern, and one with a wrong zone
            // would fall outside the time window.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).parse(stamp).getTime();
            assertTrue(stamp, stamped >= before && stamped <= System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void eachLogAndExceptionEntryOfADayIsKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two entries of each kind are written on the same day, so a writer that overwrote the
        // day's file would keep only the second.
        AppUtil.appendLog("first entry", context);
        AppUtil.appendLog("second entry", context);
        AppUtil.exceptionToFile(new IllegalStateException("first failure"), context);
        AppUtil.exceptionToFile(new IllegalStateException("second failure"), context);

        // readAll joins every file in the folder, so the check holds however the entries are split
        // across files.
        String logs = readAll(context.getExternalFilesDir(AppConstant.DIR_LOGS));
        assertTrue(logs, logs.contains("first entry") && logs.contains("second entry"));
        String exceptions = readAll(context.getExternalFilesDir(AppConstant.DIR_EXCEPTION));
        assertTrue(exceptions, exceptions.contains("first failure") && exceptions.contains("second failure"));
    }

    @Test
    public void imageDownloadCutShortIsFetchedAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 on the loopback address binds a free port reachable only from this machine, with
        // a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(() -> {
            // The loop ends when close in the finally block makes accept throw.
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread serve = new Thread(() -> serveImage(socket, requests));
                    // Daemon threads do not keep the JVM alive if a client never finishes.
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accepter.setDaemon(true);
        accepter.start();
        try {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/img/photo.jpg";
            Context context = RuntimeEnvironment.getApplication();
            // The first download gets the cut answers, and its result is ignored.
            AppUtil.downloadImageFromServer(context, url, "ticket", "feedback", "7");
            // This call must fetch the image again instead of reusing the partial file from the
            // first download.
            String path = AppUtil.downloadImageFromServer(context, url, "ticket", "feedback", "7");

            // 4096 bytes is four 1024-byte chunks of a full answer; a kept partial file would hold
            // 1024.
            assertEquals(4096, new File(path).length());
        } finally {
            server.close();
        }
    }

    /**
     * A download asks twice, for the length and then for the body. The first download's answers
     * lose their connection after one kilobyte; later ones bring all 4 KB.
     */
    private static void serveImage(Socket socket, AtomicInteger requests) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            // Header lines are read up to the empty line that ends them.
            while (!in.readLine().isEmpty()) {
                // the request's headers
            }
            // Requests 1 and 2 are the first download's length and body requests, so both are cut;
            // from request 3 on, every answer is whole.
            boolean cut = requests.incrementAndGet() <= 2;
            OutputStream out = s.getOutputStream();
            // Chunked encoding lets a cut answer be spotted: the connection closes before the
            // final zero-length chunk, so the client sees an incomplete body.
            out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            for (int chunk = 0; chunk < (cut ? 1 : 4); chunk++) {
                // "400" is hexadecimal for 1024, the size of the chunk that follows.
                out.write("400\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[1024]);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            if (!cut) {
                // The zero-length chunk ends a complete body, and cut answers never send it.
                out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * The files directly in the folder are read as UTF-8 and joined in the order listFiles gives
     * them.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        for (File file : dir.listFiles()) {
            text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }
}
