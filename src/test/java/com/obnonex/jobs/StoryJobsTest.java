package com.obnonex.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.lore.LoreContent;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 23, 24, 29, 30, 33: story state, chapter 1, notebook and pages, journal and books, client cutscenes. */
class StoryJobsTest {

    @TempDir
    Path dir;
    private Play play;

    /** Starts the host in story mode and closes the first-join screens (mode choice, warning, intro book). */
    private Play start() {
        play = Play.start(dir);
        play.run("tick 2", "press Entrar", "tick 80", "key ESCAPE", "tick 100", "key ESCAPE", "tick 120");
        return play;
    }

    @AfterEach
    void quit() {
        if (play != null) play.run("quit");
    }

    private static void saw(List<String> out, String... fragments) {
        assertTrue(Play.saw(out, fragments), String.join(" + ", fragments) + " not in:\n" + String.join("\n", out));
    }

    @Test
    void storyStateStageCardsHintsGivesAndReset() {
        start();
        List<String> out = play.run("/penumbra lore stage kev", "tick 40");
        saw(out, "payload s2c penumbra:lore_sync Dev");
        saw(out, "Lore: estágio Kev");
        saw(out, "Diário: 4 entradas");
        saw(out, "sound penumbra:journal_update");

        out = play.run("/penumbra lore card 3", "/penumbra lore hint 2", "tick 40");
        saw(out, "payload s2c penumbra:lore_event Dev");
        saw(out, "sound penumbra:whisper");
        saw(out, "sound penumbra:chapter_end");
        saw(play.run("/penumbra lore card 9"), "Incorrect argument");

        play.run("/penumbra lore give frame", "/penumbra lore give memory");
        var inv = play.host.player("Dev").method_31548();
        assertTrue(inv.method_18862(Set.of(LoreContent.REUNION_FRAME_ITEM)));
        assertTrue(inv.method_18862(Set.of(LoreContent.TOM_MEMORY)));

        saw(play.run("/penumbra lore reset"), "Lore reiniciada.");
        saw(play.run("/penumbra lore status"), "Lore: estágio Tom");
    }

    @Test
    void chapterOneReunionAtNightThenHouseMemories() {
        start();
        List<String> out = play.run("/time set 18000", "/penumbra lore tom", "tick 100");
        saw(out, "chat Dev: Tom chamado.");
        saw(out, "spawn penumbra:crawler");
        saw(out, "spawn penumbra:tom");
        saw(out, "payload s2c penumbra:cutscene Dev");
        saw(play.run("tick 1000"), "Capítulo de Tom concluído.");
        saw(play.run("/penumbra lore status"), "Lore: estágio Kev");

        saw(play.run("/penumbra lore casas ambas"), "Casas visitadas: Tom sim, Guilberte sim");
        out = play.run("/penumbra lore casa_memoria G3", "tick 600");
        saw(out, "Lembrança da casa G3.");
        saw(out, "penumbra:interruptor_tom[estado=1");
        saw(play.run("/penumbra lore casa_interruptor"), "actionbar Dev: Nota do interruptor");
        saw(play.run("/penumbra lore casas_lembrancas todas"), "T1 T2 T3 G1 G2 G3");
        saw(play.run("/penumbra lore casa_mapa", "tick 2"), "screen HouseMapScreen");
        saw(play.run("/penumbra lore casa_memoria X9"), "Incorrect argument");
    }

    @Test
    void loosePagesGoIntoTheNotebook() {
        start();
        saw(play.run("/penumbra lore folhas 3"), "Páginas: 1 de 11");
        saw(play.run("/penumbra lore folhas todas"), "Páginas: 11 de 11");
        saw(play.run("/penumbra lore folhas reset"), "Páginas: 0 de 11");

        play.run("/setblock 2 64 2 penumbra:folha_solta[facing=west,page=4]");
        saw(play.run("use 2 64 2"), "actionbar Dev: Página guardada (1 de 11)");
        saw(play.run("use 2 64 2"), "actionbar Dev: Esta página já está no caderno.");

        // the hotbar: Tom's book, the diary, the notebook
        List<String> out = play.run("key 3", "use", "tick 2", "key RIGHT");
        saw(out, "screen LoreBookScreen \"Caderno\"");
        saw(out, "sound minecraft:item.book.page_turn");
    }

    @Test
    void journalAndBooksOpenAndTurn() {
        start();
        List<String> out = play.run("key J", "tick 1", "key RIGHT");
        saw(out, "screen JournalScreen \"Diário\"");
        saw(out, "sound minecraft:item.book.page_turn");
        saw(play.run("key ESCAPE"), "screen closed");
        saw(play.run("key 2", "use"), "screen JournalScreen \"Diário\"");
        play.run("key ESCAPE");

        // Tom's book has two pages (books/pt_br/tom_e_guilberte.json): one turn, then the last page
        saw(play.run("key 1", "use", "tick 1"), "screen LoreBookScreen \"Tom e Guilberte\"");
        saw(play.run("key RIGHT"), "sound minecraft:item.book.page_turn");
        assertFalse(Play.saw(play.run("key RIGHT"), "page_turn"));
    }

    @Test
    void cutscenesPlayVoicesAndEscapeSkips() {
        start();
        List<String> out = play.run("/penumbra lore cutscene", "tick 60");
        saw(out, "payload s2c penumbra:cutscene Dev");
        saw(out, "sound penumbra:voice_tom_01");
        saw(play.run("key ESCAPE 60", "tick 60"), "payload c2s penumbra:cutscene_skip Dev");
        saw(play.run("tick 300"), "Capítulo de Tom concluído.");

        out = play.run("/penumbra lore cutscene2", "tick 400");
        saw(out, "sound penumbra:c2_dean_01");
        saw(out, "sound penumbra:c2_kev_01");
    }
}
