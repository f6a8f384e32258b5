/*
 * Encodes a fully set LoreState with LoreState.CODEC and parses it back, field by field. It then
 * parses a sparse map shaped like an old save to check that absent fields come back unset and
 * out-of-range ones are pulled back. Both directions use a DynamicOps whose tree is the plain
 * value itself.
 */
package com.obnonex.core.lore;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.DynamicOps;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LoreStateCodecTest {

    /** The codec's plain tree as the format itself. */
    private static final DynamicOps<Object> TREE = new DynamicOps<>() {
        @Override
        public Object fromTree(Object tree) {
            return tree;
        }

        @Override
        public Object toTree(Object value) {
            return value;
        }
    };

    @Test
    void savedStateComesBack() {
        LoreState s = new LoreState();
        s.stage = LoreStage.END;
        s.endingPending = true;
        s.kevId = "kev-1";
        s.visitedGuiHouse = true;
        s.echoes = 5;
        s.houseMemories = 9;
        s.memories = 0x15;
        s.pages = 0x7FF;
        s.notebookGiven = true;
        s.sceneShield = true;

        // orElseThrow on result() turns any encode or parse error into a test failure instead of
        // an empty value passing silently.
        Object tree = LoreState.CODEC.encodeStart(TREE, s).result().orElseThrow();
        LoreState back = LoreState.CODEC.parse(TREE, tree).result().orElseThrow();
        assertEquals(LoreStage.END, back.stage);
        assertTrue(back.endingPending);
        assertEquals("kev-1", back.kevId);
        // visitedTomHouse was never set, so it must read false and must not pick up the value of
        // visitedGuiHouse.
        assertFalse(back.visitedTomHouse);
        assertTrue(back.visitedGuiHouse);
        assertEquals(5, back.echoes);
        assertEquals(9, back.houseMemories);
        assertEquals(0x15, back.memories);
        assertEquals(0x7FF, back.pages);
        assertTrue(back.notebookGiven);
        assertTrue(back.sceneShield);
    }

    @Test
    void oldSaveReadsMissingFieldsAsUnsetAndClampsOthers() {
        // Only four keys are present; every other field must take its unset default, and the two
        // out-of-range numbers are clamped on parse.
        LoreState back = LoreState.CODEC.parse(TREE, Map.of("stage", LoreStage.TOM.ordinal(),
                "endingPending", true, "tomRolls", 99, "pages", 0xFFFF)).result().orElseThrow();
        assertEquals(LoreStage.TOM, back.stage);
        // The map saved endingPending as true, but its stage is TOM, so parsing drops it.
        assertFalse(back.endingPending, "a pending ending only stands at stage END");
        // tomRolls saved as 99 reads back as 10, and pages saved as 0xFFFF reads back as 0x7FF.
        assertEquals(10, back.tomRolls);
        assertEquals(0x7FF, back.pages);
        assertFalse(back.notebookGiven);
    }
}
