/*
 * Formats a date with the given pattern and returns null for a null date. The pattern
 * yyyyMMddHHmmss is formatted in UTC and gets Z appended.
 */
package com.zalvitec.mobile.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.time.DateFormatUtils;

public class DateFormatHelper extends DateFormatUtils {
   
    public static String formatDate(Date date, String format) {
        
        if (date == null) {
            return null;
        }
        
        // A new formatter is built on each call, so no formatter is shared between threads. A null
        // or malformed pattern throws here, before the later null check on format.
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);
        if ("yyyyMMddHHmmss".equals(format)) {
            simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        
        String result = simpleDate.format(date);
        
        // Only this exact pattern gets a Z appended, giving 15 characters; it is formatted
        // in UTC.
        if (format != null && format.equals("yyyyMMddHHmmss")) {
            result += "Z";
        }
        
        return result;
        
    }
}
