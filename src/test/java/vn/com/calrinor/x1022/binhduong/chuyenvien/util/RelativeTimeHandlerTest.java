/*
 * Fixes Joda-Time's clock at a known instant and checks how RelativeTimeHandler phrases past times
 * in Vietnamese. The instant is parsed in the default zone, like the times under test. A second
 * test checks how a server date-time is reformatted for the screen. tearDown puts back the system
 * clock.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RelativeTimeHandlerTest {

    @After
    public void tearDown() {
        // The fixed time is global to DateTimeUtils and would otherwise leak into every later test
        // in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void recentTimesReadAsAgoOlderOnesAsTheirDate() {
        // The phone's clock reads 5 May 2024, 10:00 in its own zone, as the server's times are.
        DateTimeUtils.setCurrentMillisFixed(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseMillis("2024-05-05 10:00:00"));

        // 40 seconds back is shown in seconds, and 5 minutes back in minutes.
        assertEquals("40 giây trước", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-05 09:59:20"));
        assertEquals("5 phút trước", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-05 09:55:00"));
        // 26 hours 30 minutes back is shown as hours plus minutes, not as days.
        assertEquals("26 giờ 30 phút trước", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-04 07:30:00"));
        // 71 hours back is still phrased in hours, but 73 hours back, on the next line, is shown
        // as a dd/MM/yyyy date. The cut-off lies between the two.
        assertEquals("71 giờ 0 phút trước", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-02 11:00:00"));
        assertEquals("02/05/2024 09:00:00", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-02 09:00:00"));
        assertEquals("28/04/2024 10:00:00", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-04-28 10:00:00"));
        // Text without a time part does not match the expected pattern and gives an empty string.
        assertEquals("", RelativeTimeHandler.getAbbreviatedTimeSpan("2024-05-05"));
    }

    @Test
    public void serverDateTimeIsShownInTheScreensPattern() {
        assertEquals("02/05/2024 09:15:00",
                RelativeTimeHandler.stringDateToAnotherFormat("2024-05-02 09:15:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
        // Both null and text in another pattern give an empty string rather than throwing.
        assertEquals("", RelativeTimeHandler.stringDateToAnotherFormat(null, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
        assertEquals("", RelativeTimeHandler.stringDateToAnotherFormat("02/05/2024", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss"));
    }
}
