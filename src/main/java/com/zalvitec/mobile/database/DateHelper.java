/*
 * Tells whether a date falls on the current calendar day in the device's default time zone by
 * comparing the year, month and day-of-month fields. A null date gives false.
 */
package com.zalvitec.mobile.database;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class DateHelper extends DateUtils {
    
    public static boolean isToday(Date date) {
        
        if (date == null) {
            return false;
        }
        
        Calendar now = Calendar.getInstance();
        // nowLastMonth is set to the argument below, while now gets the current time.
        Calendar nowLastMonth = Calendar.getInstance();
        now.setTime(new Date());
        nowLastMonth.setTime(date);
        
        if (now.get(Calendar.YEAR) == nowLastMonth.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == nowLastMonth.get(Calendar.MONTH) 
                && now.get(Calendar.DAY_OF_MONTH) == nowLastMonth.get(Calendar.DAY_OF_MONTH)) {
            return true;
        } else {
            return false;
        }
    }
}
