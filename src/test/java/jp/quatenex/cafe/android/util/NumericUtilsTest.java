/*
 * Pins lenient number parsing: null, empty, "null", fractional and non-numeric text all yield 0
 * instead of throwing, and surrounding spaces are trimmed. It also pins how name/value pairs
 * become a query string.
 */
package jp.quatenex.cafe.android.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumericUtilsTest {

    @Test
    public void serverNumbersParseLenientlyToZero() {
        assertEquals(1234567890123L, NumericUtils.valueOfLong("1234567890123"));
        assertEquals(-5L, NumericUtils.valueOfLong(" -5 "));
        assertEquals(0L, NumericUtils.valueOfLong(null));
        assertEquals(0L, NumericUtils.valueOfLong(""));
        assertEquals(0L, NumericUtils.valueOfLong("null"));
        assertEquals(0L, NumericUtils.valueOfLong("12.5"));
        assertEquals(42, NumericUtils.valueOfInt("42"));
        assertEquals(0, NumericUtils.valueOfInt("abc"));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so it gives 0 rather than a wrapped
        // negative.
        assertEquals(0, NumericUtils.valueOfInt("3000000000"));
    }

    @Test
    public void queryStringStartsWithQuestionMarkAndEncodesValues() {
        assertEquals("", QueryUtils.makeQueryString(new ArrayList<NameValuePair>()));
        assertEquals("", QueryUtils.makeQueryString(null));
        // A space becomes "+" and "&" becomes "%26". A null value leaves an empty string after
        // "=". Pairs keep their list order and are joined by "&".
        assertEquals("?cursor=10&q=a+b%26c&lang=", QueryUtils.makeQueryString(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("cursor", "10"), new BasicNameValuePair("q", "a b&c"),
                new BasicNameValuePair("lang", null))));
    }
}
