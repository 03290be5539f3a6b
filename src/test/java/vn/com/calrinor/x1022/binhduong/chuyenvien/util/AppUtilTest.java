package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppUtilTest {

    @Test
    public void deadlineShownAsDayAndQueuedChangesStampedWithTheirZone() throws Exception {
        assertEquals("20/05/2024", AppUtil.parseServerDateTimeToReadableFormat("2024-05-20 00:00:00"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat("2024-05-20"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat("NULL"));
        assertEquals("", AppUtil.parseServerDateTimeToReadableFormat(null));

        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            long before = System.currentTimeMillis() / 1000 * 1000;
            String stamp = AppUtil.getFullCurrentDateTime();
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            long stamped = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).parse(stamp).getTime();
            assertTrue(stamp, stamped >= before && stamped <= System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
