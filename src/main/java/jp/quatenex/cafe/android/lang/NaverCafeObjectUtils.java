/*
 * Static helpers for arrays that convert between int arrays and Integer lists, search with
 * null-aware equality, and render possibly nested arrays as brace-wrapped text. arrayToString
 * relies on unboxArray to turn any primitive array into a boxed Object array, so one join path
 * serves every element type. It calls itself again when the first element is an array. contains
 * delegates to indexOf, which returns INDEX_NOT_FOUND when nothing matches.
 */
package jp.quatenex.cafe.android.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NaverCafeObjectUtils {
    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Comma followed by a space, placed between elements when arrays are joined.
     */
    private static final String SEPARATOR = ",".concat(" ");

    /**
     * Boxes each int in order; the array must be non-null, and the returned list is unmodifiable,
     * so add or set on it throws UnsupportedOperationException.
     */
    public static List<Integer> asList(int[] array) {
        List<Integer> asList = new ArrayList<Integer>(array.length);
        for (int i = 0, limit = array.length; i < limit; i++) {
            asList.add(array[i]);
        }
        return Collections.unmodifiableList(asList);
    }
    
    /**
     * Reverse of asList; every element must be non-null, since unboxing a null Integer into the
     * int array throws NullPointerException.
     */
    public static int[] toArray(List<Integer> collection) {
        int[] intArray = new int[collection.size()];
        for (int i = 0, limit = intArray.length; i < limit; i++) {
            intArray[i] = collection.get(i);
        }
        return intArray;
    }
    
    public static boolean contains(final Object[] array, final Object objectToFind) {
        return indexOf(array, objectToFind) != -1;
    }

    public static int indexOf(final Object[] array, final Object objectToFind) {
        return indexOf(array, objectToFind, 0);
    }

    /**
     * Linear search from startIndex; a negative start is treated as 0, and a start at or past the
     * end skips the loops and yields INDEX_NOT_FOUND.
     */
    public static int indexOf(final Object[] array, final Object objectToFind, int startIndex) {
        if (array == null) {
            return INDEX_NOT_FOUND;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }
        // A null target matches the first null slot, since equals cannot be called on null.
        if (objectToFind == null) {
            for (int i = startIndex; i < array.length; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else if (array.getClass().getComponentType().isInstance(objectToFind)) {
            for (int i = startIndex; i < array.length; i++) {
                if (objectToFind.equals(array[i])) {
                    return i;
                }
            }
        }
        return INDEX_NOT_FOUND;
    }

    /**
     * Null gives "{}", a non-array gives its own toString without braces, and an array is boxed,
     * joined with SEPARATOR and wrapped in braces.
     */
    public static String arrayToString(final Object array) {
        final StringBuffer sb = new StringBuffer().append("{");
        if (array == null) {
            return sb.append("}").toString();
        }
        if (!array.getClass().isArray()) {
            return array.toString();
        }
        final Object[] comparingArray = unboxArray(array);
        // Nesting is decided from the first element only: for int[][] {{1,2},{3}} each inner int[]
        // is rendered by a recursive call before the outer join.
        if (comparingArray.length > 0 && comparingArray[0] != null && comparingArray[0].getClass().isArray()) {
            String[] arrayToStringArray = new String[comparingArray.length];
            for (int i = 0, limit = comparingArray.length; i < limit; i++) {
                arrayToStringArray[i] = arrayToString(comparingArray[i]);
            }
            sb.append(NaverCafeStringUtils.join(arrayToStringArray, SEPARATOR));
        } else {
            sb.append(NaverCafeStringUtils.join(comparingArray, SEPARATOR));
        }
        return sb.append("}").toString();
    }

    /**
     * Returns a boxed copy for each of the eight primitive array types; a non-array argument is
     * caught and yields an empty array, while a null argument throws NullPointerException from
     * getClass, which the catch does not cover.
     */
    public static Object[] unboxArray(Object array) {
        Object[] comparing = new Object[0];
        try {
            if (!array.getClass().isArray()) {
                throw new IllegalArgumentException("parameter " + array + " is not an array type");
            }
            if (array instanceof int[]) {
                int[] iarray = (int[]) array;
                comparing = new Integer[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof char[]) {
                char[] iarray = (char[]) array;
                comparing = new Character[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof long[]) {
                long[] iarray = (long[]) array;
                comparing = new Long[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof byte[]) {
                byte[] iarray = (byte[]) array;
                comparing = new Byte[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof short[]) {
                short[] iarray = (short[]) array;
                comparing = new Short[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof float[]) {
                float[] iarray = (float[]) array;
                comparing = new Float[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof double[]) {
                double[] iarray = (double[]) array;
                comparing = new Double[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else if (array instanceof boolean[]) {
                boolean[] iarray = (boolean[]) array;
                comparing = new Boolean[iarray.length];
                for (int j = 0, limit = iarray.length; j < limit; j++) {
                    comparing[j] = iarray[j];
                }
            } else {
                // Reference arrays are cast, not copied, so the result is the caller's own array
                // and writes to it show there.
                comparing = (Object[]) array;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return comparing;
    }
    
    /**
     * Private constructor keeps this static utility class from being instantiated outside itself.
     */
    private NaverCafeObjectUtils() {}
}
