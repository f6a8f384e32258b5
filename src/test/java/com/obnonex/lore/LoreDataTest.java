/*
 * Checks two kinds of lore data that must survive a save. A memory map item, encoded to NBT and
 * decoded, must keep each point of its fortress site as an int array. World choices set before a
 * host quits must be read back by a new host started on the same folder.
 */
package com.obnonex.lore;

import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.core.structure.FortressSites;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_5455;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lore data that must survive a save: the memory map and the world's choices. */
class LoreDataTest {

    @TempDir
    Path dir;

    @Test
    void memoryMapSurvivesNbt() {
        Play.start(dir);
        // a is passed twice and b once. The checks show b stored under "max", and the three memory
        // points flattened into "memorias" as nine ints in order.
        FortressSites.P a = new FortressSites.P(1, 2, 3), b = new FortressSites.P(40, 50, 60);
        FortressSites.Site site = new FortressSites.Site(7L, new FortressSites.P(5, 6, 7),
                List.of(new FortressSites.P(10, 11, 12), new FortressSites.P(13, 14, 15), new FortressSites.P(16, 17, 18)),
                List.of(), a, new FortressSites.P(8, 9, 10), a, b);
        class_1799 map = MemoryMapItem.of(site);
        // Encodes the stack and decodes it again, so the data is read from a copy that went
        // through NBT.
        class_1799 back = class_1799.method_57359(class_5455.INSTANCE, (class_2487) map.method_57358(class_5455.INSTANCE));

        class_2487 data = MemoryMapItem.data(back);
        assertNotNull(data);
        assertArrayEquals(new int[] { 40, 50, 60 }, data.method_10561("max"));
        assertArrayEquals(new int[] { 8, 9, 10 }, data.method_10561("entrada"));
        assertArrayEquals(new int[] { 5, 6, 7 }, data.method_10561("kev"));
        assertArrayEquals(new int[] { 10, 11, 12, 13, 14, 15, 16, 17, 18 }, data.method_10561("memorias"));
        // A map made straight from the item, with no site, gives null.
        assertNull(MemoryMapItem.data(new class_1799(LoreContent.MEMORY_MAP)), "a blank map has no plan");
    }

    @Test
    void worldChoicesSurviveARestart() {
        Play first = Play.start(dir);
        LoreWorldData d = LoreWorldData.get(first.host.server());
        d.eggChoice = 2;
        d.method_80();
        LoreWorldData.markBonusBook(first.host.server());
        first.host.quit();

        // The new host starts on the same folder, so these values come only from what the first
        // host saved.
        LoreWorldData again = LoreWorldData.get(Play.start(dir).host.server());
        assertEquals(2, again.eggChoice);
        assertTrue(again.bonusBook);
    }
}
