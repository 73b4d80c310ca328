/*
 * Stores a runtime config and reads it in two ways: through PSRuntime for raw keys and through the
 * game's Runtime for typed settings. PSRuntime is initialised, and Runtime is given the context,
 * before each is read.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import in.mellavo.common.PSRuntime;
import in.mellavo.word_up.Runtime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runtime config from wf_runtime.json. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeConfigTest {
    @Test
    public void valuesComeFromTheStoredConfigWithDefaultsWhenAbsent() throws Exception {
        Host.store("wf_runtime.json", "{\"spinWheelInterval\":60,\"rawRuntime\":{\"psciMaxRv2\":1,\"label\":\"x\"}}");
        PSRuntime.init(Host.app());
        assertEquals(1, PSRuntime.getRawRuntimeInt("psciMaxRv2"));
        // A missing int key reads as 0, and a missing string key reads as null.
        assertEquals(0, PSRuntime.getRawRuntimeInt("absent"));
        assertEquals("x", PSRuntime.getRawRuntimeString("label"));
        assertNull(PSRuntime.getRawRuntimeString("absent"));

        Runtime.setContext(Host.app());
        assertEquals(60, Runtime.get().getSpinWheelInterval());
        // The second store is seen without setting the context again, so Runtime.get() reads the
        // newly stored file, where an interval of 0 gives 720.
        Host.store("wf_runtime.json", "{\"spinWheelInterval\":0}");
        assertEquals("a zero interval keeps the positive default", 720, Runtime.get().getSpinWheelInterval());
    }
}
