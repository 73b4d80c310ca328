/*
 * Static helpers for writing equals and hashCode. They compare single objects with null handling,
 * compare arrays element by element, and build a running hash by multiplying the accumulator by 37
 * and adding each field's hash.
 */
package app.util.hash;

/**
 * Utilities for hash implementations.
 */
public final class HashUtil {
    public static boolean objectEquals(Object a, Object b) {
        return a == null ? (b == null) : a.equals(b);
    }

    public static boolean arrayEquals(Object[] a, Object[] b) {
        if (a == null)
            return b == null;
        if (b == null || a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (!objectEquals(a[i], b[i])) {
                return false;
            }
        }

        return true;
    }

    public static int combineHashObject(int h, Object value) {
        return combineHash(h, value != null ? value.hashCode() : 0);
    }

    public static int combineHashBoolean(int h, boolean value) {
        return combineHash(h, value ? 1 : 0);
    }

    /**
     * Example: combineHash(1, 5) gives 42; overflow wraps silently.
     */
    public static int combineHash(int h, int v) {
        return h * 37 + v;
    }
}
