package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Small conversions for values read from the server's JSON and for accent-free search text.
 */
public class DataHandler {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Never returns null: null and the text "null" (what org.json's getString gives for a JSON
     * null, in any case) become "". Every other value comes back unchanged.
     */
    public static String nullStringHandler(String value) {
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    /**
     * 1 is true; any other number is false.
     */
    public static boolean integerToBooleanHandler(int value) {
        return value == 1;
    }

    /**
     * Strips Vietnamese accents and keeps letter case, e.g. "Đường Lê Lợi" gives "Duong Le Loi".
     * đ and Đ do not decompose, so they are mapped by hand. Null comes back as null.
     */
    public static String removeDiacriticalMarks(String value) {
        if (value == null) {
            return null;
        }
        String text = value.replace('đ', 'd').replace('Đ', 'D');
        text = Normalizer.normalize(text, Normalizer.Form.NFD);
        return COMBINING_MARKS.matcher(text).replaceAll("");
    }
}
