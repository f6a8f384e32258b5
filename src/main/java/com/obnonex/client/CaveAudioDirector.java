package com.obnonex.client;

import com.obnonex.core.CaveDetector;
import com.obnonex.core.ContextRules;
import com.obnonex.core.ContextSoundScheduler;
import com.obnonex.core.EnvSnapshot;
import com.obnonex.core.EnvironmentClassifier;
import com.obnonex.core.LightMath;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.SoundCatalog;
import com.obnonex.core.SoundRule;
import com.obnonex.core.SoundSequencer;
import com.obnonex.world.WorldProbe;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client audio layer: cues from the scheduler run through the sequencer and are
 * started as real sounds when their voice comes due.
 */
public final class CaveAudioDirector {

    /** How often (ticks) the cave detector is sampled. */
    private static final int SAMPLE_EVERY = 10;
    /** A player-relative track fades out over this many ticks when it has to stop. */
    private static final int TRACK_FADE_OUT = 60;

    private final CaveDetector detector = new CaveDetector();
    private final EnvironmentClassifier classifier = new EnvironmentClassifier();
    private final WorldProbe probe = new WorldProbe();
    private final ContextSoundScheduler scheduler = new ContextSoundScheduler(new Random());
    private final SoundSequencer seq = new SoundSequencer();
    /**
     * Instance fields initialise in declaration order, so seq must stay above these arrays. Both
     * are indexed by voice slot.
     */
    private final SequencedSound[] playing = new SequencedSound[seq.voices()];
    private final long[] startedAt = new long[seq.voices()];
    private final Random rnd = new Random();
    private class_310 mcRef;
    /**
     * Bound once and handed to seq.tick on every tick.
     */
    private final SoundSequencer.Starter starter = this::startVoice;

    /** Scene id of the running track, or -1 when none. */
    private int trackScene = -1;
    /** Whether the running track follows the player (vs. sits at a fixed world point). */
    private boolean trackRelative;

    private long tick;
    private boolean forceCave;
    private CaveDetector.Sample lastSample;
    /** Penumbra's own runtime sounds heard since the last read. */
    private int heardOwn;
    /**
     * Half of Long.MIN_VALUE, so subtracting it from a non-negative tick count cannot overflow.
     */
    private long lastScareTick = Long.MIN_VALUE / 2;

    public void onTick(class_310 mc) {
        class_638 world = mc.field_1687;
        class_746 player = mc.field_1724;
        if (world == null || player == null) {
            reset(mc);
            return;
        }
        if (mc.method_1493()) return;
        // Counts only ticks that reach this point, so the first sample is taken at tick 10.
        tick++;
        mcRef = mc;
        PenumbraConfig c = PenumbraClient.config();

        // The detector sample is throttled to every SAMPLE_EVERY ticks; the
        // classification runs every 4.
        if (tick % SAMPLE_EVERY == 0) {
            lastSample = sample(world, player);
            detector.update(lastSample);
        }
        // Read after the detector update, so a sample taken on this tick already counts.
        boolean inCave = inCave();
        if (tick % 4 == 0) classify(world, player, inCave);
        EnvSnapshot env = classifier.snap;

        // A track that ended by itself is cleared first. The fade-out check below then sees -1 and
        // does not call trackEnded a second time.
        if (trackScene >= 0 && !seq.sceneAlive(trackScene)) {
            trackScene = -1;
            scheduler.trackEnded();
        }
        // A track that follows the player fades out once above ground or when cave sounds/music are off.
        if (trackScene >= 0 && trackRelative
                && (!env.primary.underground || !c.caveSounds || !c.caveMusic)) {
            seq.cancelScene(trackScene, TRACK_FADE_OUT);
            trackScene = -1;
            scheduler.trackEnded();
        }

        List<ContextSoundScheduler.Cue> cues = scheduler.tick(tick, env, detector.intensity(), options(c));
        // Cues are scheduled before seq.tick, so the sequencer sees them on this same tick.
        if (!cues.isEmpty()) enqueue(player, cues);

        seq.tick(starter);
        reapFinished(mc);
    }

    /**
     * Detect voices whose sound has ended on its own and recycle them, so the
     * voice pool doesn't fill with dead sounds.
     */
    private void reapFinished(class_310 mc) {
        for (int v = 0; v < playing.length; v++) {
            SequencedSound s = playing[v];
            if (s == null) continue;
            // A different serial means the slot now holds a newer sound. The old handle is dropped
            // without calling finished, so the new sound keeps its voice.
            if (!seq.active(v) || seq.serial(v) != s.serial()) {
                playing[v] = null;   // cancelled by the sequencer
                continue;
            }
            // Give a fresh sound a few ticks to register before trusting "stopped".
            if (tick - startedAt[v] > 5 && !mc.method_1483().method_4877(s)) {
                seq.finished(v, s.serial());
                playing[v] = null;
            }
        }
    }

    /** The sequencer's starter: start the sound for the voice, or release it if the id is invalid. */
    private void startVoice(int slot, long serial) {
        // Before the first in-world tick there is no client to play through, and the voice is
        // neither started nor released.
        if (mcRef == null) return;
        class_2960 id = class_2960.method_12829(seq.id(slot));
        // An unparsable id releases the voice at once instead of leaving it busy.
        if (id == null) { seq.finished(slot, serial); return; }
        SequencedSound s = new SequencedSound(seq, slot, serial, id);
        playing[slot] = s;
        startedAt[slot] = tick;
        mcRef.method_1483().method_4873(s);
    }

    private void classify(class_638 world, class_746 player, boolean caveHint) {
        int skyDarkening = LightMath.skyDarkening(world.method_30274(1.0F), world.method_8430(1.0F),
                world.method_8478(1.0F));
        probe.bind(world, skyDarkening);
        // Look vector: yaw 0 and pitch 0 give (0, 0, 1). A pitch of 90 degrees gives (0, -1, 0).
        double yaw = Math.toRadians(player.method_36454());
        double pitch = Math.toRadians(player.method_36455());
        double lx = -Math.sin(yaw) * Math.cos(pitch);
        double ly = -Math.sin(pitch);
        double lz = Math.cos(yaw) * Math.cos(pitch);
        boolean hasSky = world.method_8597().comp_642();
        classifier.sample(probe, player.method_23317(), player.method_23320(), player.method_23321(), lx, ly, lz,
                caveHint, hasSky && LightMath.isNight(skyDarkening), hasSky, world.method_8615());
    }

    private static ContextSoundScheduler.Options options(PenumbraConfig c) {
        return new ContextSoundScheduler.Options(c.caveSounds, c.caveMusic, c.wardenSounds,
                c.contextSounds, c.lookSounds, c.caveVolume, PenumbraClient.sanity().soundPressure());
    }

    private CaveDetector.Sample sample(class_638 world, class_746 player) {
        class_2338 eye = class_2338.method_49638(player.method_33571());
        int skyLight = world.method_8314(class_1944.field_9284, eye);
        int blockLight = world.method_8314(class_1944.field_9282, eye);
        int worldTop = world.method_8624(class_2902.class_2903.field_13197, eye.method_10263(), eye.method_10260());
        // Clamped to 0 when the eye is above the heightmap top. For example, a top of 64 with the
        // eye at 70 gives 0.
        return new CaveDetector.Sample(world.method_8597().comp_642(), skyLight, blockLight,
                eye.method_10264(), world.method_8615(), Math.max(0, worldTop - eye.method_10264()));
    }

    /**
     * Hand a cue list to the sequencer, anchored to the player. Returns the scene id
     * (mainly so debug/manual triggers can cancel or follow it).
     */
    private int enqueue(class_746 player, List<ContextSoundScheduler.Cue> cues) {
        int scene = seq.newScene();
        // Offsets become absolute coordinates from the player's position at this moment.
        double px = player.method_23317(), py = player.method_23320(), pz = player.method_23321();
        for (ContextSoundScheduler.Cue cue : cues) {
            seq.schedule(scene, cue.id(), cue.positional(), cue.volume(), cue.pitch(),
                    px + cue.dx(), py + cue.dy(), pz + cue.dz(),
                    px + cue.ex(), py + cue.ey(), pz + cue.ez(),
                    cue.delayTicks(), cue.fadeIn(), cue.lengthTicks(), cue.fadeOut(),
                    cue.endGain(), cue.priority());
            // Only MAIN cues count toward heardOwn, the scare time and the running track.
            if (cue.kind() == ContextSoundScheduler.Kind.MAIN) {
                if (cue.id().startsWith("penumbra:")) heardOwn++;
                SoundRule r = ContextRules.BY_KEY.get(cue.ruleKey());
                // This can lie in the future, because it is the tick at which the strong cue is
                // due.
                if (r != null && r.strong()) lastScareTick = tick + cue.delayTicks();
                if (cue.track()) {
                    // If several cues in one list are tracks, the last one wins. A non-positional
                    // track follows the player.
                    trackScene = scene;
                    trackRelative = !cue.positional();
                }
            }
        }
        return scene;
    }

    /**
     * One scripted step: schedule a single sound in {@code scene} (offsets in world
     * coordinates from the player).
     */
    public int playStep(int scene, String id, boolean positional, float volume, float pitch,
                        double dx, double dy, double dz, double ex, double ey, double ez,
                        int delay, int fadeIn, int length, int fadeOut, float endGain, int priority) {
        class_310 mc = class_310.method_1551();
        // Returns -1 without a player, and nothing is scheduled.
        if (mc.field_1724 == null) return -1;
        // Pass 0 or less to open a new scene, then reuse the returned id to add more steps to it.
        if (scene <= 0) scene = seq.newScene();
        double px = mc.field_1724.method_23317(), py = mc.field_1724.method_23320(), pz = mc.field_1724.method_23321();
        seq.schedule(scene, id, positional, volume, pitch, px + dx, py + dy, pz + dz,
                px + ex, py + ey, pz + ez, delay, fadeIn, length, fadeOut, endGain, priority);
        return scene;
    }

    /**
     * Play a set of cues as one scene, with every cue's volume scaled by {@code volume}.
     */
    public int playCues(List<ContextSoundScheduler.Cue> cues, float volume) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || cues.isEmpty()) return -1;
        ArrayList<ContextSoundScheduler.Cue> scaled = new ArrayList<>(cues.size());
        for (ContextSoundScheduler.Cue c : cues) {
            // Each cue is rebuilt with only its volume multiplied. Every other field is copied as
            // it is.
            scaled.add(new ContextSoundScheduler.Cue(
                    c.ruleKey(), c.id(), c.positional(), c.volume() * volume, c.pitch(),
                    c.dx(), c.dy(), c.dz(), c.delayTicks(), c.track(), c.kind(),
                    c.fadeIn(), c.lengthTicks(), c.fadeOut(), c.endGain(),
                    c.ex(), c.ey(), c.ez(), c.priority()));
        }
        return enqueue(mc.field_1724, scaled);
    }

    /** Keep the scheduler from layering another scare on top of one in flight. */
    public void hushStrong(int ticks) {
        // The hold runs from the current tick. For example, ticks = 100 at tick 500 holds until
        // 600.
        scheduler.holdStrong(tick + ticks);
    }

    public void cancelScene(int scene, int fadeOutTicks) {
        seq.cancelScene(scene, fadeOutTicks);
    }

    public boolean sceneAlive(int scene) {
        return seq.sceneAlive(scene);
    }

    /** How many of Penumbra's own runtime sounds were heard since the last read. */
    public int takeHeardOwn() {
        int n = heardOwn;
        heardOwn = 0;
        return n;
    }

    public long lastScareTick() {
        return lastScareTick;
    }

    public long tickCount() {
        return tick;
    }

    private void reset(class_310 mc) {
        // The sequencer is cleared first, then every started sound is stopped and its handle
        // dropped.
        seq.clear();
        for (int v = 0; v < playing.length; v++) {
            if (playing[v] != null) mc.method_1483().method_4870(playing[v]);
            playing[v] = null;
        }
        // The scheduler is told only if a track was actually running.
        if (trackScene >= 0) { trackScene = -1; scheduler.trackEnded(); }
        detector.reset();
        classifier.reset();
        lastSample = null;
    }

    public boolean inCave() {
        return forceCave || detector.inCave();
    }

    public double intensity() {
        return detector.intensity();
    }

    public boolean toggleForceCave() {
        forceCave = !forceCave;
        return forceCave;
    }

    public CaveDetector.Sample lastSample() {
        return lastSample;
    }

    public EnvSnapshot environment() {
        return classifier.snap;
    }

    public double tension() {
        return scheduler.tension();
    }

    /** Seconds until the next roll is due (negative while nothing is scheduled). */
    public double secondsToNextEvent() {
        long due = scheduler.nextEventTick();
        // At 20 ticks per second, a roll due 100 ticks ahead reads 5.0.
        return due < 0 ? -1 : (due - tick) / 20.0;
    }

    public boolean trackPlaying() {
        return trackScene >= 0;
    }

    public int voicesBusy() {
        return seq.activeCount();
    }

    /** Trigger one event right now at the given tier. */
    public String force(class_310 mc, SoundCatalog.Tier tier) {
        if (mc.field_1724 == null) return null;
        List<ContextSoundScheduler.Cue> cues = scheduler.force(tick, tier, classifier.snap, options(PenumbraClient.config()));
        if (!cues.isEmpty()) enqueue(mc.field_1724, cues);
        // The first cue's rule key names the event that was triggered.
        return cues.isEmpty() ? null : cues.get(0).ruleKey();
    }

    /**
     * Play a rule's composed cue, or a raw id near the player.
     * Returns whether something was actually played.
     */
    public boolean play(class_310 mc, String what) {
        if (mc.field_1724 == null) return false;
        List<ContextSoundScheduler.Cue> cues = scheduler.forceRule(tick, what, classifier.snap, options(PenumbraClient.config()));
        if (!cues.isEmpty()) {
            enqueue(mc.field_1724, cues);
            return true;
        }
        // A bare name gets the penumbra namespace, so "x" becomes "penumbra:x".
        String id = what.contains(":") ? what : "penumbra:" + what;
        if (class_2960.method_12829(id) == null) return false;
        // A random direction on a horizontal ring 6 blocks out, at the player's height.
        double a = rnd.nextDouble() * Math.PI * 2;
        enqueue(mc.field_1724, List.of(new ContextSoundScheduler.Cue("play", id, true,
                PenumbraClient.config().caveVolume, 1.0F, Math.cos(a) * 6.0, 0.0, Math.sin(a) * 6.0,
                0, false, ContextSoundScheduler.Kind.MAIN)));
        return true;
    }
}
