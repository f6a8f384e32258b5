/*
 * Runs the terror features on a live host started in a chosen mode and difficulty: scares on
 * torches and doors that undo themselves, disturbances at a marked base while the player is away,
 * Tom waiting at home, unexpected scares, the doppelganger and Tom's ambush. Results come from
 * block, sound, spawn, payload and chat lines in the trace, from sanity read through SanityServer,
 * and from the saved disturbances file after the host quits.
 */
package com.obnonex.jobs;

import static com.obnonex.Play.assertSaw;
import static org.junit.jupiter.api.Assertions.*;

import com.obnonex.Play;
import com.obnonex.sanity.SanityServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 14-19: terror scares, base disturbances, Tom at home, unexpected scares, the doppelganger, Tom's ambush. */
class TerrorJobsTest {

    @TempDir
    Path dir;
    private Play play;

    /** Starts the host with this world's config, picks a mode on the first-join screen, closes the others, faces south at night. */
    private class_3222 start(String mode, String difficulty) {
        play = Play.start(dir);
        // Reload runs before the first-join screens so the config in this test's folder is in
        // effect for the whole test.
        play.run("/penumbra reload");
        play.pastFirstJoin(mode, difficulty).run("/tp 0 64 0 0 0", "/time set 18000");
        return play.host.player("Dev");
    }

    @AfterEach
    void quit() {
        play.host.quit();
    }

    @Test
    void scaresPutOutATorchOpenADoorAndUndoBoth() {
        start("História", "Normal");
        // The torch and the two-block door stand at negative z, behind the player who faces south
        // toward positive z.
        List<String> out = play.run("/setblock 0 64 -6 minecraft:torch",
                "/setblock 2 64 -7 minecraft:oak_door[half=lower,facing=north]",
                "/setblock 2 65 -7 minecraft:oak_door[half=upper,facing=north]",
                "/penumbra terror tochas", "tick 5", "/penumbra terror porta", "/penumbra terror fantasma");
        assertSaw(out, "block 0 64 -6 minecraft:air");
        assertSaw(out, "sound minecraft:block.fire.extinguish");
        assertSaw(out, "block 2 64 -7 minecraft:oak_door", "open=true");
        assertSaw(out, "chat Dev: terror porta");
        // "fantasma" gets back the list of scares rather than playing one.
        assertSaw(out, "chat Dev: sustos: tochas porta passos");
        // 6000 ticks later both scares are undone: the door is shut and the torch is back.
        out = play.run("tick 6000");
        assertSaw(out, "block 2 64 -7 minecraft:oak_door", "open=false");
        assertSaw(out, "block 0 64 -6 minecraft:torch");
    }

    @Test
    void baseChangesWhileAwayAreRestoredAndSaved() throws Exception {
        start("História", "Normal");
        // Ana's mark is refused and she is sent far off; Dev marks the base at 6 64 8, queues
        // torches and bed, then walks to z 90 so he is away when they happen.
        List<String> out = play.run("join Ana", "as Ana /penumbra terror base marcar", "/tp Ana 200 64 200",
                "/setblock 5 64 5 minecraft:red_bed[part=head,facing=north]",
                "/setblock 5 64 6 minecraft:red_bed[part=foot,facing=north]", "/setblock 7 64 8 minecraft:torch",
                "/tp 6 64 8", "/penumbra terror base marcar", "/penumbra terror base tochas", "/penumbra terror base cama",
                "/tp 6 64 90", "tick 40", "/penumbra terror base");
        assertSaw(out, "chat Ana: sem permissão");
        assertSaw(out, "chat Dev: base marcada em 6, 64, 8");
        // While he was away the torch became a soul torch.
        assertSaw(out, "block 7 64 8 minecraft:soul_torch");
        assertSaw(out, "block 5 64 6 minecraft:air"); // the bed turned: its foot moved
        // The base report lists the torches disturbance.
        assertSaw(out, "chat Dev:   tochas#");
        // Back at the base, restaurar undoes the change and none remain.
        out = play.run("/tp 6 64 8", "/penumbra terror base restaurar");
        assertSaw(out, "block 7 64 8 minecraft:torch");
        assertSaw(out, "chat Dev: base: desfeito; restam 0");
        // Quitting saves the world, so the disturbances file can then be read as text.
        play.host.quit();
        String saved = Files.readString(dir.resolve("world/data/penumbra_disturbances.dat"));
        assertTrue(saved.contains("anchor:") && saved.contains("\"cama\"") && saved.contains("\"tochas\""), saved);
    }

    @Test
    void tomAtHomeWaitsBehindTheDoorTheChestAndByTheBed() {
        start("Só Terror", "Normal");
        // The door at z -2 is in front of the player at yaw 180; filling the fear budget comes
        // before each arm, and "casa porta" makes the next door opened the scare.
        List<String> out = play.run("/setblock 0 64 -2 minecraft:oak_door[half=lower,facing=north]",
                "/setblock 0 65 -2 minecraft:oak_door[half=upper,facing=north]", "/tp 0 64 0 180 0",
                "/penumbra medo encher", "/penumbra terror casa porta", "use 0 64 -2", "tick 300");
        assertSaw(out, "chat Dev: casa: a próxima porta aberta é o susto");
        assertSaw(out, "payload s2c penumbra:glimpse_cue Dev");
        assertSaw(out, "sound penumbra:jumpscare_tom");
        // A chest is placed, the fear budget is filled again and the chest scare armed; the
        // chest's screen opens and is closed with ESCAPE, and the glimpse spawn is checked over
        // that and 300 further ticks.
        out = play.run("/setblock 2 64 0 minecraft:chest", "/penumbra medo encher", "/penumbra terror casa bau",
                "use 2 64 0", "tick 40", "key ESCAPE", "tick 300");
        assertSaw(out, "screen class_465 \"block.minecraft.chest\"");
        assertSaw(out, "spawn penumbra:glimpse");
        out = play.run("/setblock 2 64 2 minecraft:red_bed[part=head,facing=north]",
                "/setblock 2 64 3 minecraft:red_bed[part=foot,facing=north]", "/penumbra medo encher",
                "/penumbra terror casa cama", "sleep", "tick 100");
        assertSaw(out, "chat Dev: casa: a próxima vez que deitar, ele está ao lado");
        assertSaw(out, "payload s2c penumbra:glimpse_cue Dev");
        assertSaw(out, "spawn penumbra:glimpse");
    }

    @Test
    void unexpectedKnocksAndTomBehindTheClosedInventory() {
        start("Só Terror", "Normal");
        // The knock plays on a door placed 5 blocks north; "nada" is not a type, so the reply
        // lists the types, tom_inventory among them.
        List<String> out = play.run("/setblock 0 64 -5 minecraft:oak_door[half=lower,facing=north]",
                "/setblock 0 65 -5 minecraft:oak_door[half=upper,facing=north]",
                "/penumbra terror inesperado knock", "tick 60", "/penumbra terror inesperado nada");
        assertSaw(out, "chat Dev: inesperado knock: ok");
        assertSaw(out, "sound minecraft:entity.zombie.attack_wooden_door");
        assertSaw(out, "chat Dev: inesperados: ", "tipos: tom_inventory");
        // E opens the inventory and ESCAPE closes it, and a glimpse spawns within those ticks.
        out = play.run("/penumbra terror inesperado tom_inventory", "key E", "tick 5", "key ESCAPE", "tick 5");
        assertSaw(out, "chat Dev: inesperado tom_inventory: ok");
        assertSaw(out, "spawn penumbra:glimpse");
    }

    @Test
    void doppelgangerWalksVanishesAndCostsSanity() {
        class_3222 dev = start("Só Terror", "Normal");
        play.run("/time set 6000", "tick 20"); // by day the sanity does not fall on its own
        // Sanity is read by day, before any doppelganger, so only its cost should lower it.
        double before = SanityServer.state(dev).value;
        // walk starts a doppelganger of Dev, stare is refused while it walks, and "dança" is not a
        // kind, so the usage lists walk, stare and head.
        List<String> out = play.run("/penumbra terror sosia walk", "/penumbra terror sosia stare",
                "/penumbra terror sosia dança");
        assertSaw(out, "payload s2c penumbra:doppel_cue Dev");
        assertSaw(out, "chat Dev: sósia walk (Dev)");
        assertSaw(out, "spawn minecraft:player");
        assertSaw(out, "payload c2s penumbra:doppel_result Dev"); // the stare is refused while one walks
        assertSaw(out, "chat Dev: sósia: walk | stare | head");
        // 1000 ticks let the walking player entity be removed, after which stare is accepted.
        out = play.run("tick 1000", "/penumbra terror sosia stare");
        assertSaw(out, "remove minecraft:player");
        assertSaw(out, "payload c2s penumbra:doppel_result Dev");
        assertSaw(out, "chat Dev: sósia stare (Dev)");
        assertTrue(SanityServer.state(dev).value < before);
    }

    @Test
    void ambushFiresOnTheArmedMomentOrByName() {
        start("Só Terror", "Pesadelo");
        // On Pesadelo the fear budget is filled and a guaranteed ambush armed; breaking the block
        // at 0 63 2 fires it, and the status then shows it disarmed with its last trigger as
        // mining.
        List<String> out = play.run("/penumbra medo encher", "/penumbra terror emboscada armar garantido",
                "break 0 63 2", "tick 40", "/penumbra terror emboscada");
        assertSaw(out, "chat Dev: emboscada armada");
        assertSaw(out, "sound penumbra:jumpscare_tom");
        assertSaw(out, "chat Dev: emboscada: desarmada", "última minerando");
        // Naming turn_back fires that moment without arming it first, and a glimpse spawns.
        out = play.run("/penumbra terror emboscada turn_back", "tick 40");
        assertSaw(out, "chat Dev: emboscada turn_back: ok");
        assertSaw(out, "spawn penumbra:glimpse");
    }
}
