/*
 * Checks HashUtil's null-tolerant equality helpers and its multiply-by-37 hash combining.
 */
package app.util.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hash helpers. */
public class HashUtilTest {
    @Test
    public void equalityIsNullSafeAndElementWise() {
        assertTrue(HashUtil.objectEquals(null, null));
        assertFalse(HashUtil.objectEquals(null, "a"));
        assertFalse(HashUtil.objectEquals("a", null));
        // Arrays compare element by element, and matching nulls count as equal; a length mismatch
        // or a null array is unequal.
        assertTrue(HashUtil.arrayEquals(new Object[]{"a", null}, new Object[]{"a", null}));
        assertFalse(HashUtil.arrayEquals(new Object[]{"a"}, new Object[]{"a", "b"}));
        assertFalse(HashUtil.arrayEquals(new Object[]{"a"}, null));
    }

    @Test
    public void hashesCombineWithMultiplier37() {
        // combineHash(1, 5) is 1 × 37 + 5 = 42.
        assertEquals(42, HashUtil.combineHash(1, 5));
        // A null object hashes as 0 and true as 1, so the typed variants reduce to plain
        // combineHash.
        assertEquals(HashUtil.combineHash(7, 0), HashUtil.combineHashObject(7, null));
        assertEquals(HashUtil.combineHash(7, "x".hashCode()), HashUtil.combineHashObject(7, "x"));
        assertEquals(HashUtil.combineHash(7, 1), HashUtil.combineHashBoolean(7, true));
    }
}
