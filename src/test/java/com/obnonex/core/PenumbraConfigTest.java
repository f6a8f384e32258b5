/*
 * Saves a config holding out-of-range values, loads it back and checks that loading pulls each
 * number into range and runs the preset through CrtPreset.parse without marking the file broken.
 */
package com.obnonex.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PenumbraConfigTest {

    @TempDir
    Path dir;

    @Test
    void savedValuesComeBackClamped() throws Exception {
        Path file = dir.resolve("penumbra.json");
        PenumbraConfig c = new PenumbraConfig();
        // Worked case: strength 9 must come back as 1.5, darken -1 as 0 and grain 40 as 6.
        c.atmosphereStrength = 9f;
        c.darken = -1f;
        c.grainSize = 40;
        c.crtPreset = "nonsense";
        c.save(file);

        PenumbraConfig back = PenumbraConfig.load(file);
        assertFalse(back.broken);
        assertEquals(1.5f, back.atmosphereStrength);
        assertEquals(0f, back.darken);
        assertEquals(6, back.grainSize);
        assertEquals(CrtPreset.parse("nonsense").id(), back.crtPreset);
        // The loaded config carries the current VERSION.
        assertEquals(PenumbraConfig.VERSION, back.configVersion);
    }
}
