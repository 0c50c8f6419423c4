/*
 * Gives subclasses one shared way to turn their raw registration timestamp into display text:
 * getDate parses it with one pattern and reformats it with another, and subclasses supply only the
 * id and raw value.
 */
package jp.quatenex.android.artist.ygfamily.newinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class CommonItem {

    public abstract String getId();

    public abstract String getRegDate();

    /**
     * Returns an empty string, never null, when the timestamp is null or does not match
     * apiDateFormat. The output uses Locale.US, so any month or day names come out in English.
     */
    public String getDate(String apiDateFormat, String listDateFormat) {
        String registerDateStr = "";
        String regDate = this.getRegDate();

        if (regDate != null) {
            SimpleDateFormat source = new SimpleDateFormat(apiDateFormat);
            Date parseDate;
            try {
                parseDate = source.parse(regDate);
                SimpleDateFormat target = new SimpleDateFormat(listDateFormat, Locale.US);
                registerDateStr = target.format(parseDate);
            } catch (ParseException e) {
                //do nothing 
            }
        }
        return registerDateStr;
    }
}
