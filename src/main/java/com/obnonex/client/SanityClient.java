/*
 * Keeps the last server-synced sanity value and band, and each client tick turns them into visual
 * pressure, gate signals and randomly rolled sound, CRT and hook effects. onSync stores a clamped
 * value, the band and the difficulty, and marks the state known. onTick clears all of this while
 * the player or world is absent, feeds SanityVisuals and HorrorState, gathers stare time and scare
 * counts, and sends a Perception report every 20 ticks. The bitmask that SanityEffects.tick
 * returns goes to play, whose helpers chain steps into CaveAudioDirector scenes. footstepsBehind
 * records its scene and yaw so that later ticks can cancel it.
 */
package com.obnonex.client;

import com.obnonex.core.CrtEffects;
import com.obnonex.core.EnvSnapshot;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.PenumbraDifficulty;
import com.obnonex.core.SanityBand;
import com.obnonex.core.SanityEffects;
import com.obnonex.core.SanityEffects.Effect;
import com.obnonex.core.SanityHooks;
import com.obnonex.core.SanityVisuals;
import com.obnonex.core.SoundLengths;
import com.obnonex.core.SoundSequencer;
import com.obnonex.net.PenumbraPayloads;

import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_746;

/**
 * Client-side sanity reactions. Keeps the last synced value, feeds the
 * visuals ([SanityVisuals]) and drives [SanityEffects] — sound, CRT pulses,
 * the monster hook.
 *
 * Reports the player's senses back to the server once a second (the
 * [Perception] payload).
 */
public final class SanityClient {

    /**
     * One Random feeds both the effect rolls inside SanityEffects and the volume, pitch and
     * placement jitter in this class.
     */
    private final Random rnd = new Random();
    private final SanityEffects effects = new SanityEffects(rnd);

    /**
     * Read from other threads — volatile, since `double` isn't atomic.
     */
    private volatile double value = 100.0;
    private volatile SanityBand band = SanityBand.CALM;
    /**
     * False until the first sync, and reset to false with no player or world. It gates every
     * effect and soundPressure.
     */
    private boolean known;

    /**
     * Advances only on ticks that get past the early returns. tick / 20.0 is the seconds clock
     * shared by visuals, effect rolls and hush.
     */
    private long tick;
    /**
     * Grows by 0.05 for each tick that env.darkLook holds and drops to 0 otherwise, so 40 straight
     * ticks give 2.0 seconds.
     */
    private double stareSeconds;
    /**
     * Only ever increases: once per newly seen scare tick and once per health drop.
     * SanityEffects.tick receives it.
     */
    private int scareCounter;
    /**
     * The scare tick already counted, so each distinct lastScareTick adds to scareCounter only
     * once.
     */
    private long lastScareSeen = Long.MIN_VALUE / 2;
    /**
     * A value of -1 means no earlier reading, so the damage check is skipped on the first tick
     * after a reset.
     */
    private float lastHealth = -1f;

    /**
     * Holds -1 when no footsteps scene is tracked, otherwise the scene id that playStep returned.
     */
    private int stepsScene = -1;
    private float stepsYaw;
    private static final int TURN_STOPS_STEPS_DEG = 70;

    public void onSync(PenumbraPayloads.SanitySync sync) {
        // Clamps to 0..100, so a synced 130 is stored as 100.
        value = Math.max(0f, Math.min(100f, sync.value()));
        SanityBand[] bands = SanityBand.values();
        // A band index outside the enum falls back to deriving the band from the value.
        band = (sync.band() >= 0 && sync.band() < bands.length) ? bands[sync.band()] : SanityBand.of(value);
        known = true;
        // The difficulty comes attached to the sanity sync.
        PenumbraDifficulty[] diffs = PenumbraDifficulty.values();
        // An unknown difficulty index leaves the current difficulty as it is.
        if (sync.difficulty() >= 0 && sync.difficulty() < diffs.length) {
            HorrorState.setDifficulty(diffs[sync.difficulty()]);
        }
    }

    public void onTick(class_310 mc) {
        class_746 pl = mc.field_1724;
        PenumbraConfig c = PenumbraClient.config();
        if (pl == null || mc.field_1687 == null) {
            known = false;
            value = 100.0;
            band = SanityBand.CALM;
            stepsScene = -1;
            lastHealth = -1f;
            SanityVisuals.clear();
            HorrorState.reset();
            return;
        }
        // This return comes before tick++, so none of the clocks advance while mc.method_1493()
        // holds.
        if (mc.method_1493()) return;

        tick++;
        CaveAudioDirector audio = PenumbraClient.audio();

        // Effects only run with the system on, a sync received, and outside
        // creative/spectator.
        boolean on = c.sanityEnabled && known && !pl.method_7337() && !pl.method_7325();
        // Pressure is forced to 0 when effects are off, so visuals and HorrorState see no
        // disturbance.
        double pressure = on ? SanityBand.pressure(value) : 0;
        SanityVisuals.set(pressure, on && c.sanityVisuals, tick / 20.0);
        HorrorState.setSanityPressure(on && c.sanityVisuals ? (float) pressure : 0f);

        // ---- signals fed into the gate (run regardless of `on`) ----
        EnvSnapshot env = audio.environment();
        stareSeconds = env.darkLook ? stareSeconds + 0.05 : 0;
        long scare = audio.lastScareTick();
        // A scare counts only once audio.tickCount() has reached its tick, so a scare scheduled
        // ahead is not counted early.
        if (scare != lastScareSeen && audio.tickCount() >= scare) { lastScareSeen = scare; scareCounter++; }
        float hp = pl.method_6032();
        // Only a drop of more than 0.5 counts: 20 to 19 adds a scare, 20 to 19.6 does not.
        if (lastHealth >= 0 && hp < lastHealth - 0.5f) scareCounter++;  // something hit you
        lastHealth = hp;

        // The phantom footsteps stop once the player turns more than
        // TURN_STOPS_STEPS_DEG away from where they started.
        if (stepsScene > 0) {
            // A scene that has already ended is simply forgotten, which lets a later FOOTSTEPS
            // roll start new steps.
            if (!audio.sceneAlive(stepsScene)) stepsScene = -1;
            else if (Math.abs(class_3532.method_15393(pl.method_36454() - stepsYaw)) > TURN_STOPS_STEPS_DEG) {
                audio.cancelScene(stepsScene, 3);
                stepsScene = -1;
            }
        }

        // Reports the senses to the server once a second — even with the
        // system disabled.
        if (tick % 20 == 0) {
            if (ClientPlayNetworking.canSend(PenumbraPayloads.Perception.ID)) {
                // Flags are sent only when the environment is ready, with the primary bit OR'd in;
                // otherwise the report carries 0.
                int flags = env.ready ? (env.flags | env.primary.bit()) : 0;
                ClientPlayNetworking.send(new PenumbraPayloads.Perception(
                        flags, (float) stareSeconds, audio.takeHeardOwn()));
            } else {
                // takeHeardOwn is called even when the payload can't be sent, so every
                // once-a-second report handles it the same way.
                audio.takeHeardOwn();
            }
        }

        if (!on) return;  // creative / disabled / no sanity: no sound nor vision

        // Effects roll against the seconds clock and the enabled mask, and they return a bitmask
        // of what fired this tick.
        int fired = effects.tick(tick / 20.0, value, band, enabledMask(c), scareCounter);
        if (fired != 0) play(fired, pl, c, pressure);
    }

    /**
     * The mask of effects allowed to roll: LOW_SANITY and MONSTER_MAY_APPEAR
     * always, the others following their config toggles.
     */
    static int enabledMask(PenumbraConfig c) {
        // If only the heartbeat toggle is on, the mask is LOW_SANITY | HEARTBEAT |
        // MONSTER_MAY_APPEAR.
        int m = Effect.LOW_SANITY.bit();
        if (c.sanityHeartbeat) m |= Effect.HEARTBEAT.bit();
        if (c.sanityWhispers) m |= Effect.WHISPER_CALL.bit();
        if (c.sanityTvGlitch) m |= Effect.TV_GLITCH.bit();
        if (c.sanityHum) m |= Effect.HUM.bit();
        if (c.sanityFootsteps) m |= Effect.FOOTSTEPS.bit();
        if (c.sanityTinnitus) m |= Effect.TINNITUS.bit();
        m |= Effect.MONSTER_MAY_APPEAR.bit();
        return m;
    }

    /**
     * Each fired bit is handled on its own, so several effects can start on the same tick.
     * LOW_SANITY and MONSTER_MAY_APPEAR differ only in the last fireClient argument.
     */
    private void play(int fired, class_746 pl, PenumbraConfig c, double pressure) {
        CaveAudioDirector audio = PenumbraClient.audio();
        float vol = c.caveVolume;

        if ((fired & Effect.HEARTBEAT.bit()) != 0) heartbeat(audio, vol, pressure);
        if ((fired & Effect.WHISPER_CALL.bit()) != 0) whispersCalling(audio, pl, vol, pressure);
        if ((fired & Effect.TV_GLITCH.bit()) != 0) {
            // Pulse strength runs from 0.25 at pressure 0 to 0.65 at pressure 1, for 10 to 30
            // ticks.
            CrtEffects.pulse((float) (0.25 + 0.4 * pressure), 10 + rnd.nextInt(21));
        }
        if ((fired & Effect.HUM.bit()) != 0) {
            float pitch = 0.85f + rnd.nextFloat() * 0.15f;
            // The length comes from SoundLengths, with 40 ticks as the fallback.
            int len = SoundLengths.ticksOr("penumbra:hum", pitch, 40);
            audio.playStep(0, "penumbra:hum", false, vol * (0.22f + 0.1f * rnd.nextFloat()),
                    pitch, 0, 0, 0, 0, 0, 0, 0, 15, len,
                    Math.max(10, len / 2), 0.8f, SoundSequencer.PRIO_NORMAL);
        }
        // A new footsteps scene is not started while an earlier one is still tracked.
        if ((fired & Effect.FOOTSTEPS.bit()) != 0 && stepsScene < 0) {
            footstepsBehind(audio, pl, vol, pressure);
        }
        if ((fired & Effect.TINNITUS.bit()) != 0) {
            int len = SoundLengths.ticksOr("penumbra:tinnitus", 1f, 100);
            audio.playStep(0, "penumbra:tinnitus", false, vol * (0.1f + 0.08f * (float) pressure),
                    1f, 0, 0, 0, 0, 0, 0, 0, 25, len,
                    Math.max(20, len / 2), 0.6f, SoundSequencer.PRIO_HIGH);
        }
        if ((fired & Effect.LOW_SANITY.bit()) != 0) {
            SanityHooks.fireClient(pl.method_5667(), value, band, false);
        }
        if ((fired & Effect.MONSTER_MAY_APPEAR.bit()) != 0) {
            SanityHooks.fireClient(pl.method_5667(), value, band, true);
        }
    }

    private void heartbeat(CaveAudioDirector audio, float vol, double pressure) {
        // Skip while the tension heartbeat is already playing.
        if (TensionAmbience.heartActive()) return;

        // At pressure 0 this gives 3 to 6 beats; at pressure 1 the bound becomes 6, giving 3 to 8.
        int n = 3 + rnd.nextInt(4 + (int) Math.round(2 * pressure));
        // Beats are 19 ticks apart at pressure 0 and 13 at pressure 1, plus 0 to 2 ticks of
        // jitter.
        int spacing = (int) Math.round(19 - 6 * pressure);  // faster as pressure rises
        int scene = 0;
        int delay = 0;
        for (int i = 0; i < n; i++) {
            // A sine envelope swells the beats then fades them: with n=4, beat 0 gets
            // sin(0.6π/4.2), about 0.43.
            float env = (float) Math.sin(Math.PI * (i + 0.6) / (n + 0.2));
            // Passing the returned scene back in chains every beat into one scene, starting from
            // 0.
            scene = audio.playStep(scene, "entity.warden.heartbeat", false,
                    vol * (0.18f + 0.22f * (float) pressure) * env, 0.95f + rnd.nextFloat() * 0.08f,
                    0, 0, 0, 0, 0, 0, delay, 2, -1, 0, 1f, SoundSequencer.PRIO_NORMAL);
            delay += spacing + rnd.nextInt(3);
        }
    }

    private void whispersCalling(CaveAudioDirector audio, class_746 pl, float vol, double pressure) {
        double yaw = Math.toRadians(pl.method_36454());
        double side = rnd.nextBoolean() ? 1 : -1;
        int len = SoundLengths.ticksOr("penumbra:whisper", 1f, 90);
        int scene = 0;
        int delay = 0;
        // A third whisper is added with a probability equal to pressure.
        int steps = 2 + (rnd.nextDouble() < pressure ? 1 : 0);
        float v = vol * (0.32f + 0.12f * (float) pressure);
        for (int i = 0; i < steps; i++) {
            // Each whisper sits about 90° to one side of the facing yaw, with ±0.3 rad jitter, 4
            // to 6.5 blocks away, and the side alternates each time.
            double ang = yaw + side * Math.PI / 2 + (rnd.nextDouble() - 0.5) * 0.6;
            double d = 4.0 + rnd.nextDouble() * 2.5;
            double dx = -Math.sin(ang) * d;
            double dz = Math.cos(ang) * d;
            float pitch = 0.88f + rnd.nextFloat() * 0.14f;
            // The overlap is 25 to 40% of the length: with len 90 it is 23 to 36 ticks.
            int overlap = (int) Math.round(len * (0.25 + 0.15 * rnd.nextDouble()));
            scene = audio.playStep(scene, "penumbra:whisper", true, v, pitch,
                    dx, 0.3, dz, dx * 1.2, 0.3, dz * 1.2, delay,
                    i == 0 ? 12 : overlap, len, overlap, 0.75f, SoundSequencer.PRIO_HIGH);
            // The next whisper starts overlap ticks before this one ends and is 20% quieter.
            delay += len - overlap;
            side = -side;
            v *= 0.80f;
        }
    }

    /** Footsteps behind the player, drawing closer. */
    private void footstepsBehind(CaveAudioDirector audio, class_746 pl, float vol, double pressure) {
        double yaw = Math.toRadians(pl.method_36454());
        // (sin, -cos) is the negation of the facing vector (-sin, cos) used for whispers, so the
        // offsets point behind the player.
        double bx = Math.sin(yaw), bz = -Math.cos(yaw);
        double d = 7.0 + rnd.nextDouble() * 2.0;  // start behind the player
        int n = 3 + rnd.nextInt(4);
        int scene = 0;
        int delay = 10 + rnd.nextInt(20);
        String id = pl.method_25936().method_26164(class_3481.field_29822) ? "block.grass.step" : "block.stone.step";
        for (int i = 0; i < n; i++) {
            double jitter = (rnd.nextDouble() - 0.5) * 0.8;
            // The jitter moves each step sideways, perpendicular to the line behind the player.
            double x = bx * d + bz * jitter, z = bz * d - bx * jitter;
            scene = audio.playStep(scene, id, true, vol * (0.30f + 0.12f * (float) pressure),
                    0.80f + rnd.nextFloat() * 0.10f, x, -1.2, z, x, -1.2, z,
                    delay, 1, -1, 0, 1f, SoundSequencer.PRIO_HIGH);
            // Each step lands a little closer.
            delay += 9 + rnd.nextInt(6);
            // Steps come 0.6 blocks closer each time, never nearer than 3.5: 8, 7.4, 6.8 and so
            // on.
            d = Math.max(3.5, d - 0.6);
        }
        // The scene and starting yaw are stored so onTick can cancel the steps once the player
        // turns away.
        stepsScene = scene;
        stepsYaw = pl.method_36454();
    }

    /**
     * Drops a quiet moment: relieves the effects for `seconds`.
     */
    public void hush(double seconds) {
        // Relief runs until the current seconds clock plus the given seconds.
        effects.relief(tick / 20.0 + seconds);
    }

    public double value() { return value; }
    public SanityBand band() { return band; }
    public boolean known() { return known; }

    /**
     * 0..1 — the disturbance pressure for ambience consumers, or 0 when
     * sanity is off, unknown, or its sounds are disabled.
     */
    public double soundPressure() {
        PenumbraConfig c = PenumbraClient.config();
        // Unlike onTick, this ignores creative and spectator mode but also requires the
        // sanitySounds toggle.
        if (!known || !c.sanityEnabled || !c.sanitySounds) return 0;
        return SanityBand.pressure(value);
    }
}
