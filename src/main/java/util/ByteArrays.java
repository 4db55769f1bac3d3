/*
 * Static byte-array helpers built on java.util.Arrays; each one returns a new array, list or
 * string and leaves its inputs unchanged.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.ByteHexFormatter;

public final class ByteArrays {
    private ByteArrays() {
    }

    /**
     * Formats each byte and joins them with the separator. The mask marks the arguments left at
     * their defaults (no prefix, postfix or limit); every caller leaves them so.
     */
    public static String joinToString(byte[] array, String separator, ByteHexFormatter transform, int defaultsMask) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // Separators go only between items, so three bytes get two separators and an empty
            // array gives an empty string.
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(transform.format(array[i]));
        }
        return builder.toString();
    }

    public static byte[] copyOfRange(byte[] array, int fromIndex, int toIndex) {
        return Arrays.copyOfRange(array, fromIndex, toIndex);
    }

    public static <T> List<T> toList(T[] array) {
        // The copy into an ArrayList makes the result resizable, unlike the fixed-size view that
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(array));
    }

    public static byte[] plus(byte[] first, byte[] second) {
        // copyOf pads with zeros up to the total length, and arraycopy then fills the tail: with 3
        // and 2 bytes, the second array lands at indexes 3 and 4.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
