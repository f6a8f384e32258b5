/*
 * Computes client-side light effects from three inputs: how close the nearest monster is, light
 * cues sent by the server, and the luminance of items players hold. onTick runs once per client
 * tick. It eases autoIntensity toward a proximity target, fires automatic blackouts and crackle
 * sounds, then advances the wave and the held light in that order. Results are published through
 * volatile fields and packed float arrays. globalMul, adjustBlock and suppressParticle read these
 * without locks and combine them with timed flicker, blackout and pulse windows. Wave and hand
 * changes become visible by asking the renderer to rebuild block boxes around the affected
 * positions.
 */
package com.obnonex.client;

import com.obnonex.core.LightChoreo;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KailanEntity;
import com.obnonex.lore.KevClingEntity;
import com.obnonex.lore.KevEntity;
import com.obnonex.lore.TomEntity;
import com.obnonex.world.BlockScan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Client-side light effects: monster-proximity flicker, the server cues (flicker, blackout,
 * wave) and the held-item light. Blocks read the result through {@link #adjustBlock} and
 * {@link #globalMul}.
 */
public final class LightFx {

    private LightFx() {}

    /**
     * Shared by flicker phase, crackle timing, crackle source choice and pitch jitter.
     */
    private static final Random RNG = new Random();
    private static final class_5819 SOUND_RNG = class_5819.method_43047();

    // Volatile snapshots: written on the client tick, read by the lighting hooks.
    private static volatile float[] lights = new float[0]; // x,y,z,level
    /**
     * Five floats per wave lamp, with the last one 1 when lit and 0 when out; tickWave swaps in a
     * freshly built array instead of editing it, so readers always see a whole snapshot.
     */
    private static volatile float[] zones = new float[0];  // x,y,z,luminance,on
    /**
     * Eased toward LightChoreo.proximity each tick, up by at most 0.12 and down by at most 0.04.
     */
    private static volatile float autoIntensity;
    /**
     * The -1e9 second sentinels put every timed window far in the past, so no effect is active
     * until a cue sets it.
     */
    private static volatile double flickerStart = -1e9;
    private static volatile double flickerEnd = -1e9;
    private static volatile float flickerLevel;
    /**
     * Random offset in [0, 6.28) handed to LightChoreo.flicker.
     */
    private static volatile double flickerPhase;
    /**
     * A blackout runs while now() is below blackoutStart + blackoutLen; blackout() refuses new
     * ones during that span.
     */
    private static volatile double blackoutStart = -1e9;
    private static volatile double blackoutLen;
    /**
     * globalMul caps the multiplier at 0.55 until this time.
     */
    private static volatile double pulseUntil = -1e9;

    // Automatic bursts (client thread only)
    private static double lastBlackout = -1e9;
    /**
     * Monster distance from the previous tick; the auto blackout needs it to be at least
     * AUTO_BLACKOUT_DIST, so it fires on the inward crossing only.
     */
    private static double nearestPrev = Double.MAX_VALUE;
    /**
     * Earliest time, in now() seconds, at which the next ambient crackle may play.
     */
    private static double nextCrackle;

    // Wave (client thread)
    private static final List<class_2338> waveSources = new ArrayList<>();
    /**
     * waveDelays and waveOff are indexed in parallel with waveSources.
     */
    private static double[] waveDelays = new double[0];
    private static boolean[] waveOff = new boolean[0];
    private static double waveStart = -1e9;
    /**
     * Set when the wave cue had intensity 0.3 or more; cleared once the closing blackout fires.
     */
    private static boolean waveClimax;

    // Held light (client thread)
    private static class_2338 handAt;
    private static int handLvl;
    /**
     * Ticks since the held lights were last re-rendered.
     */
    private static int handTicks;
    /** Block boxes last scheduled for re-render (minX,minY,minZ,maxX,maxY,maxZ). */
    private static final List<int[]> handBoxes = new ArrayList<>();

    /**
     * Blocks; the nearest monster must move from at least this far to closer than this.
     */
    static final double AUTO_BLACKOUT_DIST = 7.0;
    /**
     * Seconds that must pass since any blackout, automatic or server-sent, before another
     * automatic one.
     */
    static final double AUTO_COOLDOWN = 40.0;

    /** Cached result of {@link #externalDynamicLights()}. */
    private static Boolean external;
    /**
     * Used both as the anchor hysteresis in blocks and as the tick gap before re-rendering once
     * the anchor moved.
     */
    static final int HAND_STEP = 2;

    /**
     * Seconds from a monotonic clock; only differences between values are meaningful.
     */
    private static double now() {
        return System.nanoTime() / 1e9;
    }

    /**
     * A missing config counts as enabled.
     */
    private static boolean on() {
        PenumbraConfig c = PenumbraClient.config();
        return c == null || c.lightFlicker;
    }

    /** Relay: dispatch for server-decided CUES. Returns true if type was ours. */
    public static boolean fromServer(String type, float intensity) {
        if (type == null) return false;
        switch (type.trim().toLowerCase(Locale.ROOT)) {
            // Flicker length grows with intensity, e.g. 1.0 gives 4.0 s and 0.0 gives 2.5 s,
            // before flicker's own limits apply.
            case "lights_flicker" -> flicker(intensity, 2.5 + 1.5 * intensity);
            case "lights_blackout" -> blackout(intensity);
            case "lights_wave" -> wave(intensity);
            default -> { return false; }
        }
        return true;
    }

    /**
     * A new flicker replaces any running one and restarts its ramp from the beginning.
     */
    public static void flicker(float intensity, double seconds) {
        if (!on()) return;
        double n = now();
        flickerStart = n;
        // Length is limited to 0.5–8 s, so a 10 s request runs for 8 s.
        flickerEnd = n + Math.max(0.5, Math.min(8.0, seconds));
        flickerLevel = class_3532.method_15363(intensity, 0.2f, 1.0f);
        flickerPhase = RNG.nextDouble() * 6.28;
    }

    /** Returns false if disabled or a blackout was already running. */
    public static boolean blackout(float intensity) {
        if (!on()) return false;
        double n = now();
        // A blackout that is still running is never cut short or extended.
        if (n < blackoutStart + blackoutLen) return false;
        blackoutStart = n;
        blackoutLen = LightChoreo.blackoutSeconds(intensity);
        // Updating lastBlackout here means server blackouts also restart the automatic cooldown.
        lastBlackout = n;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null && mc.field_1724 != null) {
            // Up to four bright sources nearest the player, within radius 12 horizontally and 5
            // vertically, play an out sound.
            List<class_2338> near = sources(mc.field_1687, mc.field_1724.method_24515(), 12, 5);
            near.sort(Comparator.comparingDouble(
                    p -> p.method_19770(mc.field_1724.method_19538())));
            for (int i = 0; i < Math.min(4, near.size()); i++) outSound(mc, near.get(i), 0.22f);
        }
        return true;
    }

    /** Lamps go out one after another, starting from the nearest monster (or the farthest lamp). */
    public static boolean wave(float intensity) {
        if (!on()) return false;
        class_310 mc = class_310.method_1551();
        // Only one wave at a time; a non-empty waveSources means one is still playing.
        if (mc.field_1687 == null || mc.field_1724 == null || !waveSources.isEmpty()) return false;
        var pl = mc.field_1724;
        List<class_2338> src = sources(mc.field_1687, pl.method_24515(), 18, 6);
        if (src.isEmpty()) return false;
        class_1297 m = nearestMonster(mc.field_1687, pl, 40);
        // src was checked non-empty above, so the maximum always exists when no monster is found.
        class_243 o = m != null ? m.method_19538()
                : class_243.method_24953(src.stream().max(Comparator.comparingDouble(
                p -> p.method_19770(pl.method_19538()))).get());
        // The origin is picked before this cap, so the farthest lamp can be the origin even when
        // it is then dropped.
        if (src.size() > 24) { // cap: keep the 24 nearest sources
            src.sort(Comparator.comparingDouble(p -> p.method_19770(pl.method_19538())));
            src = new ArrayList<>(src.subList(0, 24));
        }
        // Positions are block centres, matching the +0.5 used in adjustBlock and the zone array.
        double[][] xyz = new double[src.size()][];
        for (int i = 0; i < xyz.length; i++) xyz[i] =
                new double[]{src.get(i).method_10263() + 0.5, src.get(i).method_10264() + 0.5,
                        src.get(i).method_10260() + 0.5};
        waveSources.addAll(src);
        waveDelays = LightChoreo.waveDelays(xyz, o.field_1352, o.field_1351, o.field_1350);
        // All lamps start lit, so the first tickWave reports each lamp that is already due to go
        // out.
        waveOff = new boolean[src.size()];
        waveStart = now();
        waveClimax = intensity >= 0.3f;
        // The flicker spans the whole wave; its level is 0.5 + 0.4·intensity, e.g. 0.9 at
        // intensity 1.
        flicker(0.5f + 0.4f * intensity, LightChoreo.waveLength(waveDelays));
        return true;
    }

    /** Lighting brightness multiplier: pure math over volatiles. */
    public static float globalMul() {
        if (!on()) return 1.0f;
        double n = now();
        float m = 1.0f;
        float fi = autoIntensity;
        if (n >= flickerStart && n < flickerEnd) {
            double u = (n - flickerStart) / (flickerEnd - flickerStart);
            fi = Math.max(fi, (float) (flickerLevel * (0.35 + 0.65 * u)));
        }
        if (fi > 0.001f) m = Math.min(m, LightChoreo.flicker(n, fi, flickerPhase));
        // Applied on every call; LightChoreo.blackout works from the elapsed time and the length.
        m = Math.min(m, LightChoreo.blackout(n - blackoutStart, blackoutLen));
        if (n < pulseUntil) m = Math.min(m, 0.55f);
        return m;
    }

    public static float intensity() {
        return autoIntensity;
    }

    /**
     * Threshold 0.3, slightly below the 0.35 that suppressParticle uses.
     */
    public static boolean dark() {
        return globalMul() < 0.3f;
    }

    /** Adjusts a block's light level for held lights and wave zones; unchanged when idle. */
    public static int adjustBlock(int block, class_2338 pos) {
        // Each volatile is read once into a local, so one call works on a single snapshot of each
        // array.
        float[] l = lights;
        float[] z = zones;
        if (l.length == 0 && z.length == 0) return block;
        return LightChoreo.adjust(block, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                pos.method_10260() + 0.5, l, z);
    }

    /**
     * {@code true} to cancel a flame/smoke particle at this position: always while the scene is
     * dark, otherwise only next to a wave lamp that is out.
     */
    public static boolean suppressParticle(class_2394 fx,
                                           double x, double y, double z) {
        if (fx == null) return false;
        class_2396<?> t = fx.method_10295();
        // Only these four particle types are ever cancelled; any other type returns false.
        if (t != class_2398.field_11240
                && t != class_2398.field_27783
                && t != class_2398.field_22246
                && t != class_2398.field_11251) return false;
        if (globalMul() < 0.35f) return true;
        float[] zz = zones;
        // Steps five floats per zone; the bound check ignores a trailing partial record.
        for (int i = 0; i + 5 <= zz.length; i += 5) {
            if (zz[i + 4] > 0.5f) continue; // lit zone
            double dx = x - zz[i], dy = y - zz[i + 1], dz = z - zz[i + 2];
            // A squared distance under 1.2 means within about 1.1 blocks of the zone centre.
            if (dx * dx + dy * dy + dz * dz < 1.2) return true;
        }
        return false;
    }

    /** Client ticks: monster proximity, ambient crackle, wave playback, hand light. */
    public static void onTick(class_310 mc) {
        // Without a world or player, all effect state is cleared every tick.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            reset();
            return;
        }
        // When this returns true the whole tick is skipped, freezing intensity and wave timing.
        if (mc.method_1493()) return;
        double n = now();
        // During a cutscene no monster is sought, so autoIntensity eases toward
        // proximity(Double.MAX_VALUE).
        boolean enabled = on() && !CutsceneClient.active();
        class_1297 m = enabled ? nearestMonster(mc.field_1687, mc.field_1724, 32) : null;
        double dist = m == null ? Double.MAX_VALUE : m.method_5739(mc.field_1724);
        float target = LightChoreo.proximity(dist);
        // Example: at 0.2 with target 0.8 it becomes 0.32; with target 0 it becomes 0.16.
        autoIntensity = target > autoIntensity ? Math.min(target, autoIntensity + 0.12f)
                : Math.max(target, autoIntensity - 0.04f);
        // A monster stepping close in a lit spot triggers a short blackout
        if (enabled && m != null && dist < AUTO_BLACKOUT_DIST && nearestPrev >= AUTO_BLACKOUT_DIST
                && n - lastBlackout > AUTO_COOLDOWN
                && mc.field_1687.method_8314(class_1944.field_9282, mc.field_1724.method_24515()) >= 6) {
            // Also requires the light value read at the player's block to be at least 6, so the
            // drop is noticeable.
            blackout(0.35f);
        }
        nearestPrev = dist;
        // A running flicker counts toward crackle strength even with no monster near.
        float fx = Math.max(autoIntensity, n < flickerEnd ? flickerLevel : 0f);
        if (enabled && fx > 0.25f && n >= nextCrackle) {
            // Higher strength means shorter gaps: fx 0.25 waits 0.5–1.85 s, fx 1.0 waits 0.5–1.1
            // s.
            nextCrackle = n + 0.5 + RNG.nextDouble() * (1.6 - fx);
            List<class_2338> near = sources(mc.field_1687, mc.field_1724.method_24515(), 10, 4);
            // Volume rises with strength, from 0.085 at fx 0.25 to 0.16 at fx 1.
            if (!near.isEmpty()) crackle(mc, near.get(RNG.nextInt(near.size())), 0.06f + 0.1f * fx);
        }
        tickWave(mc, n);
        tickHand(mc, mc.field_1687, mc.field_1724, n);
    }

    /**
     * Compares each lamp's scheduled off state with the stored one and acts only on changes, so
     * sounds, pulses and rebuilds happen once per transition.
     */
    private static void tickWave(class_310 mc, double n) {
        if (waveSources.isEmpty()) return;
        double since = n - waveStart;
        double len = LightChoreo.waveLength(waveDelays);
        boolean changed = false;
        List<class_2338> touched = new ArrayList<>();
        for (int i = 0; i < waveSources.size(); i++) {
            boolean off = LightChoreo.waveOff(waveDelays, i, since);
            if (off != waveOff[i]) {
                waveOff[i] = off;
                changed = true;
                touched.add(waveSources.get(i));
                if (off) {
                    outSound(mc, waveSources.get(i), 0.18f);
                    pulseUntil = n + 0.1; // brief dip as each lamp goes out
                }
            }
        }
        // Fires once at len − 0.65 s, e.g. at 4.35 s for a 5 s wave; the flag is cleared first.
        if (waveClimax && since >= len - 0.7 + 0.05) { // closing blackout near the end of the wave
            waveClimax = false;
            blackout(0.1f);
        }
        // zones is emptied before the rebuilds, so every lamp renders at its normal light again.
        if (since >= len) {
            List<class_2338> all = new ArrayList<>(waveSources);
            waveSources.clear();
            zones = new float[0];
            for (class_2338 p : all) rebuild(mc, p, 15);
            return;
        }
        if (changed) {
            // The new array is filled completely before it is published to zones.
            float[] z = new float[waveSources.size() * 5];
            for (int i = 0; i < waveSources.size(); i++) {
                class_2338 p = waveSources.get(i);
                int k = i * 5;
                z[k] = p.method_10263() + 0.5f;
                z[k + 1] = p.method_10264() + 0.5f;
                z[k + 2] = p.method_10260() + 0.5f;
                // Luminance comes from the lamp's current block state at the time of the change.
                z[k + 3] = mc.field_1687.method_8320(p).method_26213();
                z[k + 4] = waveOff[i] ? 0f : 1f;
            }
            zones = z;
            // Only lamps that changed this tick are re-rendered.
            for (class_2338 p : touched) rebuild(mc, p, 15);
        }
    }

    /** True when another dynamic-lights mod is loaded. */
    public static boolean externalDynamicLights() {
        // Checks five mod ids on every call; tickHand keeps the first answer in external.
        FabricLoader f = FabricLoader.getInstance();
        return f.isModLoaded("lambdynlights") || f.isModLoaded("ryoamiclights")
                || f.isModLoaded("dynamiclightsreforged") || f.isModLoaded("sodiumdynamiclights")
                || f.isModLoaded("dynamiclights");
    }

    private static void tickHand(class_310 mc, class_638 world,
                                 class_746 pl, double n) {
        PenumbraConfig c = PenumbraClient.config();
        // Computed and logged once; reset leaves it cached.
        if (external == null) {
            external = externalDynamicLights();
            if (external) PenumbraClient.LOG.info("Penumbra: outro mod de luz dinâmica carregado; a luz na mão só falha (sem luz própria)");
        }
        boolean want = c != null && c.handLight && !external;
        List<float[]> out = new ArrayList<>();
        // Hysteresis: the source only moves once the player is HAND_STEP blocks away.
        class_2338 at = class_2338.method_49637(pl.method_23317(), pl.method_23320() - 0.4, pl.method_23321());
        // Chebyshev distance below HAND_STEP keeps the old anchor, so a one-block step leaves the
        // light in place and a two-block step moves it.
        if (handAt != null && Math.max(Math.abs(at.method_10263() - handAt.method_10263()),
                Math.max(Math.abs(at.method_10264() - handAt.method_10264()),
                        Math.abs(at.method_10260() - handAt.method_10260()))) < HAND_STEP) {
            at = handAt;
        }
        int lvl = 0;
        if (want) {
            // Monster intensity feeds the held light only while effects are enabled.
            lvl = LightChoreo.handLevel(heldLuminance(pl), on() ? autoIntensity : 0f, n, 1.7);
            if (lvl > 0) out.add(new float[]{
                    at.method_10263() + 0.5f, at.method_10264() + 0.5f, at.method_10260() + 0.5f, lvl});
            // Other players' held lights: up to 4, within 48 blocks.
            int others = 0;
            for (class_742 o : world.method_18456()) {
                // Skips the local player; after four others are added the loop still runs but adds
                // nothing.
                if (o == pl || others >= 4) continue;
                // 2304 is 48 squared, matching the 48-block limit.
                if (o.method_5858(pl) > 2304.0) continue;
                int ol = LightChoreo.handBase(heldLuminance(o));
                if (ol <= 0) continue;
                class_2338 ob = class_2338.method_49637(o.method_23317(), o.method_23320() - 0.4, o.method_23321());
                out.add(new float[]{ob.method_10263() + 0.5f, ob.method_10264() + 0.5f,
                        ob.method_10260() + 0.5f, ol});
                others++;
            }
        }
        // Re-render only every few ticks, and only when the packed lights changed.
        handTicks++;
        // Waits three ticks when the anchor is unchanged and HAND_STEP ticks when it moved.
        if (handTicks < (at.equals(handAt) ? 3 : HAND_STEP)) return;
        float[] packed = new float[out.size() * 4];
        for (int i = 0; i < out.size(); i++) System.arraycopy(out.get(i), 0, packed, i * 4, 4);
        // An unchanged array returns before handTicks is reset, so the comparison repeats on the
        // next tick.
        if (Arrays.equals(packed, lights)) return;
        handTicks = 0;
        // Old boxes are re-rendered first so light that was removed or moved disappears.
        for (int[] b : handBoxes) {
            mc.field_1769.method_18146(b[0], b[1], b[2], b[3], b[4], b[5]);
            PerfClient.sections("luz da mão", b[0], b[1], b[2], b[3], b[4], b[5]);
        }
        handBoxes.clear();
        lights = packed;
        for (float[] l : out) {
            int r = (int) l[3];
            // The box radius equals the light level, e.g. level 12 at x 100.5 covers x 88–112.
            int[] b = {(int) Math.floor(l[0]) - r, (int) Math.floor(l[1]) - r, (int) Math.floor(l[2]) - r,
                    (int) Math.floor(l[0]) + r, (int) Math.floor(l[1]) + r, (int) Math.floor(l[2]) + r};
            handBoxes.add(b);
            mc.field_1769.method_18146(b[0], b[1], b[2], b[3], b[4], b[5]);
            PerfClient.sections("luz da mão", b[0], b[1], b[2], b[3], b[4], b[5]);
        }
        handAt = at;
        handLvl = lvl;
    }

    /** The strongest luminance carried by either hand (0-15). */
    static int heldLuminance(class_1657 p) {
        return Math.max(luminance(p.method_6047()), luminance(p.method_6079()));
    }

    private static int luminance(class_1799 st) {
        if (st == null || st.method_7960()) return 0;
        // Block items use their block's default state's luminance; besides those, only the one
        // item checked below returns 15.
        if (st.method_7909() instanceof class_1747 bi) {
            return bi.method_7711().method_9564().method_26213();
        }
        if (st.method_31574(class_1802.field_8187)) return 15;
        return 0; // other items do not glow
    }

    /**
     * Strict comparison against range squared excludes an entity at exactly range, and on ties the
     * first one found wins.
     */
    static class_1297 nearestMonster(class_638 world,
                                     class_746 pl, double range) {
        class_1297 best = null;
        double bd = range * range;
        for (class_1297 e : world.method_18112()) {
            if (!monster(e)) continue;
            double d = e.method_5858(pl);
            if (d < bd) {
                bd = d;
                best = e;
            }
        }
        return best;
    }

    static boolean monster(class_1297 e) {
        // Excluded whenever method_31481 returns true.
        if (e == null || e.method_31481()) return false;
        // Crawlers count only when not hidden and Kev only when not on a shoulder.
        if (e instanceof CrawlerEntity c) return !c.hidden();
        if (e instanceof KevEntity k) return !k.onShoulder();
        if (e instanceof KevClingEntity) return true;
        return e instanceof GlimpseEntity
                || e instanceof TomEntity
                || e instanceof DeanEntity
                || e instanceof KailanEntity;
    }

    /** Bright (luminance 10+) fluid-free blocks within a horizontal circle of radius r. */
    static List<class_2338> sources(class_638 world, class_2338 c, int r, int h) {
        List<class_2338> out = new ArrayList<>();
        for (class_2338 q : BlockScan.matching(world, c.method_10069(-r, -h, -r), c.method_10069(r, h, r),
                st -> st.method_26213() >= 10 && st.method_26227().method_15769())) {
            int dx = q.method_10263() - c.method_10263(), dz = q.method_10260() - c.method_10260();
            if (dx * dx + dz * dz <= r * r) out.add(q);
        }
        return out;
    }

    /**
     * These nine block types get the electrical sound pair in outSound and crackle; every other
     * source uses the other pair.
     */
    static boolean electric(class_2680 st) {
        return st.method_27852(class_2246.field_10524)
                || st.method_27852(class_2246.field_10174)
                || st.method_27852(class_2246.field_10171)
                || st.method_27852(class_2246.field_37572)
                || st.method_27852(class_2246.field_37574)
                || st.method_27852(class_2246.field_37573)
                || st.method_27852(class_2246.field_10455)
                || st.method_27852(class_2246.field_22122)
                || st.method_27852(class_2246.field_10327);
    }

    /**
     * Electrical lamps play at 60% of vol with a higher pitch.
     */
    private static void outSound(class_310 mc, class_2338 p, float vol) {
        class_2680 st = mc.field_1687.method_8320(p);
        if (electric(st)) {
            play(mc, class_3417.field_19344,
                    vol * 0.6f, 1.7f + RNG.nextFloat() * 0.2f, p);
        } else {
            play(mc, class_3417.field_15102,
                    vol, 1.3f + RNG.nextFloat() * 0.4f, p);
        }
    }

    /**
     * Non-electrical crackles play at twice vol, e.g. 0.16 becomes 0.32, before play's cap.
     */
    private static void crackle(class_310 mc, class_2338 p, float vol) {
        class_2680 st = mc.field_1687.method_8320(p);
        if (electric(st)) {
            play(mc, class_3417.field_15045,
                    vol * 0.8f, 1.8f + RNG.nextFloat() * 0.2f, p);
        } else {
            play(mc, class_3417.field_14993,
                    vol * 2.0f, 1.4f + RNG.nextFloat() * 0.4f, p);
        }
    }

    /**
     * Volume is capped at 0.5, and the sound plays at the block centre.
     */
    private static void play(class_310 mc, class_3414 e, float vol, float pitch, class_2338 p) {
        mc.method_1483().method_4873(new class_1109(
                e, class_3419.field_15245,
                Math.min(0.5f, vol), pitch, SOUND_RNG,
                p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5));
    }

    /**
     * Re-renders the cube of radius r around p, e.g. r = 15 covers 31 blocks per side.
     */
    private static void rebuild(class_310 mc, class_2338 p, int r) {
        mc.field_1769.method_18146(p.method_10263() - r, p.method_10264() - r, p.method_10260() - r,
                p.method_10263() + r, p.method_10264() + r, p.method_10260() + r);
        PerfClient.sections("onda de luzes", p.method_10263() - r, p.method_10264() - r, p.method_10260() - r,
                p.method_10263() + r, p.method_10264() + r, p.method_10260() + r);
    }

    /**
     * Leaves flickerStart, pulseUntil, lastBlackout, waveDelays, waveOff, handTicks and the cached
     * external untouched.
     */
    public static void reset() {
        lights = new float[0];
        zones = new float[0];
        waveSources.clear();
        handBoxes.clear();
        handAt = null;
        handLvl = 0;
        autoIntensity = 0f;
        blackoutStart = -1e9;
        flickerEnd = -1e9;
        blackoutLen = 0;
        nearestPrev = Double.MAX_VALUE;
    }

    /**
     * One-line status summary of monster intensity, multiplier, hand level, wave size and whether
     * this class is supplying its own light.
     */
    public static String describe() {
        return String.format(Locale.ROOT,
                "luzes: monstro %.2f, mult %.2f, mão nível %d%s, onda %d luzes, luz própria %s",
                autoIntensity, globalMul(), handLvl,
                external != null && external ? " (outro mod de luz)" : "",
                waveSources.size(), lights.length > 0 ? "sim" : "não");
    }
}
