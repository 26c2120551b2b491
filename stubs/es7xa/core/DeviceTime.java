/*
 * Stand-in for the clock helper of the es7xa engine library (not available): one field of this
 * device's local time, in the order the script uses (0 year, 1 month, 2 day, 3 weekday, 4 hour,
 * 5 minute, 6 second, 7 seconds since 1970); 0 for any other field.
 */
package es7xa.core;

import java.util.Calendar;

public class DeviceTime {

    public static int get(int field) {
        Calendar now = Calendar.getInstance();
        switch (field) {
            case 0:
                return now.get(Calendar.YEAR);
            case 1:
                return now.get(Calendar.MONTH) + 1;
            case 2:
                return now.get(Calendar.DAY_OF_MONTH);
            case 3:
                return now.get(Calendar.DAY_OF_WEEK) - 1;
            case 4:
                return now.get(Calendar.HOUR_OF_DAY);
            case 5:
                return now.get(Calendar.MINUTE);
            case 6:
                return now.get(Calendar.SECOND);
            case 7:
                return (int) (now.getTimeInMillis() / 1000);
            default:
                return 0;
        }
    }
}
