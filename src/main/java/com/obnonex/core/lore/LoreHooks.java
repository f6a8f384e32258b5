package com.obnonex.core.lore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that are called after a player's ending.
 */
public final class LoreHooks {

    private LoreHooks() {}

    /**
     * Copy-on-write lets a listener register while fire is looping, and that loop keeps its
     * snapshot.
     */
    private static final List<AfterEnding> LISTENERS = new CopyOnWriteArrayList<>();

    public static void register(AfterEnding listener) {
        LISTENERS.add(listener);
    }

    /** Notifies every registered listener of a player's ending and choice. */
    public static void fire(UUID player, int choice) {
        // A listener that throws stops the loop, and the later ones are not called.
        for (AfterEnding l : LISTENERS) l.afterEnding(player, choice);
    }

    /** Called after an ending, with the player and the choice they made. */
    public interface AfterEnding {
        void afterEnding(UUID player, int choice);
    }
}
