/*
 * Static helpers that parse and format date strings using a new English-locale SimpleDateFormat on
 * each call, so no formatter is shared between threads. Parse failures are caught and printed
 * instead of thrown. Callers then get an empty string, null, 0 or true, depending on the method.
 */
package com.wellarel.hotel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static String getFormat(String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    /**
     * Current local time as 14 digits: a four-digit year, then two digits each for month, day,
     * 24-hour hour, minute and second.
     */
    public static String getFormatTime() {
        return getFormat("yyyyMMddHHmmss");
    }

    /**
     * Parses and reformats with the same pattern, which normalizes the text. Trailing characters
     * after the minutes, such as seconds, are dropped. Because the formatter is lenient,
     * out-of-range fields roll over, so an hour of 25 becomes 01 on the next day.
     */
    public static String setStringByString(String date) {
        SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        String result = "";
        try {
            Date newDate = simDateFormat.parse(date);
            result = simDateFormat.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads date with format1 and writes it with format2; it returns "" if date does not match
     * format1.
     */
    public static String getDateByFormat(String date, String format1,
                                         String format2) {
        SimpleDateFormat simDateFormat1 = new SimpleDateFormat(format1, Locale.ENGLISH);
        SimpleDateFormat simDateFormat2 = new SimpleDateFormat(format2, Locale.ENGLISH);
        String result = "";
        try {
            Date newDate = simDateFormat1.parse(date);
            result = simDateFormat2.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counts calendar days from data1 to data2 and ignores the time of day; the result is negative
     * when data2 is earlier. Take a 365-day year: data1 on its last day (day 365) and data2 on the
     * next January 1 (day 1) give 1 - 365 = -364. The loop then adds 365, so the result is 1.
     * Swapping the two dates gives 364 - 365 = -1. It returns 0 on a ParseException.
     */
    public static int daysOfTwo(String data1, String data2, String format) {
        int days = 0;
        SimpleDateFormat simDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            Date fDate = simDateFormat.parse(data1);
            Date oDate = simDateFormat.parse(data2);
            Calendar aCalendar = Calendar.getInstance();
            aCalendar.setTime(fDate);
            int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
            int year1 = aCalendar.get(Calendar.YEAR);
            aCalendar.setTime(oDate);
            int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);
            int year2 = aCalendar.get(Calendar.YEAR);
            days = day2 - day1;
            // add the lengths of the years lying between the two dates
            for (int year = Math.min(year1, year2); year < Math.max(year1, year2); year++) {
                aCalendar.set(year, Calendar.JANUARY, 1);
                // The value is 365 or 366, depending on whether the year is a leap year.
                int yearDays = aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
                days += year1 < year2 ? yearDays : -yearDays;
            }
        } catch (ParseException e) {
           e.printStackTrace();
        }
        return days;
    }

    /**
     * Returns null when the text does not start with a yyyy-MM-dd date, so callers must check for
     * null.
     */
    public static Date getDateFromyyyyMMdd(String date) {
        SimpleDateFormat simDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date newDate = null;
        try {
            newDate = simDateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDate;
    }

    //  false if less than second seconds have passed since d,
    //  otherwise true (also when d cannot be parsed)
    public static boolean compareDate(String d, int second) {
        boolean result = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            Date date = format.parse(d);
            Date now = new Date();
            long diff = now.getTime() - date.getTime();
            // If d is 10 minutes old and second is 300, diff is 600000, which is not below 300000,
            // so the result stays true. A d in the future makes diff negative, so the result is
            // false. second * 1000 is int arithmetic.
            if (diff < second * 1000) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
