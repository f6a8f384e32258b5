/*
 * Drives a started host through commands and ticks, then checks the output lines and the server
 * player's state. It covers group horror effects and preference sync, nightmares in bed, the run
 * of nights, Kev on the ceiling, structure painting and location, and the showcase tour. Each test
 * calls start() first, which builds a fresh Play on the temporary folder and stores it in the play
 * field. quit() closes that host after every test and relies on that field being set.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.director.GroupServer;
import com.obnonex.lore.KevClingServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 20-22, 28, 31, 32: group play, nightmares, the "Só Terror" nights, Kev on the ceiling, structures, showcase. */
class WorldJobsTest {

    /**
     * JUnit gives each test a new empty folder, so no test sees files another one left.
     */
    @TempDir
    Path dir;
    /**
     * Set only by start(); quit() reads it after each test.
     */
    private Play play;

    /** Starts the host and closes the first-join screens (mode choice, lore warning, intro book). */
    private class_3222 start() {
        play = Play.start(dir).pastFirstJoin();
        return play.host.player("Dev");
    }

    @AfterEach
    void quit() {
        play.host.quit();
    }

    @Test
    void groupHearsTheScreamAndTakesReportedPrefs() {
        class_3222 dev = start();
        // Ana joins as a second player, so the test can check that the effect payload reaches her
        // and not only the player who ran the command.
        List<String> out = play.run("join Ana", "/penumbra terror emboscada mine");
        assertSaw(out, "sound penumbra:jumpscare_tom");
        assertSaw(out, "payload s2c penumbra:horror_fx Ana");
        assertSaw(out, "chat Dev: emboscada mine: ok");
        // The preference goes through the config screen. The client-to-server payload is checked
        // first, then the server-side value it should have changed.
        out = play.run("config", "set Jumpscares = false", "press Save & Quit", "tick 100");
        assertSaw(out, "payload c2s penumbra:player_prefs Dev");
        assertFalse(GroupServer.prefs(dev).jumpscare());
    }

    @Test
    void nightmareInBedSparesTheDreamerAndNeedsTerror() {
        class_3222 dev = start();
        // Before the mode is set to terror, the nightmare command is refused.
        assertSaw(play.run("/penumbra pesadelo agora"), "chat Dev: Pesadelos só existem no modo Só Terror.");
        // Time 18000 is night, when vanilla lets players sleep. The bed is set as two blocks, foot
        // at z 1 and head at z 2, both facing south.
        List<String> out = play.run("/penumbra modo terror normal", "/time set 18000", "/tp 0 64 0", "join Ana",
                "/setblock 1 64 1 minecraft:red_bed[part=foot,facing=south]",
                "/setblock 1 64 2 minecraft:red_bed[part=head,facing=south]",
                "/penumbra pesadelo proximo portas", "sleep", "tick 40", "as Ana hit", "/penumbra pesadelo status");
        assertSaw(out, "chat Dev: O próximo sono é um pesadelo (portas).");
        assertSaw(out, "payload s2c penumbra:nightmare_start Dev");
        assertSaw(out, "[SONHANDO]");
        assertEquals(20f, dev.method_6032()); // Ana's blow does not reach the dreamer

        // The second round forces the 'dormir' path. A bed head must appear at 0 64 2, a column
        // where no bed was set, and another nightmare_start must follow.
        out = play.run("tick 900", "/tp 0 64 0 0 0", "/penumbra pesadelo dormir", "tick 40");
        assertSaw(out, "block 0 64 2 minecraft:red_bed[facing=south,occupied=false,part=head]");
        assertSaw(out, "payload s2c penumbra:nightmare_start Dev");
    }

    @Test
    void nightsGiveCardsStatsVisitorsAndTheEnding() {
        start();
        assertSaw(play.run("/penumbra noites"), "Noites: só existe no modo Só Terror");
        List<String> out = play.run("/penumbra modo terror normal", "/penumbra noites meta 3", "/penumbra noites anoitecer",
                "tick 40", "/penumbra noites amanhecer", "tick 40", "/penumbra noites");
        assertSaw(out, "chat Dev: Meta: 3 (forçada)");
        // Counting the lines, rather than just finding one, also catches an extra card. Exactly
        // two night_card payloads must come across the dusk and dawn.
        assertEquals(2, out.stream().filter(l -> l.equals("payload s2c penumbra:night_card Dev")).count());
        // After one dusk and dawn, the count is 1 against the goal of 3 forced by 'meta 3'.
        assertSaw(out, "chat Dev: noites sobrevividas 1/3");
        assertSaw(out, "chat Dev: você: 1 noites");
        out = play.run("/penumbra noites visita dean", "/penumbra noites visita kailan", "/penumbra noites visita zé",
                "/penumbra noites fim");
        assertSaw(out, "sound penumbra:dean_appear");
        assertSaw(out, "sound penumbra:kailan_appear_behind");
        assertSaw(out, "chat Dev: visita tom|guilberte|kev|dean|kailan");
        assertSaw(out, "payload s2c penumbra:night_final Dev");
        // the final night: its card, the bed refused, the ending at dawn
        out = play.run("/penumbra noites final", "/penumbra noites anoitecer", "tick 40", "/penumbra noites",
                "/setblock 2 64 0 minecraft:red_bed[part=foot,facing=north]",
                "/setblock 2 64 -1 minecraft:red_bed[part=head,facing=north]", "sleep");
        assertSaw(out, "noite 3 em andamento", "[FINAL]");
        // The final night refuses the bed with vanilla's obstructed message key, shown on the
        // action bar.
        assertSaw(out, "actionbar Dev: block.minecraft.bed.obstructed");
        out = play.run("/penumbra noites amanhecer", "tick 40", "/penumbra noites");
        assertSaw(out, "payload s2c penumbra:night_final Dev");
        // After the final dawn, the count reaches the forced goal of 3.
        assertSaw(out, "chat Dev: noites sobrevividas 3/3 (meta cumprida)");
    }

    @Test
    void kevPerchesUnderACeilingThenDropsAndClings() {
        class_3222 dev = start();
        play.run("/penumbra modo terror normal");
        // With nothing overhead there is no ceiling to use. The stone set at 0 67 5 gives one.
        assertSaw(play.run("/penumbra lore teto aqui"), "chat Dev: Nenhum teto bom aqui");
        List<String> out = play.run("/setblock 0 67 5 minecraft:stone", "/penumbra lore teto aqui", "/penumbra lore teto");
        // Kev spawns at the centre of column x 0, z 5, at 67 − 0.7 = 66.3, hanging just under the
        // stone.
        assertSaw(out, "spawn penumbra:kev_teto", "at 0.5 66.3 5.5");
        assertSaw(out, "chat Dev: Kev do teto: no teto");
        // 'cair' makes Kev drop. 60 ticks later he must have latched on, which both the status
        // line and KevClingServer.clinging report.
        out = play.run("/penumbra lore teto cair", "tick 60", "/penumbra lore teto");
        assertSaw(out, "sound penumbra:kev_latch");
        assertSaw(out, "chat Dev: Kev do teto: nas costas");
        assertTrue(KevClingServer.clinging(dev));
        // 'soltar' plus five ticks must clear the cling state.
        play.run("/penumbra lore teto soltar", "tick 5");
        assertFalse(KevClingServer.clinging(dev));
    }

    @Test
    void structuresArePaintedAndLocated() {
        start();
        List<String> out = play.run("/penumbra locate fortaleza", "/penumbra estrutura fortaleza", "/penumbra locate fortaleza",
                "/penumbra estrutura tom");
        // The first locate runs before any fortress is built, so it finds none. The same command
        // after 'estrutura fortaleza' reports the entrance.
        assertSaw(out, "chat Dev: Penumbra: nenhuma fortaleza Penumbra encontrada nesta dimensão.");
        assertSaw(out, "fortaleza (cruzamento + porão) em 0, 64, 16");
        assertSaw(out, "chat Dev: Penumbra: fortaleza — entrada -1, 63, 13, Kev ");
        assertSaw(out, "chat Dev: Penumbra: casa tom em 0, 64, 10");
        // More than 1000 block lines show the structures were written block by block.
        assertTrue(out.stream().filter(l -> l.startsWith("block ")).count() > 1000);
        // a house of world generation: located before its chunk loads, standing there once it does
        assertSaw(play.run("/penumbra locate tom"), "chat Dev: Penumbra: casa tom perto de 320 ~ -384");
        // Teleporting there and ticking twice loads the chunk. Cobblestone at y 63 shows the house
        // was generated at the spot locate gave.
        assertSaw(play.run("/tp 320 70 -384", "tick 2"), "block 320 63 -384 minecraft:cobblestone");
    }

    @Test
    void showcaseVisitsStationsAndRestoresThePlayer() {
        class_3222 dev = start();
        // Saved before the tour, so the test can check the position is restored exactly.
        class_243 home = dev.method_19538();
        List<String> out = play.run("/penumbra vitrine sustos rapido", "tick 150");
        assertSaw(out, "payload c2s penumbra:showcase_op Dev");
        assertSaw(out, "block 2400 -40 0 minecraft:air"); // the dark room, carved by fill
        assertEquals(2400.5, dev.method_23317());
        assertTrue(dev.method_31549().field_7480); // invulnerable while it runs
        // The quick tour ends by itself here ('completa'), unlike the second tour, which 'parar'
        // stops ('comando').
        assertSaw(play.run("tick 1400"), "chat Dev: Penumbra: vitrine encerrada (completa).");
        assertEquals(home, dev.method_19538());
        assertFalse(dev.method_31549().field_7480);

        // The cap2 tour changes the player's world key to field_25180 while it runs. After 'parar'
        // the key is back to field_25179 and the position is home again.
        out = play.run("/penumbra vitrine cap2 rapido", "tick 150");
        assertSaw(out, "minecraft:netherrack");
        assertEquals(class_1937.field_25180, dev.method_37908().method_27983());
        assertSaw(play.run("/penumbra vitrine parar", "tick 40"), "chat Dev: Penumbra: vitrine encerrada (comando).");
        assertEquals(class_1937.field_25179, dev.method_37908().method_27983());
        assertEquals(home, dev.method_19538());
    }
}
