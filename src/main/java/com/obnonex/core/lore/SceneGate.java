package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether a reunion or a Dean catch may start, given what already holds the player.
 * A camera scene is never interrupted; a memory or the found sequence (soft holds) is
 * ended only by a forced reunion. Nothing holding the player lets anything go.
 */
public final class SceneGate {

    private SceneGate() {}

    public enum Want { REUNION, REUNION_FORCED, CATCH }

    /** GO: start; CLEAR_AND_GO: end the soft holds first, then start; REFUSE: don't start. */
    public enum Verdict { GO, CLEAR_AND_GO, REFUSE }

    /** What holds the player right now. */
    public record Hold(boolean cameraScene, boolean memory, boolean found) {

        @Override
        public String toString() {
            List<String> s = new ArrayList<>();
            if (cameraScene) s.add("cena de câmera");
            if (memory) s.add("lembrança");
            if (found) s.add("sequência do achado");
            return s.isEmpty() ? "nada" : String.join(" + ", s);
        }
    }

    public static Hold hold(boolean cameraScene, boolean memoryRunning, boolean foundSequenceRunning) {
        return new Hold(cameraScene, memoryRunning, foundSequenceRunning);
    }

    public static Verdict may(Hold held, Want want) {
        if (held.cameraScene()) return Verdict.REFUSE; // one camera scene at a time
        if (!held.memory() && !held.found()) return Verdict.GO;
        // a memory or the found sequence: only the dev command cuts it short
        return want == Want.REUNION_FORCED ? Verdict.CLEAR_AND_GO : Verdict.REFUSE;
    }
}
