/*
 * Turns millisecond timestamps or Dates into yy/MM/dd HH:mm text through one lazily created
 * instance whose SimpleDateFormat is only used while holding that instance's lock.
 */
package jp.quatenex.common.android.bbsnotice.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static final String DISPLAYA_DATE_FORMAT = "yy/MM/dd HH:mm";
    
    /**
     * Built with the default locale and time zone that are in effect when the single instance is
     * first created.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat(DISPLAYA_DATE_FORMAT);
    private static DateUtil sInstance;
    
    public static String formatForDisplay(long timeStamp) {
        Date date = new Date(timeStamp);
        return getInstance().internalFormatForDisplay(date);
    }
    
    public static String formatForDisplay(Date date) {
        return getInstance().internalFormatForDisplay(date);
    }
    
    private static DateUtil getInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            sInstance = new DateUtil();
        }
        return sInstance;
    }
    
    private DateUtil() {
    }
    
    /**
     * SimpleDateFormat keeps mutable state while formatting, so these calls are serialized on the
     * instance.
     */
    private synchronized String internalFormatForDisplay(Date date) {
        return displayDateFormat.format(date);
    }
}
