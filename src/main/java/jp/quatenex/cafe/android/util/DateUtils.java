/*
 * Formats a timestamp relative to the current time, using string resources from a context that
 * setContext must supply first. Times since today's midnight show as a while ago, minutes ago or
 * hours ago; the previous calendar day shows the yesterday pattern with H:mm. Anything older shows
 * M/d H:mm in the same year and yyyy/M/d otherwise. The formatters are static and shared across
 * calls.
 */
package jp.quatenex.cafe.android.util;

import android.content.Context;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.quatenex.cafe.R;

public class DateUtils {
    /**
     * Must be set before any getRelativeDateString call, since every branch but the date-only ones
     * dereferences it.
     */
    private static Context context;

    public static final int DATE_TYPE_TIME_ONLY = 0;
    public static final int DATE_TYPE_RELATIVE_DATE = 1;

    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int ONE_DAY = 24 * 60 * 60 * 1000;
    private static final int ONE_HOUR = 60 * 60 * 1000;
    private static final int ONE_MINUTE = 60 * 1000;

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("M/d H:mm");
    private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/M/d");

    public static void setContext(Context context) {
        DateUtils.context = context;
    }

    public static String getRelativeDateString(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return getRelativeDateString(calendar);
    }

    public static String getRelativeDateString(Calendar date) {
        Calendar now = Calendar.getInstance();
        Calendar todayMidnight = Calendar.getInstance();

        todayMidnight.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Positive means the date falls before today's midnight; zero or negative means today or
        // later.
        long sIntervalFromMidnight = todayMidnight.getTimeInMillis() - date.getTimeInMillis();
        long sIntervalFromNow = now.getTimeInMillis() - date.getTimeInMillis();

        String result = null;

        boolean isEnglishSpeakingLocale = LocaleUtils.isEnglishSpeakingLocale(Locale.getDefault());

        if (sIntervalFromMidnight <= 0) {
            // Future dates give a negative interval and also land here.
            if (sIntervalFromNow <= ONE_MINUTE) {
                result = context.getResources().getString(R.string.awhile_ago);
            } else if (sIntervalFromNow <= ONE_HOUR) {
                // Truncates: 150,000 ms gives 2 minutes.
                int minutes = (int) (sIntervalFromNow / ONE_MINUTE);
                if (isEnglishSpeakingLocale && minutes == 1) {
                    result = context.getResources().getString(R.string.a_minutes_ago);
                } else {
                    result = MessageFormat.format(context.getResources().getString(R.string.minutes_ago), minutes);
                }
            } else {
                int hours = (int) (sIntervalFromNow / ONE_HOUR);
                if (isEnglishSpeakingLocale && hours == 1) {
                    result = context.getResources().getString(R.string.an_hour_ago);
                } else {
                    result = MessageFormat.format(context.getResources().getString(R.string.hours_ago), hours);
                }
            }
        } else if (sIntervalFromMidnight <= ONE_DAY) {
            result = MessageFormat.format(context.getResources().getString(R.string.yesterday), timeFormat.format(date.getTime()));
        } else {
            if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                result = dateFormat.format(date.getTime());
            } else {
                result = dateFormat2.format(date.getTime());
            }
        }

        return result;
    }
}
