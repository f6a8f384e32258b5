/*
 * Builds end-portal frame rings in a map keyed by "x,y,z" strings and checks PortalRing's verdicts
 * against it. The cases are placing the twelfth frame, a wrong facing, gaps in the ring, a spot
 * with no ring nearby, using a key on a ring, and finding the one unlit slot. Each test fills the
 * same frames map through ring() before asking PortalRing.
 */
package com.obnonex.core.lore;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PortalRingTest {

    /**
     * The Grid lambda reads this map, so a coordinate with no entry comes back as null, meaning no
     * frame there.
     */
    private final Map<String, PortalRing.Frame> frames = new HashMap<>();
    private final PortalRing.Grid grid = (x, y, z) -> frames.get(x + "," + y + "," + z);

    /** Every slot of the ring around (0,64,0) but the one at index {@code skip}, eyes as given. */
    private void ring(int skip, boolean eyes) {
        for (int i = 0; i < PortalRing.SLOTS.size(); i++) {
            if (i == skip) continue;
            PortalRing.Slot s = PortalRing.SLOTS.get(i);
            frames.put(s.dx() + ",64," + s.dz(), new PortalRing.Frame(s.facing(), eyes));
        }
    }

    @Test
    void twelfthFrameCompletesTheRing() {
        // Slot 4 is left empty so the placement below is the twelfth frame; no frame has an eye,
        // which is why missingEyes then reports all 12.
        ring(4, false);
        PortalRing.Slot s = PortalRing.SLOTS.get(4);
        PortalRing.Result r = PortalRing.placed(grid, s.dx(), 64, s.dz(), s.facing());
        assertEquals(PortalRing.Kind.COMPLETES, r.kind());
        assertEquals(0, r.cx());
        assertEquals(0, r.cz());
        assertEquals(12, PortalRing.missingEyes(grid, 0, 64, 0).size());
    }

    @Test
    void wrongFacingOrMissingFramesDoNotComplete() {
        ring(4, true);
        PortalRing.Slot s = PortalRing.SLOTS.get(4);
        // Adding one modulo 4 to the slot's facing ordinal picks another direction, so this
        // placement has the right spot but the wrong facing.
        PortalRing.Dir wrong = PortalRing.Dir.values()[(s.facing().ordinal() + 1) % 4];
        assertEquals(PortalRing.Kind.WRONG_FACING, PortalRing.placed(grid, s.dx(), 64, s.dz(), wrong).kind());

        // Removing slot 0 leaves a second gap, so the same correct placement at slot 4 now gives
        // MISSING_FRAMES.
        frames.remove(PortalRing.SLOTS.get(0).dx() + ",64," + PortalRing.SLOTS.get(0).dz());
        assertEquals(PortalRing.Kind.MISSING_FRAMES, PortalRing.placed(grid, s.dx(), 64, s.dz(), s.facing()).kind());
        // Around (50, 64, 50) the map holds no frames at all, so the verdict is NOT_A_RING rather
        // than MISSING_FRAMES.
        assertEquals(PortalRing.Kind.NOT_A_RING, PortalRing.placed(grid, 50, 64, 50, s.facing()).kind());
    }

    @Test
    void keyOnAFullRingAndTheLitGap() {
        // Eleven frames, all with eyes; slot 7 is the gap.
        ring(7, true);
        PortalRing.Slot first = PortalRing.SLOTS.get(0);
        assertEquals(PortalRing.Kind.MISSING_FRAMES, PortalRing.keyUsed(grid, first.dx(), 64, first.dz()).kind());

        // The result holds the gap's x, y and z, two zeros for this ring, and the gap's facing
        // ordinal; the lambda's answer of 1 lets the gap through, while 0 on the next line makes
        // elevenLit return null.
        int[] gap = PortalRing.elevenLit(grid, first.dx(), 64, first.dz(), (x, z) -> 1);
        PortalRing.Slot g = PortalRing.SLOTS.get(7);
        assertArrayEquals(new int[] { g.dx(), 64, g.dz(), 0, 0, g.facing().ordinal() }, gap);
        assertNull(PortalRing.elevenLit(grid, first.dx(), 64, first.dz(), (x, z) -> 0));

        // Filling slot 7 with an eyeless frame closes the ring, so the same keyUsed call now
        // reports KEY_COMPLETES.
        frames.put(g.dx() + ",64," + g.dz(), new PortalRing.Frame(g.facing(), false));
        assertEquals(PortalRing.Kind.KEY_COMPLETES, PortalRing.keyUsed(grid, first.dx(), 64, first.dz()).kind());
    }
}
