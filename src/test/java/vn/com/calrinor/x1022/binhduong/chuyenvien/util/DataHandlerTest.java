/*
 * Checks three DataHandler helpers on server values. Both "null" and "NULL" as text, and Java
 * null, become an empty string, while other text is unchanged. 1 maps to true, and 0 and 2 map to
 * false. Vietnamese accents are stripped, including Đ, which has no Unicode decomposition, and
 * null passes through as null.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataHandlerTest {

    @Test
    public void serverNullsFlagsAndAccentsAsTheParsersAndSearchUseThem() {
        assertEquals("", DataHandler.nullStringHandler("null"));
        assertEquals("", DataHandler.nullStringHandler("NULL"));
        assertEquals("", DataHandler.nullStringHandler(null));
        assertEquals("Khách đi vắng", DataHandler.nullStringHandler("Khách đi vắng"));

        assertTrue(DataHandler.integerToBooleanHandler(1));
        assertFalse(DataHandler.integerToBooleanHandler(0));
        assertFalse(DataHandler.integerToBooleanHandler(2));

        assertEquals("Duong Le Loi", DataHandler.removeDiacriticalMarks("Đường Lê Lợi"));
        assertEquals("Nguyen Thi Lan, Thu Dau Mot", DataHandler.removeDiacriticalMarks("Nguyễn Thị Lan, Thủ Dầu Một"));
        assertNull(DataHandler.removeDiacriticalMarks(null));
    }
}
