/*
 * Concatenation helpers; the three-argument form puts the int's decimal digits between the two
 * strings, so ("a", 3, "b") gives "a3b".
 */
package text;

public final class Strings {
    private Strings() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, int number, String last) {
        return first + number + last;
    }
}
