package com.zalvitec.mobile.database;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

public class DateFormatHelper extends DateFormatUtils {
   
    public static String formatDate(Date date, String format) {
        
        if (date == null) {
            return null;
        }
        
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);
        
        String result = simpleDate.format(date);
        
        // Only this exact pattern gets a Z appended, giving 15 characters; formatting still uses
        // the default time zone.
        if (format != null && format.equals("yyyyMMddHHmmss")) {
            result += "Z";
        }
        
        return result;
        
    }
}
