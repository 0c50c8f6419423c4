/*
 * Null-tolerant string helpers: emptiness tests, joining, regex extraction and a reflection-based
 * toString.
 */
package jp.quatenex.cafe.android.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NaverCafeStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to U+0020, so " \t" is blank even though isEmpty calls it
        // non-empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Null elements join as "", a null array gives null.
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // A null separator joins with nothing between; {"a", null, "b"} with "," gives "a,,b",
            // and an empty array gives "".
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Every match of regex in text (group 0), in order; empty for a null text.
     */
    public static List<String> extractRegexTokens(String regex, String text) {
        List<String> tokens = new ArrayList<String>();
        if (text != null) {
            // The pattern is compiled on every call, and an invalid regex throws
            // PatternSyntaxException. For "\\d+" and "a12b3" the result is ["12", "3"].
            Matcher matcher = Pattern.compile(regex).matcher(text);
            while (matcher.find()) {
                tokens.add(matcher.group());
            }
        }
        return tokens;
    }

    /**
     * "SimpleName@hash[field=value,...]" over the instance fields of the class and its parents.
     */
    public static String reflectionToString(Object object) {
        if (object == null) {
            return "<null>";
        }
        // The identity hash keeps the prefix independent of any overridden hashCode.
        StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('@')
                .append(Integer.toHexString(System.identityHashCode(object))).append('[');
        boolean first = true;
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Unlike reflectionHashCode, this includes transient fields.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // Subclass fields come first and null values print as "null", so a class Point
                    // with x = 1 and name null gives "Point@<hex>[x=1,name=null]"; an object
                    // without fields ends in "[]".
                    sb.append(first ? "" : ",").append(field.getName()).append('=').append(field.get(object));
                    first = false;
                } catch (Exception e) {
                    // inaccessible fields are left out
                }
            }
        }
        return sb.append(']').toString();
    }
}
