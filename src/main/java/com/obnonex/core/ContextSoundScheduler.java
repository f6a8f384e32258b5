package com.obnonex.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The non-track half of the ambience system: given an {@link EnvSnapshot}, decides
 * <em>whether now is a moment</em> and <em>what to play</em>, as a list of {@link Cue}s (pure data).
 *
 * <p>Most of the time nothing plays: a session starts with a long silence, and regular events are
 * separated by irregular waits. Looking into darkness for a while can trigger a separate look cue.
 *
 * <p><b>Tension</b> (0..1) combines depth and the time the session has been active, reduced for a
 * while after a strong event. It shortens the waits between events, raises the look chance and
 * shifts tier weights from COMMON toward the rarer tiers.
 *
 * <p><b>Habituation</b> divides a rule's weight by its family's decaying exposure (half life 15 min),
 * so the same family is not picked over and over.
 */
public final class ContextSoundScheduler {

    public static final int TPS = 20;
    public static final double FIRST_SILENCE_MIN = 15, FIRST_SILENCE_MAX = 45;  //seconds, session start (calm)
    public static final double SWITCH_SILENCE_MIN = 8, SWITCH_SILENCE_MAX = 20; //after an environment switch
    public static final double VERY_RARE_GROUP_COOLDOWN = 600; //ten minutes
    public static final double STRONG_QUIET_SEC = 25;          //minimum quiet since the last cue before a strong rule
    public static final double RELIEF_SEC = 90;                //tension relief after a strong one
    public static final double TRACK_SAFETY_SEC = 420;         //seven minutes fallback if trackEnded() never arrives
    public static final double LOOK_DWELL_MIN = 1.2, LOOK_DWELL_MAX = 4;     //seconds of eligible gaze before the chance rolls
    public static final double LOOK_COOLDOWN_MIN = 90, LOOK_COOLDOWN_MAX = 300; //seconds between look cues
    public static final double LOOK_MISS_MIN = 15, LOOK_MISS_MAX = 40; //after a glance without a cue: look again sooner
    public static final double LOOK_MIN_GAP = 8;               //seconds since the last cue before a look cue may fire
    public static final double HABITUATION_HALF_LIFE = 900;    //seconds (15 min)
    public static final double SPECIFIC_BOOST = 4;             //weight multiplier when a specific rule matches the primary context
    public static final double MAX_DIST = 10;                  //nothing placed farther out
    public static final double PLANNED_FAR = 15.5;             //intended distances beyond this are capped in physical()
    public static final double ABYSS_MIN = 6, ABYSS_MAX = 9;   //distance range of abyss-bottom placement
    /** Fade-in for looping tracks: silence may end, but abruptly is not allowed. */
    public static final int TRACK_FADE_IN = 60;                //three seconds
    /** Audibility floor for {@link #heardGain}. */
    public static final double AUDIBLE_MIN = 0.07;
    /** Nearest distance a placed cue may have. */
    public static final double MIN_DIST = 2.5;

    private final Random rnd;
    private final IrregularIntervals waits = new IrregularIntervals(12, 40, 140);
    private final Map<String, Long> cooldownUntil = new HashMap<>();
    private final Map<String, double[]> exposure = new HashMap<>(); //family → {count, stamp}

    private boolean wasActive;
    private long activeSince, silenceUntil;
    private long nextEventTick = -1;
    private EnvContext lastPrimary = EnvContext.OPEN;
    private String lastKey, lastFamily;
    /**
     * Long.MIN_VALUE / 4 rather than MIN_VALUE because this field is subtracted from (tick -
     * lastCueTick); with MIN_VALUE that difference would overflow and go negative, blocking strong
     * rules and look cues at session start.
     */
    private long lastCueTick = Long.MIN_VALUE / 4, currentTick; //end of the latest emitted cue; gates strong rules and look cues
    private long veryRareUntil = Long.MIN_VALUE, trackBusyUntil = Long.MIN_VALUE;
    private long reliefUntil = Long.MIN_VALUE, strongHoldUntil = Long.MIN_VALUE;
    private long lookSince = -1, lookDwell, lookCooldownUntil = Long.MIN_VALUE; //dark-gaze chance engine
    private double tension;

    /** Role of a cue within its scene. */
    public enum Kind { MAIN, TAIL, ECHO, LAYER }

    public ContextSoundScheduler(Random rnd) { this.rnd = rnd; }

    /**
     * Point-in-time settings for one tick. {@code pressure} (0..1) shortens the waits between events,
     * raises the look chance and pulls ordinary positional sounds closer.
     */
    public record Options(boolean sounds, boolean music, boolean warden, boolean context, boolean look,
                          float volume, double pressure) {
        /** Every layer on, full volume, no pressure. */
        public static final Options ALL = new Options(true, true, true, true, true, 1f, 0);

        /** Pressure defaults to 0. */
        public Options(boolean sounds, boolean music, boolean warden, boolean context, boolean look, float volume) {
            this(sounds, music, warden, context, look, volume, 0);
        }
    }

    /**
     * One sound to play: a source at (dx, dy, dz) relative to the listener that moves to (ex, ey, ez)
     * while it plays, started after {@code delayTicks}, with fade-in, length, fade-out and end gain.
     * {@link #priority} ranks cues against each other (tracks highest).
     *
     * <p>The short constructor derives the envelope from the sound's length.
     */
    public record Cue(String ruleKey, String id, boolean positional, float volume, float pitch,
                      double dx, double dy, double dz, int delayTicks, boolean track,
                      Kind kind, int fadeIn, int lengthTicks, int fadeOut, float endGain,
                      double ex, double ey, double ez, int priority) {
        public Cue(String ruleKey, String id, boolean positional, float volume, float pitch,
                   double dx, double dy, double dz, int delayTicks, boolean track, Kind kind) {
            // Tracks get length -1, the 60-tick fade-in, no fade-out and track priority.
            this(ruleKey, id, positional, volume, pitch, dx, dy, dz, delayTicks, track, kind,
                 track ? TRACK_FADE_IN : 2, track ? -1 : SoundLengths.ticks(id, pitch),
                 track ? 0 : softTail(SoundLengths.ticks(id, pitch)), 1f, dx, dy, dz,
                 track ? SoundSequencer.PRIO_TRACK
                         : kind == Kind.MAIN ? SoundSequencer.PRIO_NORMAL : SoundSequencer.PRIO_LOW);
        }
    }

    /** Fade-out for a sound of the given length: a quarter of it, within 4..16 ticks; 0 if the length is unknown. */
    static int softTail(int length) {
        // Worked number: 40 ticks → 10, 8 ticks → 4 (floor), 100 ticks → 16 (cap).
        return length <= 0 ? 0 : Math.max(4, Math.min(16, length / 4));
    }

    /** The scheduler pass: returns the cues to play now, usually none. */
    public List<Cue> tick(long tick, EnvSnapshot env, double intensity, Options o) {
        // Turning sounds off or leaving scary ground ends the session; the next active tick starts
        // again with a silence.
        if (!o.sounds() || !env.scary()) {
            wasActive = false;
            nextEventTick = -1;
            lookSince = -1;
            tension = 0;
            return List.of();
        }
        // nextEventTick of -1 marks an inactive session. Cooldowns, exposure and the last
        // rule/family are not reset here and carry over into the new session.
        if (!wasActive || nextEventTick < 0) { //session start: begin with a silence
            wasActive = true;
            activeSince = tick;
            silenceUntil = tick + secs(lerp(FIRST_SILENCE_MIN, FIRST_SILENCE_MAX, rnd.nextDouble()));
            nextEventTick = silenceUntil;
            lastPrimary = env.primary;
            return List.of();
        }
        if (env.primary != lastPrimary) {
            lastPrimary = env.primary;
            long min = tick + secs(lerp(SWITCH_SILENCE_MIN, SWITCH_SILENCE_MAX, rnd.nextDouble()));
            // An environment switch only delays the next event and never brings it forward.
            if (nextEventTick < min) nextEventTick = min;
        }
        // Computed before the look trigger and the pick, because lookChance() and tierWeights()
        // both read the tension field.
        tension = computeTension(tick, env, intensity);
        List<Cue> look = lookTrigger(tick, env, o);
        if (!look.isEmpty()) return look;
        // The look layer runs before this wait check, so a look cue can fire between regular
        // events.
        if (tick < nextEventTick) return List.of();

        //pick → emit → wait. A pick that finds nothing (everything on cooldown, etc.) skips ahead a
        //bit rather than spinning in place.
        SoundRule rule = pick(tick, env, o, null, false, false);
        // No rule available: retry in 5 s (100 ticks) instead of on every tick.
        if (rule == null) { nextEventTick = tick + secs(5); return List.of(); }
        List<Cue> cues = emit(tick, rule, env, o);
        //the wait starts after the last cue of this scene; tension and pressure shorten it
        double wait = waits.next(rnd)
                * (1.3 - 0.6 * tension) * (1.0 - 0.45 * clamp01(o.pressure()));
        if (rule.strong()) wait *= 1.5; //strong = after this, give it a breath.
        // The wait counts from the start of the scene's latest cue, not from this tick.
        nextEventTick = tick + lastDelay(cues) + secs(wait);
        return cues;
    }

    /** Dark-gaze layer over the normal event rhythm: eligible darkness and accumulated gaze sometimes produce sound. */
    private List<Cue> lookTrigger(long tick, EnvSnapshot env, Options o) {
        if (!o.look() || !env.darkLook || tick < silenceUntil) { lookSince = -1; return List.of(); }
        if (lookSince < 0) { lookSince = tick; lookDwell = secs(lerp(LOOK_DWELL_MIN, LOOK_DWELL_MAX, rnd.nextDouble())); }
        // Dwell is kept while the cooldown or the minimum gap blocks, so the roll is taken as soon
        // as those open, as long as the gaze has not broken.
        if (tick - lookSince < lookDwell || tick < lookCooldownUntil || tick - lastCueTick < secs(LOOK_MIN_GAP)) return List.of();
        lookSince = -1; //the roll is taken: dwell starts accumulating fresh after this one
        //the chance grows with tension and pressure
        if (rnd.nextDouble() > lookChance() + 0.25 * clamp01(o.pressure())) {
            lookCooldownUntil = tick + secs(lerp(LOOK_MISS_MIN, LOOK_MISS_MAX, rnd.nextDouble())); //missed roll: try again sooner
            return List.of();
        }
        SoundRule rule = pick(tick, env, o, null, true, false);
        // The roll succeeded but no look rule is available: retry after LOOK_MISS_MIN.
        if (rule == null) { lookCooldownUntil = tick + secs(LOOK_MISS_MIN); return List.of(); }
        List<Cue> cues = emit(tick, rule, env, o);
        lookCooldownUntil = tick + secs(lerp(LOOK_COOLDOWN_MIN, LOOK_COOLDOWN_MAX, rnd.nextDouble()));
        //keep the regular rhythm from firing right after a look cue
        long min = tick + lastDelay(cues) + secs(lerp(10, 25, rnd.nextDouble()));
        if (nextEventTick < min) nextEventTick = min;
        return cues;
    }

    /** Chance for a dark-gaze cue right now: grows with tension. */
    double lookChance() { return 0.20 + 0.30 * tension; }

    /**
     * Tension now (0..1): depth (the intensity underground, 0.4 elsewhere) and the time since the
     * session became active (saturates at 10 min), minus a fading relief after strong events.
     */
    private double computeTension(long tick, EnvSnapshot env, double intensity) {
        double depth = env.primary.underground ? clamp01(intensity) : 0.4;
        // Saturates after 12000 ticks (10 min at 20 TPS).
        double quiet = Math.min(1, (tick - activeSince) / (double) (10 * 60 * TPS));
        // Relief falls linearly to 0 at reliefUntil. It starts at 0.4 after a normal strong emit,
        // but above 0.4 when holdStrong set an end later than 90 s ahead. The final clamp01 keeps
        // the result at 0 or more.
        double relief = tick < reliefUntil ? 0.4 * (reliefUntil - tick) / secs(RELIEF_SEC) : 0;
        // Worked number: underground with intensity 1 after 10 min and no relief gives 0.55 + 0.45
        // = 1.0. On the surface at session start it gives 0.55 * 0.4 = 0.22.
        return clamp01(0.55 * depth + 0.45 * quiet - relief);
    }

    // ============================ forced emission ============================

    /** Emits the rule with the given key directly, bypassing all availability checks; empty if the key is unknown. */
    public List<Cue> forceRule(long tick, String key, EnvSnapshot env, Options o) {
        SoundRule r = ContextRules.BY_KEY.get(key);
        // Emits even if the rule is on cooldown or its layer is toggled off, and still records all
        // state.
        return r == null ? List.of() : emit(tick, r, env, o);
    }

    /**
     * Forces a non-look rule of the chosen tier. Contexts, strong-event spacing and the abyss depth
     * condition are ignored; the other availability checks still apply.
     */
    public List<Cue> force(long tick, SoundCatalog.Tier tier, EnvSnapshot env, Options o) {
        SoundRule rule = pick(tick, env, o, tier, false, true);
        return rule == null ? List.of() : emit(tick, rule, env, o);
    }

    /** A caller-supplied strong atmosphere counts as a strong event and starts relief. */
    public void holdStrong(long untilTick) {
        // Max on both fields, so a shorter hold never cuts an existing hold or relief short.
        strongHoldUntil = Math.max(strongHoldUntil, untilTick);
        reliefUntil = Math.max(reliefUntil, untilTick);
    }

    /** A track finished playing. */
    public void trackEnded() { trackBusyUntil = Long.MIN_VALUE; }

    /** A track counts as busy until {@link #trackEnded()} or the 7-minute safety timeout. */
    public boolean trackBusy(long tick) { return tick < trackBusyUntil; }

    /** Tick of the next regular event, for diagnostics. */
    public long nextEventTick() { return nextEventTick; }

    public double tension() { return tension; }

    // ============================ selection ============================

    /**
     * Gatekeeper. All exclusions in one place: look-mode gate → context overlap (unless forced) →
     * consent (specific rules while {@code context} is off) → anti-doubling (same rule or same family
     * as the last one) → per-rule cooldown → track layer (music toggle, track busy) → warden toggle →
     * VERY_RARE group cooldown → strong-event spacing and caller hold (unless forced) → abyss depth
     * condition (unless forced).
     */
    boolean available(SoundRule r, long tick, EnvSnapshot env, Options o,
                      boolean lookMode, boolean forced) {
        if (r.look() != lookMode) return false;
        if (!forced && (r.contexts() & env.flags) == 0) return false;
        if (r.specific() && !o.context()) return false; //context:false disables all specific rules
        //never the same rule or the same family twice in a row
        if (r.key().equals(lastKey) || r.family().equals(lastFamily)) return false;
        if (tick < cooldownUntil.getOrDefault(r.key(), Long.MIN_VALUE)) return false;
        if (r.track() && (!o.music() || trackBusy(tick))) return false;
        if (r.warden() && !o.warden()) return false; //the Warden has its own toggle
        if (r.tier() == SoundCatalog.Tier.VERY_RARE && tick < veryRareUntil) return false;
        // Strong rules need 25 s since the end of the latest emitted cue's delay, so also since
        // any pending look or layer cue.
        if (!forced && r.strong() && tick - lastCueTick < secs(STRONG_QUIET_SEC)) return false;
        if (!forced && r.strong() && tick < strongHoldUntil) return false; //caller hold
        // ABYSS_BOTTOM needs a measured drop of at least 8 unless forced.
        if (!forced && r.placement() == SoundRule.Placement.ABYSS_BOTTOM && env.maxDrop < 8) return false;
        return true;
    }

    /**
     * Tier weights as a function of tension: high tension shifts mass from COMMON toward the
     * rarer tiers.
     */
    static Map<SoundCatalog.Tier, Double> tierWeights(double tension) {
        // The weights sum to 1 at any tension: at 0 they are 0.55 + 0.30 + 0.11 + 0.04, at 1 they
        // are 0.40 + 0.37 + 0.16 + 0.07.
        double i = clamp01(tension);
        Map<SoundCatalog.Tier, Double> w = new EnumMap<>(SoundCatalog.Tier.class);
        w.put(SoundCatalog.Tier.COMMON, 0.55 - 0.15 * i);
        w.put(SoundCatalog.Tier.UNCOMMON, 0.30 + 0.07 * i);
        w.put(SoundCatalog.Tier.RARE, 0.11 + 0.05 * i);
        w.put(SoundCatalog.Tier.VERY_RARE, 0.04 + 0.03 * i);
        return w;
    }

    /** A rule's effective weight: base weight × specific boost (if the primary context matches) ÷ habituation. */
    double ruleWeight(SoundRule r, EnvSnapshot env, long tick) {
        double w = r.weight();
        if (r.specific() && (r.contexts() & env.primary.bit()) != 0) w *= SPECIFIC_BOOST;
        // Worked number: exposure 0 keeps the full weight, exposure 1 halves it, exposure 3
        // quarters it.
        return w / (1 + exposure(r.family(), tick));
    }

    /** Decayed exposure (half life {@link #HABITUATION_HALF_LIFE}) of the family so far. */
    double exposure(String family, long tick) {
        double[] e = exposure.get(family);
        if (e == null) return 0;
        // Worked number: an exposure of 2 stamped 900 s (18000 ticks) ago reads as 1.
        return e[0] * Math.pow(0.5, (tick - e[1]) / secs(HABITUATION_HALF_LIFE));
    }

    /** Two-stage weighted choice: tier from the tension weights, then rule by its effective weight. */
    private SoundRule pick(long tick, EnvSnapshot env, Options o,
                           SoundCatalog.Tier only, boolean lookMode, boolean forced) {
        Map<SoundCatalog.Tier, List<SoundRule>> byTier = new EnumMap<>(SoundCatalog.Tier.class);
        for (SoundRule r : ContextRules.ALL) {
            if (only != null && r.tier() != only) continue;
            if (!available(r, tick, env, o, lookMode, forced)) continue;
            byTier.computeIfAbsent(r.tier(), k -> new ArrayList<>()).add(r);
        }
        if (byTier.isEmpty()) return null;
        Map<SoundCatalog.Tier, Double> tw = tierWeights(tension);
        double total = 0;
        // Only tiers that still have an available rule enter the total, so an empty tier's share
        // goes to the others in proportion.
        for (SoundCatalog.Tier t : byTier.keySet()) total += tw.get(t);
        double x = rnd.nextDouble() * total;
        SoundCatalog.Tier chosen = null;
        // EnumMap iterates in enum declaration order. If rounding leaves x at or above 0, chosen
        // stays on the last tier present.
        for (SoundCatalog.Tier t : byTier.keySet()) { chosen = t; if ((x -= tw.get(t)) < 0) break; }
        List<SoundRule> list = byTier.get(chosen);
        double sum = 0;
        for (SoundRule r : list) sum += ruleWeight(r, env, tick);
        double y = rnd.nextDouble() * sum;
        for (SoundRule r : list) if ((y -= ruleWeight(r, env, tick)) < 0) return r;
        // Reached only when floating-point rounding keeps y from dropping below 0.
        return list.get(list.size() - 1);
    }

    // ============================ emission ============================

    private List<Cue> emit(long tick, SoundRule r, EnvSnapshot env, Options o) {
        // State is recorded before the cues are built, also for forceRule and force, so forced
        // emissions count toward anti-doubling, cooldowns and habituation.
        lastKey = r.key();
        lastFamily = r.family();
        cooldownUntil.put(r.key(), tick + secs(r.cooldownSec()));
        if (r.tier() == SoundCatalog.Tier.VERY_RARE)
            veryRareUntil = tick + secs(VERY_RARE_GROUP_COOLDOWN);
        if (r.track())
            trackBusyUntil = tick + secs(TRACK_SAFETY_SEC);
        if (r.strong())
            reliefUntil = tick + secs(RELIEF_SEC);
        double[] e = exposure.computeIfAbsent(r.family(), k -> new double[2]);
        // The stored count is the decayed value plus this emission, restamped now, so decay never
        // applies twice.
        e[0] = exposure(r.family(), tick) + 1;
        e[1] = tick;
        // sceneCues reads this to advance lastCueTick.
        currentTick = tick;

        return sceneCues(r, env, o);
    }

    /**
     * Builds the cues of one scene (see SoundRule.Shape) as pure data: a run of hits (burst or steps)
     * with shape-dependent spacing, volume decay and movement, echoes of the first and last hit in
     * reverberant places, and an optional layer. In a RECEDE each variant starts 55–80% into the
     * previous one, overlapping it, and moves farther away while it plays.
     */
    List<Cue> sceneCues(SoundRule r, EnvSnapshot env, Options o) {
        SoundRule.Shape shape = r.shape();
        boolean hasBurst = r.burstMax() > 1;
        int hits = hasBurst
            ? r.burstMin() + (r.burstMax() > r.burstMin() ? rnd.nextInt(r.burstMax() - r.burstMin() + 1) : 0)
            : r.stepsMin() + (r.stepsMax() > r.stepsMin() ? rnd.nextInt(r.stepsMax() - r.stepsMin() + 1) : 0);
        double[] p = place(r, env);
        boolean pos = r.positional();
        //pressure pulls ordinary positional sounds up to 25% closer; strong and look sounds stay untouched
        double pr = clamp01(o.pressure());
        if (pos && pr > 0 && !r.strong() && r.placement() != SoundRule.Placement.LOOK_DARK)
            scaleTo(p, len(p) * (1 - 0.25 * pr));
        double driftSign = shape == SoundRule.Shape.STEPS_AWAY
            ? (rnd.nextDouble() < 0.8 ? -1 : 1) //80% receding, 20% approaching
            : rnd.nextBoolean() ? 1 : -1;
        double decay = switch (shape) {
            case RECEDE -> lerp(0.62, 0.75, rnd.nextDouble());
            case FADING -> lerp(0.60, 0.75, rnd.nextDouble());
            case STEPS_AWAY -> lerp(0.82, 0.90, rnd.nextDouble()); //slow volume decay
            case SINGLE -> 1;
        };
        int prevLen = 0;
        float firstVol = 0, gain = 1, prevVol = 0;

        //One variant for the whole scene unless the rule cycles through its ids in sequence.
        String fixedId = r.ids().get(rnd.nextInt(r.ids().size()));
        //Abyss sounds are pitched down with the drop depth, by at most 15%.
        boolean abyss = r.placement() == SoundRule.Placement.ABYSS_BOTTOM;
        // Worked number: a drop of 20 pitches by 0.9; drops of 30 and more stop at 0.85.
        float depthPitch = abyss ? (float) (1 - Math.min(0.15, Math.max(0, env.maxDrop) / 200)) : 1;
        //Echoes only in reverberant rooms, or always for the abyss.
        boolean echo = pos && (r.echo() && env.reverb >= 0.2 || abyss);
        int echoes = env.reverb > 0.65 || abyss ? 2 : 1;
        List<Cue> out = new ArrayList<>(2 * hits + 2);
        int delay = 0;
        int gapGrowSteps = 0; //accumulated extra spacing: non-SINGLE runs slow down gradually
        for (int i = 0; i < hits; i++) {
            String id = r.sequence() ? r.ids().get(i % r.ids().size()) : fixedId;
            float pitch = (float) lerp(r.pitchMin(), r.pitchMax(), rnd.nextDouble()) * depthPitch;
            int overlap = 0; //ticks a RECEDE successor overlaps the previous variant
            if (i > 0) {
                gain *= (float) decay; //gain decays with each hit
                if (shape == SoundRule.Shape.RECEDE) {
                    //the next variant starts 55–80% into the previous one
                    int start = (int) Math.round(prevLen * lerp(0.55, 0.80, rnd.nextDouble()));
                    // Worked number: prevLen 40 and factor 0.6 give start 24, so the successor
                    // begins 24 ticks later and overlaps by 16; both values are at least 4.
                    overlap = Math.max(4, prevLen - start);
                    delay += Math.max(4, start);
                    // Worked number: the third variant (i = 2) is pitched by 0.95.
                    pitch *= (float) (1 - 0.025 * i); //retreat slightly lower each tail
                    if (pos) {
                        scaleTo(p, len(p) + lerp(2.5, 4.0, rnd.nextDouble()));
                        rotate(p, (rnd.nextDouble() - 0.5) * 0.35);
                    }
                } else {
                    int sp = r.spacingMin()
                        + (r.spacingMax() > r.spacingMin() ? rnd.nextInt(r.spacingMax() - r.spacingMin() + 1) : 0);
                    if (!hasBurst) {
                        // Step runs ignore the rule's spacing range and follow the previous sound:
                        // base at least 10 ticks, times 0.9–1.8.
                        sp = (int) Math.round(Math.max(prevLen, 10) * lerp(0.9, 1.8, rnd.nextDouble()));
                    }
                    if (shape != SoundRule.Shape.SINGLE) {
                        // The extra spacing accumulates, so each gap grows by more than the last.
                        gapGrowSteps += (int) Math.round(sp * lerp(0.05, 0.25, rnd.nextDouble()));
                        sp += gapGrowSteps; //STEPS slow down gradually
                    }
                    delay += Math.max(1, sp);
                    if (pos) {
                        if (shape == SoundRule.Shape.FADING) { //each repetition a bit farther
                            scaleTo(p, len(p) + lerp(0.5, 1.5, rnd.nextDouble()));
                        } else if (shape == SoundRule.Shape.STEPS_AWAY) {
                            // driftSign -1 (80% of STEPS_AWAY scenes) increases the distance. Each
                            // step moves at least 0.3, and scaleTo keeps the result within
                            // MIN_DIST..MAX_DIST.
                            scaleTo(p, len(p) - driftSign * Math.max(0.3, r.drift()));
                        } else if (r.drift() != 0) { //other shapes drift by the rule's drift
                            scaleTo(p, len(p) - driftSign * r.drift());
                        }
                        rotate(p, (rnd.nextDouble() - 0.5) * 0.12);
                    }
                }
            }
            //volume: the first hit (and every SINGLE hit) is rolled fresh, later ones decay from the previous
            float vol = i == 0 || shape == SoundRule.Shape.SINGLE
                ? (float) (lerp(r.volMin(), r.volMax(), rnd.nextDouble()) * o.volume())
                : (float) (prevVol * decay * lerp(0.95, 1, rnd.nextDouble()));
            prevVol = vol;
            if (i == 0) firstVol = vol;
            int natural = SoundLengths.ticks(id, pitch), length = natural;
            // Non-positional sounds fade in over 12–30 ticks; positional ones start almost at
            // once.
            int fadeIn = r.positional() ? 2 : lerpInt(12, 30);
            int fadeOut = softTail(natural);
            float endGain = 1;
            double ex = p[0], ey = p[1], ez = p[2];
            if (shape == SoundRule.Shape.RECEDE) {
                // RECEDE successors fade in over exactly the overlap, crossfading with the
                // previous variant's fade-out.
                fadeIn = i == 0 ? lerpInt(4, 10) : overlap;
                endGain = 0.75f; //RECEDE variants end at 75% gain
                if (pos) { //each variant moves farther away while it plays
                    double[] q = {p[0], p[1], p[2]};
                    scaleTo(q, len(q) + lerp(1.0, 2.2, rnd.nextDouble()));
                    ex = q[0]; ey = q[1]; ez = q[2];
                }
                //the last variant fades over at least its second half
                if (i == hits - 1 && natural > 0) fadeOut = Math.max(fadeOut, natural / 2);
            }
            if (i < hits - 1 && shape == SoundRule.Shape.RECEDE) { //the next one starts while this one is still sounding
                // Unknown lengths count as 40 ticks for overlap timing; the else branch uses 20.
                int known = natural > 0 ? natural : 40;
                int nextStart = (int) Math.round(known * lerp(0.55, 0.80, rnd.nextDouble()));
                length = known;
                prevLen = known;
                // Fade-out covers the part the next variant will overlap, from 4 ticks up to the
                // whole sound.
                fadeOut = Math.max(4, Math.min(known, known - nextStart)); //fade out over the overlap with the next variant
            } else {
                prevLen = natural > 0 ? natural : 20;
            }
            // SINGLE decay is 1, so gain stays 1 and every SINGLE hit is MAIN; other shapes mark
            // only the first hit MAIN.
            Kind kind = i == 0 || shape == SoundRule.Shape.SINGLE && gain == 1 ? Kind.MAIN : Kind.TAIL;
            int prio = r.track() ? SoundSequencer.PRIO_TRACK
                    : r.strong() ? SoundSequencer.PRIO_HIGH : SoundSequencer.PRIO_NORMAL;
            out.add(new Cue(r.key(), id, pos, vol, pitch, pos ? p[0] : 0, pos ? p[1] : 0, pos ? p[2] : 0, delay,
                r.track(), kind, r.track() ? TRACK_FADE_IN : fadeIn, r.track() ? -1 : length,
                r.track() ? 0 : fadeOut, endGain,
                pos ? ex : 0, pos ? ey : 0, pos ? ez : 0, prio));
            if (echo && (i == 0 || i == hits - 1)) { //only the first and last hits echo
                int edelay = delay;
                for (int k = 1; k <= echoes; k++) {
                    // Echo delays accumulate: with reverb 1 each echo adds 9–13 ticks after the
                    // previous one.
                    edelay += (int) Math.round(lerp(3, 7, rnd.nextDouble()) + env.reverb * 6);
                    double[] q = {p[0], p[1], p[2]};
                    // Only odd echoes are mirrored through the listener with half height; the
                    // second echo keeps the original side.
                    if (k % 2 == 1) { q[0] = -q[0]; q[2] = -q[2]; q[1] *= 0.5; } //odd echoes come from the mirrored side
                    scaleTo(q, len(q) * (1.1 + 0.05 * k));
                    // Worked number: the first echo has 42% of the hit's volume, the second about
                    // 17.6%.
                    float ev = (float) (vol * Math.pow(0.42, k));
                    // Pitch never goes below 0.5.
                    float epitch = (float) Math.max(0.5, pitch * (1 - 0.03 * k));
                    int elen = SoundLengths.ticks(id, epitch);
                    out.add(new Cue(r.key(), id, true, ev, epitch, q[0], q[1], q[2], edelay, false,
                        Kind.ECHO, 3, elen, elen > 0 ? Math.max(6, elen / 2) : 0, 0.8f, q[0], q[1], q[2],
                        SoundSequencer.PRIO_LOW));
                }
            }
        }
        if (!r.layers().isEmpty() && rnd.nextDouble() < r.layerChance()) {
            String id = r.layers().get(rnd.nextInt(r.layers().size()));
            // The layer is jittered ±2.5 horizontally and ±1 vertically around the final position
            // of the run, not the first.
            double[] q = {p[0] + (rnd.nextDouble() - 0.5) * 5, p[1] + (rnd.nextDouble() - 0.5) * 2,
                p[2] + (rnd.nextDouble() - 0.5) * 5};
            if (pos) clampLen(q);
            float vol = (float) (firstVol * lerp(0.35, 0.55, rnd.nextDouble()));
            float pitch = (float) lerp(0.8, 1.0, rnd.nextDouble());
            int llen = SoundLengths.ticks(id, pitch);
            // The layer starts at a random delay of 0–30 ticks, independent of the hits.
            out.add(new Cue(r.key(), id, pos, vol, pitch, pos ? q[0] : 0, pos ? q[1] : 0, pos ? q[2] : 0,
                rnd.nextInt(31), false, Kind.LAYER, lerpInt(10, 25), llen, llen > 0 ? Math.max(8, llen / 3) : 0, 0.85f,
                pos ? q[0] : 0, pos ? q[1] : 0, pos ? q[2] : 0, SoundSequencer.PRIO_LOW));
        }
        // Max, so a shorter scene never moves the cutoff back. The value is the emit tick plus the
        // latest cue delay in this scene, so it can lie in the future and keep tick - lastCueTick
        // negative until the scene has played.
        lastCueTick = Math.max(lastCueTick, currentTick + lastDelay(out)); //maintains the strong-cue cutoff
        return out;
    }

    private int lerpInt(int a, int b) { return a + rnd.nextInt(b - a + 1); }

    // ============================ placement ============================

    /**
     * Offset of the source from the listener for the rule's placement. The intended distance runs
     * through {@link #physical(double)}; the result is clamped to [{@link #MIN_DIST}, {@link #MAX_DIST}]
     * (HEAD stays at the listener).
     */
    double[] place(SoundRule r, EnvSnapshot env) {
        double d = physical(lerp(r.distMin(), r.distMax(), rnd.nextDouble()));
        // Angle in the XZ plane measured like polar(): x = cos, z = sin.
        double fwd = Math.atan2(env.forwardZ, env.forwardX);
        double[] p = new double[3];
        switch (r.placement()) {
            case HEAD -> { return p; } //at the listener
            case AROUND -> polar(p, rnd.nextDouble() * Math.PI * 2, d, (rnd.nextDouble() - 0.5) * 4);
            case BEHIND -> polar(p, fwd + Math.PI + (rnd.nextDouble() - 0.5) * 2 * Math.toRadians(35),
                d, (rnd.nextDouble() - 0.5) * 2);
            case SIDE -> polar(p, fwd + (rnd.nextBoolean() ? 1 : -1) * Math.PI / 2
                    + (rnd.nextDouble() - 0.5) * 2 * Math.toRadians(25), d, (rnd.nextDouble() - 0.5) * 2);
            case FAR_OPEN -> polar(p, Math.atan2(env.longestZ, env.longestX)
                + (rnd.nextDouble() - 0.5) * Math.toRadians(30), d, (rnd.nextDouble() - 0.5) * 3);
            // ABOVE sits 0–3 blocks off horizontally, at height d limited to ceiling - 1 but never
            // below 3.
            case ABOVE -> polar(p, rnd.nextDouble() * Math.PI * 2, rnd.nextDouble() * 3,
                Math.max(3, Math.min(env.ceiling - 1, d)));
            case ABYSS_BOTTOM -> { //a faint knock from the depths
                if (env.maxDrop < 1) { //no drop measured: close, from below
                    // No drop measured: about 8.2 blocks straight below, 2 off to the side.
                    polar(p, rnd.nextDouble() * Math.PI * 2, 2, -8);
                } else {
                    p[0] = env.dropX + (rnd.nextDouble() - 0.5) * 3;
                    p[1] = env.dropY;
                    p[2] = env.dropZ + (rnd.nextDouble() - 0.5) * 3;
                }
                // The direction toward the drop is kept, but the distance is always 6–9, whatever
                // the drop's real distance.
                scaleTo(p, lerp(ABYSS_MIN, ABYSS_MAX, rnd.nextDouble()));
            }
            case LOOK_DARK -> { //near the dark spot the player looks at
                p[0] = env.lookX + (rnd.nextDouble() - 0.5) * 2;
                p[1] = env.lookY + (rnd.nextDouble() - 0.5);
                p[2] = env.lookZ + (rnd.nextDouble() - 0.5) * 2;
                double l = len(p);
                // The guard skips the zero vector; clampLen below still pushes it out to MIN_DIST.
                if (l > 1e-6) scaleTo(p, physical(l)); //compress the distance like the other placements
            }
        }
        // HEAD returned earlier, so only it stays at the listener; every other placement ends
        // within MIN_DIST..MAX_DIST.
        clampLen(p);
        return p;
    }

    private static void polar(double[] p, double angle, double horiz, double dy) {
        p[0] = Math.cos(angle) * horiz;
        p[1] = dy;
        p[2] = Math.sin(angle) * horiz;
    }

    /** Horizontal rotation around the listener. */
    private static void rotate(double[] p, double a) {
        double c = Math.cos(a), s = Math.sin(a);
        double x = p[0], z = p[2];
        p[0] = x * c - z * s;
        p[2] = x * s + z * c;
    }

    /** Euclidean length. */
    static double len(double[] p) { return Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]); }

    /**
     * Maps an intended distance to a placed one: linear up to 4, then compressed so that
     * {@link #PLANNED_FAR} (and anything beyond) lands at 10.
     */
    static double physical(double d) {
        if (d <= 4) return d;
        // Linear up to 4, then 11.5 intended blocks are squeezed into 6 placed ones. 15.5 gives 4
        // + 11.5 * 6 / 11.5 = 10, and 9 gives 4 + 5 * 6 / 11.5 ≈ 6.61. Anything above PLANNED_FAR
        // is capped first, so the result never exceeds 10.
        return 4 + (Math.min(d, PLANNED_FAR) - 4) * 6 / 11.5;
    }

    /** Gain of a source at the given distance, falling linearly to 0 at 16 blocks. */
    public static double heardGain(double volume, double distance) {
        // Worked number: at 8 blocks half the volume, at 16 and beyond nothing.
        return volume * Math.max(0.0, 1 - distance / 16.0);
    }

    /** Sets {@code |p|=target}, clamped to [{@link #MIN_DIST}, {@link #MAX_DIST}], the direction stays. */
    static void scaleTo(double[] p, double target) {
        double l = len(p);
        target = Math.max(MIN_DIST, Math.min(MAX_DIST, target));
        // A zero vector has no direction, so it is placed along +x at the target distance.
        if (l < 1e-6) { p[0] = target; p[1] = 0; p[2] = 0; return; }
        p[0] *= target / l; p[1] *= target / l; p[2] *= target / l;
    }

    /** Clamps {@code |p|} into [{@link #MIN_DIST}, {@link #MAX_DIST}], keeping the direction. */
    static void clampLen(double[] p) { scaleTo(p, len(p)); }

    static int lastDelay(List<Cue> cues) {
        int m = 0;
        for (Cue c : cues) m = Math.max(m, c.delayTicks());
        return m;
    }

    /**
     * Worked number: 1.2 s rounds to 24 ticks.
     */
    static long secs(double s) { return Math.round(s * TPS); }
    static double lerp(double a, double b, double t) { return a + (b - a) * t; }
    static double clamp01(double v) { return Math.max(0, Math.min(1, v)); }
}
