/*
 * Runs the story side on a live host in story mode: the lore stage with its cards, hints, item
 * gives and reset; chapter 1's reunion and house memories; loose pages and the notebook; the
 * journal and books; and client cutscenes. Checks come from the command trace and, for items, from
 * Dev's inventory. Each test starts its own host in a fresh folder and the AfterEach hook quits
 * it.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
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
        play = Play.start(dir).pastFirstJoin();
        // The test commands start only after 120 ticks have passed since the first join.
        play.run("tick 120");
        return play;
    }

    @AfterEach
    void quit() {
        if (play != null) play.run("quit");
    }

    @Test
    void storyStateStageCardsHintsGivesAndReset() {
        start();
        // Moving to stage kev syncs the lore to the client, the journal then holds 4 entries and
        // its update sound plays.
        List<String> out = play.run("/penumbra lore stage kev", "tick 40");
        assertSaw(out, "payload s2c penumbra:lore_sync Dev");
        assertSaw(out, "Lore: estágio Kev");
        assertSaw(out, "Diário: 4 entradas");
        assertSaw(out, "sound penumbra:journal_update");

        // Card 3 and hint 2 both reach the client as lore events; card 9 is out of range and
        // rejected.
        out = play.run("/penumbra lore card 3", "/penumbra lore hint 2", "tick 40");
        assertSaw(out, "payload s2c penumbra:lore_event Dev");
        assertSaw(out, "sound penumbra:whisper");
        assertSaw(out, "sound penumbra:chapter_end");
        assertSaw(play.run("/penumbra lore card 9"), "Incorrect argument");

        // Both given items must then be found in Dev's inventory.
        play.run("/penumbra lore give frame", "/penumbra lore give memory");
        var inv = play.host.player("Dev").method_31548();
        assertTrue(inv.method_18862(Set.of(LoreContent.REUNION_FRAME_ITEM)));
        assertTrue(inv.method_18862(Set.of(LoreContent.TOM_MEMORY)));

        // Reset puts the lore back at stage Tom.
        assertSaw(play.run("/penumbra lore reset"), "Lore reiniciada.");
        assertSaw(play.run("/penumbra lore status"), "Lore: estágio Tom");
    }

    @Test
    void chapterOneReunionAtNightThenHouseMemories() {
        start();
        // At night the tom command calls the crawler and Tom and starts a cutscene; 1000 more
        // ticks end the chapter and move the stage to Kev.
        List<String> out = play.run("/time set 18000", "/penumbra lore tom", "tick 100");
        assertSaw(out, "chat Dev: Tom chamado.");
        assertSaw(out, "spawn penumbra:crawler");
        assertSaw(out, "spawn penumbra:tom");
        assertSaw(out, "payload s2c penumbra:cutscene Dev");
        assertSaw(play.run("tick 1000"), "Capítulo de Tom concluído.");
        assertSaw(play.run("/penumbra lore status"), "Lore: estágio Kev");

        // "ambas" marks both houses as visited.
        assertSaw(play.run("/penumbra lore casas ambas"), "Casas visitadas: Tom sim, Guilberte sim");
        // House memory G3 must show its line and, within 600 ticks, set a switch block to state 1.
        out = play.run("/penumbra lore casa_memoria G3", "tick 600");
        assertSaw(out, "Lembrança da casa G3.");
        assertSaw(out, "penumbra:interruptor_tom[estado=1");
        assertSaw(play.run("/penumbra lore casa_interruptor"), "actionbar Dev: Nota do interruptor");
        // "todas" lists all six house memories in order.
        assertSaw(play.run("/penumbra lore casas_lembrancas todas"), "T1 T2 T3 G1 G2 G3");
        assertSaw(play.run("/penumbra lore casa_mapa", "tick 2"), "screen HouseMapScreen");
        // X9 is not a house memory, so the argument is rejected.
        assertSaw(play.run("/penumbra lore casa_memoria X9"), "Incorrect argument");
    }

    @Test
    void loosePagesGoIntoTheNotebook() {
        start();
        // "3" adds a single page, "todas" fills all 11 and "reset" empties the notebook.
        assertSaw(play.run("/penumbra lore folhas 3"), "Páginas: 1 de 11");
        assertSaw(play.run("/penumbra lore folhas todas"), "Páginas: 11 de 11");
        assertSaw(play.run("/penumbra lore folhas reset"), "Páginas: 0 de 11");

        // The first use of the page block stores page 4; using it again reports it is already in
        // the notebook.
        play.run("/setblock 2 64 2 penumbra:folha_solta[facing=west,page=4]");
        assertSaw(play.run("use 2 64 2"), "actionbar Dev: Página guardada (1 de 11)");
        assertSaw(play.run("use 2 64 2"), "actionbar Dev: Esta página já está no caderno.");

        // the hotbar: Tom's book, the diary, the notebook
        List<String> out = play.run("key 3", "use", "tick 2", "key RIGHT");
        assertSaw(out, "screen LoreBookScreen \"Caderno\"");
        assertSaw(out, "sound minecraft:item.book.page_turn");
    }

    @Test
    void journalAndBooksOpenAndTurn() {
        start();
        // J opens the journal and RIGHT turns a page with a sound.
        List<String> out = play.run("key J", "tick 1", "key RIGHT");
        assertSaw(out, "screen JournalScreen \"Diário\"");
        assertSaw(out, "sound minecraft:item.book.page_turn");
        assertSaw(play.run("key ESCAPE"), "screen closed");
        // Hotbar slot 2 holds the diary, and using it opens the same journal screen.
        assertSaw(play.run("key 2", "use"), "screen JournalScreen \"Diário\"");
        play.run("key ESCAPE");

        // Tom's book has two pages (books/pt_br/tom_e_guilberte.json): one turn, then the last page
        assertSaw(play.run("key 1", "use", "tick 1"), "screen LoreBookScreen \"Tom e Guilberte\"");
        assertSaw(play.run("key RIGHT"), "sound minecraft:item.book.page_turn");
        // A second RIGHT on the last page must not play the turn sound.
        assertFalse(Play.saw(play.run("key RIGHT"), "page_turn"));
    }

    @Test
    void cutscenesPlayVoicesAndEscapeSkips() {
        start();
        // Within 60 ticks the cutscene has reached the client and played Tom's first voice line.
        List<String> out = play.run("/penumbra lore cutscene", "tick 60");
        assertSaw(out, "payload s2c penumbra:cutscene Dev");
        assertSaw(out, "sound penumbra:voice_tom_01");
        // Escape during the cutscene makes the client send cutscene_skip to the server.
        assertSaw(play.run("key ESCAPE 60", "tick 60"), "payload c2s penumbra:cutscene_skip Dev");
    }
}
