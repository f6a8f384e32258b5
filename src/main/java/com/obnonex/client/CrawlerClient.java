/*
 * Each unpaused client tick with a world and player present, this gathers living, non-hidden
 * crawlers near the player and keeps one seeded sound machine per entity id. Each machine gets the
 * crawler's eye-relative offset and per-tick motion, and any cues it returns are played. The
 * nearest crawler's distance then sets tension, the hunted feeling, TV glitch pulses and the
 * voice, which also watches the player's light. The sound map is then cut down to the ids seen
 * this tick. Server events add warning, shriek, pulse and jumpscare reactions, or drop a removed
 * crawler's sound machine.
 */
package com.obnonex.client;

import com.obnonex.core.ContextSoundScheduler;
import com.obnonex.core.CrawlerSounds;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.GuiVoice;
import com.obnonex.core.HorrorState;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.net.PenumbraPayloads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client side of the crawler: a per-creature sound state machine fed from the
 * nearby entity list, plus reactions to its lifecycle events sent by the server.
 */
public final class CrawlerClient {

    /** Listening radius around the player. */
    static final double RANGE = 64.0;
    /** Radius within which a nearby crawler makes the screen glitch. */
    static final double TV_RANGE = 40.0;

    /**
     * Shared randomness: it seeds every new sound machine, the voice, and the glitch pulse timing.
     */
    private final Random rnd = new Random();
    private final Map<Integer, CrawlerSounds> sounds = new HashMap<>();
    /**
     * Scratch set rebuilt every tick and used only to prune sounds.
     */
    private final Set<Integer> alive = new HashSet<>();
    private long tick;

    public void onTick(class_310 mc) {
        class_638 world = mc.field_1687;
        class_746 pl = mc.field_1724;
        if (world == null || pl == null) {
            // Leaving a world drops every sound machine, but tick and nextTvPulse keep their
            // values.
            sounds.clear();
            return;
        }
        // Nothing advances while the game is paused.
        if (mc.method_1493()) return;
        // Counts only unpaused ticks, so the sound machines, the brightness report and the pulse
        // schedule all stop while paused.
        tick++;

        // Once a second, report the brightness setting and night vision to the server.
        if (tick % 20 == 0 && ClientPlayNetworking.canSend(PenumbraPayloads.BrightnessReport.ID)) {
            ClientPlayNetworking.send(new PenumbraPayloads.BrightnessReport(
                    mc.field_1690.method_42473().method_41753().floatValue(),
                    pl.method_6059(class_1294.field_5925)));
        }

        class_243 eye = pl.method_33571();
        alive.clear();
        double nearest = Double.MAX_VALUE;
        CrawlerEntity near = null;
        // The search box is a cube of half-width RANGE around the player's block, so a crawler in
        // a corner can be more than 64 blocks away in straight distance; the later checks guard
        // against that.
        List<CrawlerEntity> list = world.method_8390(
                CrawlerEntity.class, new class_238(pl.method_24515()).method_1014(RANGE),
                c -> c.method_5805() && !c.hidden());
        for (CrawlerEntity e : list) {
            alive.add(e.method_5628());
            CrawlerSounds sound = sounds.computeIfAbsent(e.method_5628(),
                    id -> new CrawlerSounds(new Random(rnd.nextLong())));
            double dx = e.method_23317() - eye.field_1352;
            double dy = e.method_23318() + 0.3 - eye.field_1351; // the belly clings low
            double dz = e.method_23321() - eye.field_1350;
            // Velocity is the current position minus the previous tick's position, in blocks per
            // tick.
            double vx = e.method_23317() - e.field_6014, vy = e.method_23318() - e.field_6036,
                    vz = e.method_23321() - e.field_5969;
            List<ContextSoundScheduler.Cue> cues =
                    sound.tick(tick, dx, dy, dz, vx, vy, vz, e.crawlerFlag(8), e.crawlerFlag(1));
            if (!cues.isEmpty()) PenumbraClient.audio().playCues(cues, 1f);
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // near must be compared before nearest is lowered; if nearest were updated first, d <
            // nearest would never hold.
            if (d < nearest) near = e;
            nearest = Math.min(nearest, d);
        }
        // Runs even when no crawler was found, with near null and nearest at Double.MAX_VALUE.
        voice(world, pl, eye, near, nearest);
        // Example: nearest 32 gives 0.25 + 0.75 * 0.5 = 0.625; contact gives 1.0.
        if (nearest < RANGE) HorrorState.setTension((float) (0.25 + 0.75 * (1 - nearest / RANGE)));
        // A crawler within 20 blocks makes the player feel hunted, more so the closer it is.
        if (nearest < 20) HorrorState.setHunted((float) (1 - nearest / 20) * 0.8f + 0.2f, 40);
        // Drops machines for crawlers that died, hid or left range this tick.
        sounds.keySet().retainAll(alive);

        // Analog-TV breathing while it sits close, faster the closer it gets.
        if (nearest < TV_RANGE && PenumbraClient.config().crawlerTvGlitch && tick >= nextTvPulse) {
            double close = 1 - nearest / TV_RANGE;
            CrtEffects.pulse((float) (0.08 + 0.22 * close), 4 + rnd.nextInt(5));
            // Example at 20 blocks: close is 0.5, the pulse strength is 0.19 for 4 to 8 ticks, and
            // the next pulse comes 30 to 90 ticks later.
            nextTvPulse = tick + 40 + rnd.nextInt(61) - (long) (20 * close);
        }
    }

    /**
     * Starts at 0, so the first pulse can fire as soon as a crawler is close.
     */
    private long nextTvPulse;

    // ---- player-reactive voice ------------------------------------------------
    // Player actions near the crawler (lighting up, standing still) drive its voice.
    private final GuiVoice voice = new GuiVoice(rnd);
    private final GuiVoice.Inputs vin = new GuiVoice.Inputs();
    private int nearestId = -1;
    /**
     * Stays -1 until the first reading, so the first tick cannot count as a jump in light.
     */
    private int lastBlockLight = -1;
    private boolean lightInHand;

    private void voice(class_638 world, class_746 pl, class_243 eye, CrawlerEntity near, double d) {
        boolean hand = lit(pl.method_6047()) || lit(pl.method_6079());
        int bl = world.method_8314(class_1944.field_9282, pl.method_24515());
        boolean nether = world.method_27983() == class_1937.field_25180;
        // Example: block light going from 3 to 9 in one tick counts as lighting up, as does the
        // tick a light-giving block item first enters either hand.
        vin.lightUp = (hand && !lightInHand)
                || (!nether && lastBlockLight >= 0 && bl - lastBlockLight >= 5);
        lightInHand = hand;
        lastBlockLight = bl;
        vin.present = near != null && d <= 48.0;
        if (near == null) {
            nearestId = -1;
            // With no crawler the voice still ticks, with present false.
            voice.tick(vin, tick / 20.0);
            return;
        }
        double vx = near.method_23317() - near.field_6014, vz = near.method_23321() - near.field_5969,
                vy = near.method_23318() - near.field_6036;
        vin.moving = Math.sqrt(vx * vx + vy * vy + vz * vz) > 0.02;
        // Counts consecutive ticks the same nearest crawler has moved no more than 0.02 blocks;
        // any movement, or a different crawler becoming nearest, resets it to 0.
        vin.stillTicks = (near.method_5628() == nearestId && !vin.moving) ? vin.stillTicks + 1 : 0;
        nearestId = near.method_5628();
        vin.distance = d;
        vin.nether = nether;
        vin.cave = vin.nether
                || (!world.method_8311(pl.method_24515()) && pl.method_23318() < world.method_8615() - 8);
        GuiVoice.Say say = voice.tick(vin, tick / 20.0);
        if (say == null) return;
        // The line is placed at the crawler's body, 0.5 above its feet, relative to the eye, at
        // the configured cave volume.
        PenumbraClient.audio().playCues(GuiVoice.cues(say,
                near.method_23317() - eye.field_1352, near.method_23318() + 0.5 - eye.field_1351,
                near.method_23321() - eye.field_1350),
                PenumbraClient.config().caveVolume);
        if (say.line()) Chapter2Client.showLine(say.event());
    }

    /**
     * True for a non-empty stack holding a block item whose block's default state reports a light
     * value above zero.
     */
    private static boolean lit(class_1799 stack) {
        return !stack.method_7960() && stack.method_7909() instanceof class_1747 bi
                && bi.method_7711().method_9564().method_26213() > 0;
    }

    /**
     * Ignored when there is no player; screen pulses also depend on the crawlerTvGlitch setting.
     */
    public void onEvent(PenumbraPayloads.CrawlerEvent ev) {
        class_310 mc = class_310.method_1551();
        class_746 pl = mc.field_1724;
        if (pl == null) return;
        class_243 eye = pl.method_33571();
        boolean tv = PenumbraClient.config().crawlerTvGlitch;
        switch (ev.kind()) {
            case PenumbraPayloads.CrawlerEvent.WARN -> {
                // Warning: heard at the event's position.
                PenumbraClient.audio().playCues(CrawlerSounds.warning(rnd, ev.x(), ev.z()), 1f);
                HorrorState.setTension(0.7f);
            }
            case PenumbraPayloads.CrawlerEvent.SEEN -> {
                // Shriek from the event's position, relative to the eye.
                PenumbraClient.audio().playCues(CrawlerSounds.shriek(rnd,
                        ev.x() - eye.field_1352, ev.y() - eye.field_1351, ev.z() - eye.field_1350, false), 1f);
                if (tv) CrtEffects.pulse(0.45f, 10);
                HorrorState.setHunted(0.85f, 200);
            }
            case PenumbraPayloads.CrawlerEvent.STRIKE -> {
                // The stronger shriek, with a longer and harder screen pulse.
                PenumbraClient.audio().playCues(CrawlerSounds.shriek(rnd,
                        ev.x() - eye.field_1352, ev.y() - eye.field_1351, ev.z() - eye.field_1350, true), 1f);
                if (tv) CrtEffects.pulse(0.7f, 24);
                HorrorState.setHunted(1f, 200);
            }
            // If that id shows up again, a fresh machine with a new seed is created.
            case PenumbraPayloads.CrawlerEvent.GONE -> sounds.remove(ev.entityId());
            case PenumbraPayloads.CrawlerEvent.JUMPSCARE -> {
                ScareChoreoClient.strike(JumpscareSequence.Face.GUI);
            }
            default -> { }
        }
    }

    /** Crawlers currently being listened to. */
    public int count() {
        // Right after a tick this equals the number of crawlers found in range.
        return sounds.size();
    }
}
