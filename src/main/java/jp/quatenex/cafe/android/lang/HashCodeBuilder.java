package jp.quatenex.cafe.android.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Reflection-based hash over an object's own and inherited fields, for use in hashCode methods.
 */
public final class HashCodeBuilder {

    /**
     * Hash of the non-static, non-transient instance fields of the class and its parents.
     */
    public static int reflectionHashCode(Object object) {
        int total = 17;
        // Walks from the runtime class up to, but not including, Object; a null object throws at
        // getClass.
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // Each field folds in as total*37+hash, wrapping on overflow: a lone Integer
                    // field 5 gives 17*37+5 = 634, and an object without fields gives 17. Object
                    // arrays hash by content, and null counts as 0.
                    total = total * 37 + (value instanceof Object[] ? Arrays.deepHashCode((Object[]) value)
                            : value == null ? 0 : value.hashCode());
                } catch (Exception e) {
                    // inaccessible fields are left out
                }
            }
        }
        return total;
    }
}
