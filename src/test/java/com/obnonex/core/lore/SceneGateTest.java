/*
 * Checks SceneGate.may for four holds built from three flags: with no flag set every Want gets GO,
 * with the first flag every Want is refused, and the second and third flags give CLEAR_AND_GO for
 * REUNION_FORCED while REUNION and CATCH are refused.
 */
package com.obnonex.core.lore;

import static com.obnonex.core.lore.SceneGate.Verdict.*;
import static com.obnonex.core.lore.SceneGate.Want.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SceneGateTest {

    @Test
    void verdicts() {
        SceneGate.Hold free = SceneGate.hold(false, false, false);
        SceneGate.Hold camera = SceneGate.hold(true, false, false);
        SceneGate.Hold memory = SceneGate.hold(false, true, false);
        SceneGate.Hold found = SceneGate.hold(false, false, true);

        // Looping over every Want means a newly added Want is checked against the free and camera
        // holds without editing the test.
        for (SceneGate.Want w : SceneGate.Want.values()) {
            assertEquals(GO, SceneGate.may(free, w));
            assertEquals(REFUSE, SceneGate.may(camera, w));
        }
        assertEquals(CLEAR_AND_GO, SceneGate.may(memory, REUNION_FORCED));
        assertEquals(CLEAR_AND_GO, SceneGate.may(found, REUNION_FORCED));
        assertEquals(REFUSE, SceneGate.may(memory, REUNION));
        assertEquals(REFUSE, SceneGate.may(found, CATCH));
    }
}
