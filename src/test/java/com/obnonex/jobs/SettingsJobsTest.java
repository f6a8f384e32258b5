/*
 * Checks the settings side of the mod on a live host: config reload and the config screen, the
 * status and sanity commands, CRT presets and the signal pulse, cave audio, the perf report, the
 * first-join mode choice with later mode and difficulty commands, and the client HUD hook and
 * entity renderers. Most checks read the command trace; others read config/penumbra.json in the
 * temp folder or static state such as PenumbraMain.config(), PenumbraWorldData and CrtEffects.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.PenumbraMain;
import com.obnonex.Play;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.GameMode;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.KevClingServer;
import com.obnonex.lore.LoreContent;
import com.obnonex.sanity.SanityServer;
import com.obnonex.world.PenumbraWorldData;

import host.ClientHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1299;
import net.minecraft.class_332;
import net.minecraft.class_5599;
import net.minecraft.class_5617;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1-6, 11, 12 (config, status, sanity, CRT, cave audio, perf, mode) and the joined HUD/renderers (34, 35). */
class SettingsJobsTest {

    /**
     * Each test gets its own folder, so the config file and world never leak between tests.
     */
    @TempDir
    Path dir;

    /** Starts the host and closes the first-join screens (mode choice, lore warning, intro book). */
    private Play start() {
        return Play.start(dir).pastFirstJoin();
    }

    @Test
    void reloadWritesConfigAndLeavesABrokenOneAlone() throws Exception {
        Play play = start();
        Path file = dir.resolve("config/penumbra.json");
        // The preset command writes the file, and reload reads it back; the file must then hold
        // "sutil".
        assertSaw(play.run("/penumbra crt sutil", "/penumbra reload"), "chat Dev: Penumbra: configuração recarregada.");
        assertTrue(Files.readString(file).contains("\"crtPreset\": \"sutil\""));

        // A JSON object cut off midway, which cannot be parsed.
        String broken = "{ \"crtPreset\": \"medio\", ";
        Files.writeString(file, broken);
        assertSaw(play.run("/penumbra reload"), "configuração recarregada");
        // Reload leaves the broken file as it was, and the live config falls back to a fresh
        // PenumbraConfig's preset instead of keeping "medio".
        assertEquals(broken, Files.readString(file));
        assertEquals(new PenumbraConfig().crtPreset, PenumbraMain.config().crtPreset);
    }

    @Test
    void configScreenSavesToFileAndConfig() throws Exception {
        Play play = start();
        // The screen's Vinheta entry takes 55 and must be saved as 0.55, so the screen value is a
        // percentage of the stored fraction.
        List<String> out = play.run("config", "set Vinheta = 55", "set Nível do CRT = medio", "press Save & Quit");
        assertSaw(out, "screen ClothConfigScreen \"Penumbra\"");
        assertSaw(out, "screen closed");
        String json = Files.readString(dir.resolve("config/penumbra.json"));
        assertTrue(json.contains("\"vignette\": 0.55") && json.contains("\"crtPreset\": \"medio\""), json);
        assertEquals(0.55f, PenumbraMain.config().vignette, 1e-6);
        assertEquals("medio", PenumbraMain.config().crtPreset);
    }

    @Test
    void statusShowsAudioLightAndSanity() {
        Play play = start();
        List<String> out = play.run("/time set 18000", "/penumbra status");
        assertSaw(out, "chat Dev: Penumbra: caverna=não");
        assertSaw(out, "chat Dev: sky=15 block=0 y=65"); // open sky, even at night
        assertSaw(out, "chat Dev: Sanidade: 100.0 (calmo)");
        // At y 20 the sky light drops to 0, and a bare "/penumbra" prints the same light line as
        // status.
        assertSaw(play.run("/tp 0 20 0", "tick 40", "/penumbra"), "chat Dev: sky=0 block=0 y=21");
    }

    @Test
    void sanitySetAndDrainInTheDark() {
        Play play = start();
        // The argument type caps sanity at 100, so 150 is rejected before the command runs.
        assertSaw(play.run("/penumbra sanity set 150"), "Float must not be more than 100.0");
        // The set goes from client to server as a payload and the server syncs it back; after one
        // tick the value reads 20.0 with its label.
        List<String> out = play.run("/penumbra sanity set 20", "tick", "/penumbra sanity");
        assertSaw(out, "payload c2s penumbra:sanity_set Dev");
        assertSaw(out, "payload s2c penumbra:sanity_sync Dev");
        assertSaw(out, "chat Dev: Sanidade: 20.0 (assombrado)");
        // At night at y 20, where sky and block light are both 0, 200 ticks drain the value just
        // below 20.
        out = play.run("/time set 18000", "/tp 0 20 0", "tick 200", "/penumbra sanity");
        assertSaw(out, "payload s2c penumbra:sanity_sync Dev");
        assertSaw(out, "chat Dev: Sanidade: 19.");
        assertTrue(SanityServer.state(play.host.player("Dev")).value < 20);
    }

    @Test
    void crtPresetsAreSavedAndSignalPulses() throws Exception {
        Play play = start();
        // CrtEffects holds static state that other tests may have left, so it is cleared before
        // the pulse is sampled.
        CrtEffects.clear();
        // "bogus" is rejected by the argument parser, so the file keeps the last valid preset,
        // "medio".
        List<String> out = play.run("/penumbra crt sutil", "/penumbra crt off", "/penumbra crt medio", "/penumbra crt bogus",
                "/penumbra crt signal 0.5 40", "/penumbra pulse", "/penumbra roll");
        assertSaw(out, "chat Dev: CRT: sutil");
        assertSaw(out, "chat Dev: CRT: off");
        assertSaw(out, "chat Dev: CRT: medio");
        assertSaw(out, "Incorrect argument for command");
        assertTrue(Files.readString(dir.resolve("config/penumbra.json")).contains("\"crtPreset\": \"medio\""));
        // The signal set by the command above must give a sample above zero at the current time in
        // seconds.
        assertTrue(CrtEffects.sample(System.nanoTime() / 1e9) > 0);
    }

    @Test
    void caveAudioCommandsAndAmbience() {
        Play play = start();
        // forcecave toggles, so the first call turns it on and the last turns it off; "Nope!" is
        // refused by name.
        List<String> out = play.run("/penumbra forcecave", "/penumbra sound rare", "tick 5", "/penumbra sound play cave_mood",
                "tick 5", "/penumbra sound play Nope!", "/penumbra sound context", "/penumbra forcecave");
        assertSaw(out, "chat Dev: Modo caverna forçado: ligado.");
        assertSaw(out, "chat Dev: Som tocado: cave_mood");
        assertSaw(out, "sound minecraft:ambient.cave");
        assertSaw(out, "chat Dev: Som inválido: Nope!");
        assertSaw(out, "chat Dev: Contexto: ");
        assertSaw(out, "chat Dev: Modo caverna forçado: desligado.");
        // With forcing off again, 1400 ticks at y 20 let cave detection turn on by itself.
        out = play.run("/tp 0 20 0", "tick 1400", "/penumbra status");
        assertSaw(out, "chat Dev: Penumbra: caverna=sim");
        // the ambience, not the lore's chapter sting on arrival
        assertTrue(out.stream().anyMatch(l -> l.startsWith("sound ") && !l.contains("title_sting") && !l.contains("journal_update")),
                String.join("\n", out));
    }

    @Test
    void perfReportResetAndLog() {
        Play play = start();
        // After 20 ticks the report has its window and server lines and a timing row for
        // SanityServer.
        List<String> out = play.run("tick 20", "/penumbra perf");
        assertSaw(out, "chat Dev: janela ", "servidor ");
        assertSaw(out, "srv SanityServer:");
        // After reset the server count is back to 0 ticks.
        assertSaw(play.run("/penumbra perf reset", "/penumbra perf"), "servidor 0 ticks");
        // Each "perf log" flips the setting, so the first run turns it on and the second turns it
        // off.
        assertSaw(play.run("/penumbra perf log"), "perf no log a cada minuto: sim");
        assertSaw(play.run("/penumbra perf log"), "perf no log a cada minuto: não");
    }

    @Test
    void firstJoinChoiceThenModeAndDifficultyCommands() {
        // No pastFirstJoin here, so the first tick shows the mode choice screen.
        Play play = Play.start(dir);
        assertSaw(play.run("tick"), "screen ModeChoiceScreen \"Escolha do modo\"");
        // The buttons pick terror mode and nightmare difficulty; Entrar sends the choice and the
        // server syncs it back.
        List<String> out = play.run("press Só Terror", "press Pesadelo", "press Entrar");
        assertSaw(out, "payload c2s penumbra:mode_choose Dev");
        assertSaw(out, "payload s2c penumbra:mode_sync Dev");
        assertEquals(GameMode.TERROR, PenumbraWorldData.mode());
        assertEquals(PenumbraDifficulty.PESADELO, PenumbraWorldData.current());

        // The mode command takes a mode and a difficulty and syncs to Ana too; "caos" is not a
        // mode and prints the usage line.
        out = play.run("join Ana", "/penumbra modo historia leve", "/penumbra modo caos");
        assertSaw(out, "chat Dev: Modo: História, dificuldade: Leve");
        assertSaw(out, "payload s2c penumbra:mode_sync Ana");
        assertSaw(out, "chat Dev: Uso: /penumbra modo");
        // The difficulty command changes only the difficulty and syncs after one tick.
        assertSaw(play.run("/penumbra dificuldade normal", "tick"), "payload s2c penumbra:mode_sync Dev");
        assertEquals(PenumbraDifficulty.NORMAL, PenumbraWorldData.current());
    }

    @Test
    void hudHookAndARendererForEveryModEntity() {
        Play play = start();
        // Keeps the registered entity types under the "penumbra" namespace; the seven mod types
        // must all be among them.
        List<class_1299<?>> mine = class_7923.field_41177.method_10220()
                .filter(t -> class_7923.field_41177.method_10221(t).method_12836().equals("penumbra")).toList();
        assertTrue(mine.containsAll(List.of(GlimpseEntity.TYPE, CrawlerEntity.TYPE, KevClingServer.TYPE,
                LoreContent.TOM, LoreContent.KEV, LoreContent.DEAN, LoreContent.KAILAN)), mine.toString());
        // each renderer builds its models from the registered layers
        class_5617.class_5618 ctx = new class_5617.class_5618(new class_5599());
        // Every mod entity type must have a registered renderer factory that builds with this
        // context.
        for (class_1299<?> t : mine) assertNotNull(EntityRendererRegistry.registered().get(t).create(ctx), t.toString());

        // One call of the HUD callback with a delta of 1 must be enough for perf to list the HUD
        // overlay timing.
        HudRenderCallback.EVENT.invoker().onHudRender(new class_332(ClientHost.client()), delta -> 1.0F);
        assertSaw(play.run("/penumbra perf"), "qdr hud (overlay");
    }
}
