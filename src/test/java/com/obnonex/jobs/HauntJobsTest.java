/*
 * Drives a scripted host and checks the output lines it logs to test haunting commands. Each test
 * first calls start() to get an operator "Dev" plus a second player "Ana", then feeds commands and
 * tick counts to play.run and matches lines from the returned output. Permission checks rely on
 * Ana's commands being refused. Sanity is read directly from SanityServer state.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.sanity.SanityServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 7-10, 13: Tom's glimpses and acts, the crawler, local effects, the server jumpscare, the fear directors. */
class HauntJobsTest {

    /**
     * JUnit gives each test a fresh directory, so no world state carries over between tests.
     */
    @TempDir
    Path dir;
    /**
     * Set by start() and read by quit(), so every test must call start() before using it.
     */
    private Play play;

    /** Starts the host, closes the first-join screens (mode choice, warning, intro book) and faces south at night. */
    private class_3222 start() {
        play = Play.start(dir).pastFirstJoin();
        // Yaw 0 faces south and time 18000 is night. "join Ana" adds the second player whose
        // commands are expected to be refused.
        play.run("/tp 0 64 0 0 0", "/time set 18000", "join Ana");
        return play.host.player("Dev");
    }

    @AfterEach
    void quit() {
        // play stays null if Play.start threw, so there is nothing to shut down.
        if (play != null) play.host.quit();
    }

    @Test
    void tomSeenBehindCostsSanityAndAnActPlaysItsSteps() {
        class_3222 dev = start();
        // Ana's attempt comes first and is refused; Dev's command then sends the cue and spawns
        // the glimpse behind him.
        List<String> out = play.run("as Ana /penumbra glimpse behind", "/penumbra glimpse behind", "tick 10");
        assertSaw(out, "chat Ana: Sem permissão.");
        assertSaw(out, "payload s2c penumbra:glimpse_cue Dev");
        assertSaw(out, "spawn penumbra:glimpse");
        // Sanity is sampled after the spawn but before Dev looks, so the later drop is due only to
        // seeing it.
        double before = SanityServer.state(dev).value;
        // Yaw 180 turns Dev to face north, toward the glimpse that spawned behind him, and 30
        // ticks let the client report it as seen.
        out = play.run("/tp 0 64 0 180 0", "tick 30");
        assertSaw(out, "chat Dev: Momento behind, visto=sim");
        assertSaw(out, "payload c2s penumbra:glimpse_result Dev");
        assertSaw(out, "remove penumbra:glimpse");
        // Requires a loss of more than 2 points, not just any decrease.
        assertTrue(SanityServer.state(dev).value < before - 2, "seen Tom costs sanity");

        // The mimic act runs for 60 ticks to play its step sounds, then the stop command ends it
        // and reports how it finished.
        out = play.run("/penumbra glimpse tom mimic", "tick 60", "/penumbra glimpse tom parar");
        assertSaw(out, "chat Dev: Tom: o imitador: passos atrás");
        assertSaw(out, "sound minecraft:block.grass.step");
        assertSaw(out, "sound penumbra:tom_s0");
        assertSaw(out, "chat Dev: Tom mimic: no_spot (parado por comando)");
    }

    @Test
    void crawlerSpawnsHuntsAndIsResetByOpsOnly() {
        start();
        // 30 ticks give the crawler time to trigger its hunt before debug prints the trigger
        // state.
        List<String> out = play.run("/penumbra crawler spawn", "tick 30", "/penumbra crawler debug");
        assertSaw(out, "spawn penumbra:crawler");
        assertSaw(out, "chat Dev: Rastejante criado em");
        assertSaw(out, "payload s2c penumbra:crawler_event Dev");
        assertSaw(out, "sound penumbra:crawler_shriek");
        assertSaw(out, "chat Dev: Gatilho active");
        // Only Dev's reset removes the crawler and returns the trigger to idle.
        out = play.run("as Ana /penumbra crawler reset", "/penumbra crawler reset", "/penumbra crawler debug");
        assertSaw(out, "chat Ana: Sem permissão.");
        assertSaw(out, "remove penumbra:crawler");
        assertSaw(out, "chat Dev: Rastejante reiniciado.");
        assertSaw(out, "chat Dev: Gatilho idle");
    }

    @Test
    void localHallucinationsLightsCameraAndJumpscares() {
        start();
        // "nada" is not an accepted hallucination name, so the parser rejects it with "Incorrect
        // argument".
        List<String> out = play.run("/penumbra hallucinate door_creak", "tick 5", "/penumbra hallucinate fake_arrow", "tick 40",
                "/penumbra hallucinate nada");
        assertSaw(out, "chat Dev: Alucinação: door_creak");
        assertSaw(out, "sound minecraft:block.wooden_door.open");
        assertSaw(out, "sound penumbra:fake_arrow_whiz");
        assertSaw(out, "Incorrect argument");
        // The torch gives the blackout a light to put out. The second blackout is refused while
        // the first still runs. "off" hands camera fear back to the game.
        out = play.run("/setblock 2 64 2 minecraft:torch", "/penumbra luzes blackout", "/penumbra luzes blackout",
                "/penumbra filmadora medo 0.5", "/penumbra filmadora medo off", "/penumbra tensao");
        assertSaw(out, "sound minecraft:block.fire.extinguish");
        assertSaw(out, "chat Dev: Penumbra: blackout (já rodando ou desligado)");
        assertSaw(out, "medo da filmadora forçado em 0.5");
        assertSaw(out, "medo da filmadora volta ao jogo");
        assertSaw(out, "chat Dev: tensão:");
        // Twenty ticks into the kailan jumpscare, the tom request is refused; 200 ticks then let
        // the scene finish.
        out = play.run("/penumbra jumpscare kailan", "tick 20", "/penumbra jumpscare tom", "tick 200");
        assertSaw(out, "sound penumbra:jumpscare_kailan");
        assertSaw(out, "chat Dev: Penumbra: jumpscare tom (já rodando ou cutscene)");
    }

    @Test
    void assustarSendsTheFaceToEachChosenPlayer() {
        start();
        // "@a kev" reaches both players. A bare name defaults to tom. Ana gets "Unknown or
        // incomplete command". "zumbi" is rejected with the list of valid names.
        List<String> out = play.run("/assustar @a kev", "tick 200", "/assustar Dev", "tick 40",
                "as Ana /assustar Dev", "/assustar Dev zumbi");
        assertSaw(out, "payload s2c penumbra:horror_fx Ana");
        assertSaw(out, "chat Dev: Jumpscare kev enviado para 2 jogador(es).");
        assertSaw(out, "sound penumbra:jumpscare_kev");
        assertSaw(out, "chat Dev: Jumpscare tom enviado para 1 jogador(es).");
        assertSaw(out, "sound penumbra:jumpscare_tom");
        assertSaw(out, "chat Ana: Unknown or incomplete command");
        assertSaw(out, "chat Dev: Quem? tom, gui, dean, kev ou kailan");
    }

    @Test
    void fearDirectorsReportFillAndForget() {
        start();
        // Fill sets the budget to its full 140/140, and zerar clears what the director has
        // learned.
        List<String> out = play.run("/penumbra diretor", "as Ana /penumbra medo encher", "/penumbra medo encher",
                "/penumbra medo status", "/penumbra medo zerar");
        assertSaw(out, "chat Dev: Diretor do medo: ato calma");
        assertSaw(out, "chat Dev: Tom: 0 relance(s) visto(s)");
        assertSaw(out, "chat Ana: Sem permissão.");
        assertSaw(out, "chat Dev: medo: orçamento cheio, sem silêncio");
        assertSaw(out, "chat Dev: Medo: orçamento 140/140");
        assertSaw(out, "chat Dev: medo: aprendizado zerado");

        // both houses alone do not open the reunion gate: the fear is still owed
        assertSaw(play.run("/penumbra lore casas ambas", "tick 40", "/penumbra diretor"),
                "caçadas 0/1, relances 0/1, noites 0/1 fechado");
    }
}
