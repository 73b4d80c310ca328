/*
 * Checks that local storage starts empty and keeps the last of two writes to one key. It also
 * checks that the store is backed by the jsb.sqlite database and still returns that value after
 * being opened again.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local storage shared with the game script. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    @Test
    public void valuesAreKeptInJsbSqliteAcrossRestarts() {
        assertTrue(GameSpecific.initLocalStorage(Host.app()));
        assertNull(GameSpecific.loadFromLocalStorage("wf.json"));
        GameSpecific.saveToLocalStorage("wf.json", "{\"cash\":1}");
        GameSpecific.saveToLocalStorage("wf.json", "{\"cash\":2}");
        assertTrue(Host.app().getDatabasePath("jsb.sqlite").exists());

        // Opening the storage again, as a new launch does, is expected to return the second write,
        // not the first.
        assertTrue(GameSpecific.initLocalStorage(Host.app()));
        assertEquals("{\"cash\":2}", GameSpecific.loadFromLocalStorage("wf.json"));
    }
}
