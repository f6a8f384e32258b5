package com.obnonex.jobs;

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

    @TempDir
    Path dir;
    private Play play;

    /** Story mode, chosen by command; the join gives book, diary and notebook (hotbar slots 1-3). */
    private void start() {
        play = Play.start(dir);
        play.run("tick 5", "/penumbra modo historia normal", "tick 60", "key ESCAPE");
    }

    @AfterEach
    void quit() {
        if (play != null) play.run("quit");
    }

    private static void saw(List<String> out, String... fragments) {
        assertTrue(Play.saw(out, fragments), String.join(" + ", fragments) + " not in:\n" + String.join("\n", out));
    }

    @Test
    void chapter2MemoriesDeanMapAndReunion() {
        start();
        List<String> out = play.run("/penumbra lore dean catch", "/penumbra lore afeto 7", "/penumbra lore give map", "key 4", "use");
        saw(out, "actionbar Dev: Dean pegou você.");
        saw(out, "Incorrect argument");
        saw(out, "screen MemoryMapScreen");
        out = play.run("key ESCAPE", "/penumbra lore memoria 1", "tick 1000");
        saw(out, "chat Dev: Lembrança 1.");
        saw(out, "actionbar Dev: Afeto de Kev: 1");
        out = play.run("/penumbra lore cutscene2", "tick 2400", "key ESCAPE", "tick 300", "/penumbra lore status");
        saw(out, "payload s2c penumbra:cutscene Dev");
        saw(out, "spawn minecraft:item");
        saw(out, "Capítulo de Kev concluído.");
        saw(out, "Lore: estágio Portal");
        assertFalse(Play.saw(out, "sound penumbra:chapter_end"), "the reunion ends Kev's part, not chapter 2");
    }

    @Test
    void portalFramePlacedOpensRingToEnd() {
        start();
        List<String> out = play.run("/tp 0 64 0 0 0", "/penumbra lore portal", "key 4", "/tp 0 64 6 0 0", "use 0 63 7",
                "tick 100", "key ESCAPE", "tick 300", "/penumbra lore status");
        saw(out, "Anel de teste montado");
        saw(out, "block 0 64 7 minecraft:end_portal_frame[eye=true,facing=north]");
        saw(out, "block 0 64 5 minecraft:end_portal");
        saw(out, "sound penumbra:portal_awaken");
        saw(out, "sound penumbra:chapter_end");
        saw(out, "Lore: estágio End");
    }

    @Test
    void chapter3KailanLockFinaleAndCredits() {
        start();
        List<String> out = play.run("/penumbra lore kailan vigia", "tick 40", "/penumbra lore lembrancas_kailan nenhuma",
                "/penumbra lore trava", "/penumbra lore lembrancas_kailan todas", "/penumbra lore trava");
        saw(out, "spawn penumbra:kailan");
        saw(out, "dragão TRAVADO; faltam: Dev");
        saw(out, "dragão livre (1 online)");
        out = play.run("/penumbra lore final grupo", "tick 1300", "/penumbra lore ovo nao", "tick 1500",
                "/penumbra lore status", "/penumbra lore creditos a");
        saw(out, "Lore: estágio Concluída", "escolha guardou");
        saw(out, "screen Credits");
        assertEquals(2, LoreWorldData.get(play.host.server()).eggChoice);
    }
}
