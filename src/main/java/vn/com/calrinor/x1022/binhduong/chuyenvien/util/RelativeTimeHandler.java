/*
 * Turns server timestamps into display text: a "time ago" string for recent past times, otherwise
 * an absolute display date. It also converts date strings between patterns. Both methods catch
 * parse failures, print the stack trace and return an empty string.
 */
package vn.com.calrinor.x1022.binhduong.chuyenvien.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import vn.com.calrinor.x1022.binhduong.chuyenvien.data.AppConstant;

public class RelativeTimeHandler {
    private static final String ABBR_SECOND = " giây ";
    private static final String ABBR_MINUTE = " phút ";
    private static final String ABBR_HOUR = " giờ ";
    private static final String ABBR_DAY = " ngày ";
    private static final String ABBR_MONTH = " tháng ";
    private static final String ABBR_WEEK = " tuần ";
    private static final String ABBR_YEAR = " năm ";

    /**
     * A null or unparseable modificationTime ends in the catch block and yields "".
     */
    public static String getAbbreviatedTimeSpan(String modificationTime) {
        String abbreviatedTime = "";
        DateTimeFormatter formatter = DateTimeFormat.forPattern(AppConstant.FORMAT_SERVER_DATE_TIME);

        try {
            DateTime modificationDate = formatter.parseDateTime(modificationTime);
            DateTime currentTime = new DateTime();

            // Period splits elapsed time into separate fields, so hours and minutes are
            // remainders; daysBetween instead counts calendar-date changes and ignores the time of
            // day.
            Period period = new Period(modificationDate, currentTime);
            int daysBetween = Days.daysBetween(modificationDate.toLocalDate(), currentTime.toLocalDate()).getDays();

            int minute = period.getMinutes();
            int second = period.getSeconds();
            int day = period.getDays();
            int hour = period.getHours();

            // Relative text appears only for past times within three calendar days. Future times
            // fall through to the absolute date.
            if ((daysBetween >= 0 && daysBetween <= 3) && day < 3 && !modificationDate.isAfter(currentTime)) {
                // Days are folded back into hours. For example, 1 day 2 hours 5 minutes elapsed
                // gives totalHours 26 and "26 giờ 5 phút trước"; under one hour only minutes
                // appear.
                int totalHours = (hour + (day * 24));
                abbreviatedTime = (totalHours > 0 ? totalHours + " giờ " : "")
                        + minute + " phút " + "trước";

                // Under one minute, seconds replace the rest, e.g. 40 seconds gives "40 giây
                // trước".
                if(totalHours == 0 && minute == 0) {
                    abbreviatedTime = second + " giây trước";
                }
            } else {
                abbreviatedTime = DateTimeFormat.forPattern(AppConstant.FORMAT_DISPLAY_DATE_TIME).print(modificationDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abbreviatedTime;
    }

    /**
     * Returns "" for null input or a parse failure; Locale.US fixes month and day names on both
     * sides.
     */
    public static String stringDateToAnotherFormat(String inputTime, String inputPattern, String outputPattern) {
        String resultTime = "";
        if(inputTime != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
            Date date = null;
            try {
                date = inputFormat.parse(inputTime);
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
                resultTime = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }
        return resultTime;
    }
}
