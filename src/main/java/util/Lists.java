/*
 * Math.min keeps a count beyond the size inside subList's bounds, and the result is always a new
 * list; for example, drop(2, [a, b, c]) gives [c].
 */
package util;

import java.util.ArrayList;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    /** The list without its first count items; empty when it has no more than that. */
    public static <T> List<T> drop(int count, List<T> list) {
        return new ArrayList<>(list.subList(Math.min(count, list.size()), list.size()));
    }
}
