package com.obnonex.jobs;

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

    @TempDir
    Path dir;
    private Play play;

    /** Starts the host, closes the first-join screens (mode choice, warning, intro book) and faces south at night. */
    private class_3222 start() {
        play = Play.start(dir);
        play.run("tick", "press Entrar", "tick 60", "press Entendi", "tick 120", "key ESCAPE",
                "/tp 0 64 0 0 0", "/time set 18000", "join Ana");
        return play.host.player("Dev");
    }

    @AfterEach
    void quit() {
        if (play != null) play.host.quit();
    }

    private static void saw(List<String> out, String... fragments) {
        assertTrue(Play.saw(out, fragments), String.join(" + ", fragments) + " not in:\n" + String.join("\n", out));
    }

    @Test
    void tomSeenBehindCostsSanityAndAnActPlaysItsSteps() {
        class_3222 dev = start();
        List<String> out = play.run("as Ana /penumbra glimpse behind", "/penumbra glimpse behind", "tick 10");
        saw(out, "chat Ana: Sem permissão.");
        saw(out, "payload s2c penumbra:glimpse_cue Dev");
        saw(out, "spawn penumbra:glimpse");
        double before = SanityServer.state(dev).value;
        out = play.run("/tp 0 64 0 180 0", "tick 30");
        saw(out, "chat Dev: Momento behind, visto=sim");
        saw(out, "payload c2s penumbra:glimpse_result Dev");
        saw(out, "remove penumbra:glimpse");
        assertTrue(SanityServer.state(dev).value < before - 2, "seen Tom costs sanity");

        out = play.run("/penumbra glimpse tom mimic", "tick 60", "/penumbra glimpse tom parar");
        saw(out, "chat Dev: Tom: o imitador: passos atrás");
        saw(out, "sound minecraft:block.grass.step");
        saw(out, "sound penumbra:tom_s0");
        saw(out, "chat Dev: Tom mimic: no_spot (parado por comando)");
    }

    @Test
    void crawlerSpawnsHuntsAndIsResetByOpsOnly() {
        start();
        List<String> out = play.run("/penumbra crawler spawn", "tick 30", "/penumbra crawler debug");
        saw(out, "spawn penumbra:crawler");
        saw(out, "chat Dev: Rastejante criado em");
        saw(out, "payload s2c penumbra:crawler_event Dev");
        saw(out, "sound penumbra:crawler_shriek");
        saw(out, "chat Dev: Gatilho active");
        out = play.run("as Ana /penumbra crawler reset", "/penumbra crawler reset", "/penumbra crawler debug");
        saw(out, "chat Ana: Sem permissão.");
        saw(out, "remove penumbra:crawler");
        saw(out, "chat Dev: Rastejante reiniciado.");
        saw(out, "chat Dev: Gatilho idle");
    }

    @Test
    void localHallucinationsLightsCameraAndJumpscares() {
        start();
        List<String> out = play.run("/penumbra hallucinate door_creak", "tick 5", "/penumbra hallucinate fake_arrow", "tick 40",
                "/penumbra hallucinate nada");
        saw(out, "chat Dev: Alucinação: door_creak");
        saw(out, "sound minecraft:block.wooden_door.open");
        saw(out, "sound penumbra:fake_arrow_whiz");
        saw(out, "Incorrect argument");
        out = play.run("/setblock 2 64 2 minecraft:torch", "/penumbra luzes blackout", "/penumbra luzes blackout",
                "/penumbra filmadora medo 0.5", "/penumbra filmadora medo off", "/penumbra tensao");
        saw(out, "sound minecraft:block.fire.extinguish");
        saw(out, "chat Dev: Penumbra: blackout (já rodando ou desligado)");
        saw(out, "medo da filmadora forçado em 0.5");
        saw(out, "medo da filmadora volta ao jogo");
        saw(out, "chat Dev: tensão:");
        out = play.run("/penumbra jumpscare kailan", "tick 20", "/penumbra jumpscare tom", "tick 200");
        saw(out, "sound penumbra:jumpscare_kailan");
        saw(out, "chat Dev: Penumbra: jumpscare tom (já rodando ou cutscene)");
    }

    @Test
    void assustarSendsTheFaceToEachChosenPlayer() {
        start();
        List<String> out = play.run("/assustar @a kev", "tick 200", "/assustar Dev", "tick 40",
                "as Ana /assustar Dev", "/assustar Dev zumbi");
        saw(out, "payload s2c penumbra:horror_fx Ana");
        saw(out, "chat Dev: Jumpscare kev enviado para 2 jogador(es).");
        saw(out, "sound penumbra:jumpscare_kev");
        saw(out, "chat Dev: Jumpscare tom enviado para 1 jogador(es).");
        saw(out, "sound penumbra:jumpscare_tom");
        saw(out, "chat Ana: Unknown or incomplete command");
        saw(out, "chat Dev: Quem? tom, gui, dean, kev ou kailan");
    }

    @Test
    void fearDirectorsReportFillAndForget() {
        start();
        List<String> out = play.run("/penumbra diretor", "as Ana /penumbra medo encher", "/penumbra medo encher",
                "/penumbra medo status", "/penumbra medo zerar");
        saw(out, "chat Dev: Diretor do medo: ato calma");
        saw(out, "chat Dev: Tom: 0 relance(s) visto(s)");
        saw(out, "chat Ana: Sem permissão.");
        saw(out, "chat Dev: medo: orçamento cheio, sem silêncio");
        saw(out, "chat Dev: Medo: orçamento 140/140");
        saw(out, "chat Dev: medo: aprendizado zerado");
    }
}
