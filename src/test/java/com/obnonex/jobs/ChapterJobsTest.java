/*
 * Drives a running game through scripted commands with Play and checks the printed trace for chat,
 * sound, spawn, block and payload lines. It covers chapter 2's memories and reunion, placing the
 * last frame of a test portal ring, and chapter 3's dragon lock, finale and credits. Each test
 * starts its own host in a fresh temp folder and is closed by the AfterEach hook.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.lore.LoreWorldData;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 25, 26, 27: chapter 2, the portal, chapter 3. */
class ChapterJobsTest {

    /**
     * A fresh folder per test holds the world and config, so no state carries from one test into
     * the next.
     */
    @TempDir
    Path dir;
    private Play play;

    /** Story mode, chosen on the first-join screen; the join gives book, diary and notebook (hotbar slots 1-3). */
    private void start() {
        play = Play.start(dir).pastFirstJoin("História", "Normal");
    }

    @AfterEach
    void quit() {
        // play is still null if start() failed, so the guard keeps a second error from hiding the
        // first.
        if (play != null) play.run("quit");
    }

    @Test
    void chapter2MemoriesDeanMapAndReunion() {
        start();
        // The affection command with 7 must be rejected as an incorrect argument; key 4 and use
        // then open the map that was just given, seen as the MemoryMapScreen line.
        List<String> out = play.run("/penumbra lore dean catch", "/penumbra lore afeto 7", "/penumbra lore give map", "key 4", "use");
        assertSaw(out, "actionbar Dev: Dean pegou você.");
        assertSaw(out, "Incorrect argument");
        assertSaw(out, "screen MemoryMapScreen");
        // ESCAPE closes the map screen first; the 1000 ticks after memory 1 give time for both the
        // memory line and the affection line to appear.
        out = play.run("key ESCAPE", "/penumbra lore memoria 1", "tick 1000");
        assertSaw(out, "chat Dev: Lembrança 1.");
        assertSaw(out, "actionbar Dev: Afeto de Kev: 1");
        // The 2400 ticks run the chapter 2 cutscene, and ESCAPE plus 300 more ticks get past its
        // end before status is read.
        out = play.run("/penumbra lore cutscene2", "tick 2400", "key ESCAPE", "tick 300", "/penumbra lore status");
        assertSaw(out, "payload s2c penumbra:cutscene Dev");
        assertSaw(out, "sound penumbra:c2_dean_01");
        assertSaw(out, "sound penumbra:c2_kev_01");
        assertSaw(out, "spawn minecraft:item");
        assertSaw(out, "Capítulo de Kev concluído.");
        assertSaw(out, "Lore: estágio Portal");
        assertFalse(Play.saw(out, "sound penumbra:chapter_end"), "the reunion ends Kev's part, not chapter 2");
    }

    @Test
    void portalFramePlacedOpensRingToEnd() {
        start();
        // Using the block at 0 63 7 from z 6 puts the frame on top at 0 64 7, as the block line
        // shows, finishing the ring built by the portal command.
        List<String> out = play.run("/tp 0 64 0 0 0", "/penumbra lore portal", "key 4", "/tp 0 64 6 0 0", "use 0 63 7",
                "tick 100", "key ESCAPE", "tick 300", "/penumbra lore status");
        assertSaw(out, "Anel de teste montado");
        assertSaw(out, "block 0 64 7 minecraft:end_portal_frame[eye=true,facing=north]");
        // An end_portal block at 0 64 5 shows the ring was judged complete and its inside filled.
        assertSaw(out, "block 0 64 5 minecraft:end_portal");
        assertSaw(out, "sound penumbra:portal_awaken");
        assertSaw(out, "sound penumbra:chapter_end");
        assertSaw(out, "Lore: estágio End");
    }

    @Test
    void chapter3KailanLockFinaleAndCredits() {
        start();
        // The lock is asked twice: with no Kailan memories it names the player still missing, and
        // with all of them it frees the dragon.
        List<String> out = play.run("/penumbra lore kailan vigia", "tick 40", "/penumbra lore lembrancas_kailan nenhuma",
                "/penumbra lore trava", "/penumbra lore lembrancas_kailan todas", "/penumbra lore trava");
        assertSaw(out, "spawn penumbra:kailan");
        assertSaw(out, "dragão TRAVADO; faltam: Dev");
        assertSaw(out, "dragão livre (1 online)");
        // The finale runs in group form and the egg is declined before credits are shown.
        out = play.run("/penumbra lore final grupo", "tick 1300", "/penumbra lore ovo nao", "tick 1500",
                "/penumbra lore status", "/penumbra lore creditos a");
        assertSaw(out, "Lore: estágio Concluída", "escolha guardou");
        assertSaw(out, "screen Credits");
        // The egg decision is read straight from the server's world data; declining with "nao"
        // must store 2.
        assertEquals(2, LoreWorldData.get(play.host.server()).eggChoice);
    }
}
