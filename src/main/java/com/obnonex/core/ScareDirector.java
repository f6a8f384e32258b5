/*
 * Paces scares for a horror system that is driven one tick at a time. Each enabled step advances
 * an internal clock by one and adds charge at a rate set by sanity, night escalation and
 * surroundings. When the charge reaches a randomly drawn threshold, it picks a weighted scare that
 * is eligible and viable and returns it as a Fire. Grace holds, cave silences, dawn relief and an
 * optional false calm hold firing back, while cooldown maps, the last-three strengths queue and
 * per-night counters limit which scare can win. Callers report failures through onFailed, drain
 * notes with drainLog and collect queued hallucination effects with takeFx.
 */
package com.obnonex.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

/**
 * Every constant ending in S is compared against now, which grows by exactly 1.0 per enabled step.
 */
public final class ScareDirector {
    public static final double DEAN_SANITY = 15.0;
    public static final double GRACE_S = 120.0;
    public static final double GRACE_PESADELO_S = 60.0;
    public static final double CAVE_SILENCE_MIN = 15.0;
    public static final double CAVE_SILENCE_MAX = 45.0;
    public static final double RELIEF_MULT = 1.5;
    public static final double DAWN_RELIEF_S = 90.0;
    public static final double FOLLOW_MIN = 6.0;
    public static final double FOLLOW_MAX = 12.0;
    public static final double FAIL_RETRY_S = 8.0;
    public static final double FAIL_SAME_S = 90.0;

    /**
     * STRONG scares share profile.strongCooldownS and multiply the next threshold by RELIEF_MULT.
     * WEAK scares are limited by weakAllowed.
     */
    public enum Strength {
        WEAK(0.25),
        MEDIUM(0.5),
        STRONG(1.0);

        public final double shock;

        Strength(double shock) {
            this.shock = shock;
        }
    }

    /**
     * Columns are id, strength, base cooldown (scaled by the profile), pick weight, whether the
     * scare counts against threatsAtOnce, and an effect key. A weight of 0 makes eligible reject
     * CAMA and RASTEJO, so they are only recorded through onSleep and onHunt.
     */
    public enum Scare {
        TOCHAS("tochas", Strength.MEDIUM, 420, 4, false, "torch_dim"),
        PORTA("porta", Strength.MEDIUM, 360, 3, false, "door_creak"),
        PASSOS("passos", Strength.MEDIUM, 240, 5, true, "echo_steps"),
        BLOCO("bloco", Strength.MEDIUM, 420, 2, false, ""),
        SILHUETA("silhueta", Strength.STRONG, 600, 4, true, "shadow_edge"),
        COLETA("coleta", Strength.WEAK, 200, 1, false, "hud_lie"),
        ANIMAIS("animais", Strength.WEAK, 360, 1, false, ""),
        SILENCIO("silencio", Strength.STRONG, 540, 3, false, "freeze_frames"),
        TOM("tom", Strength.STRONG, 360, 5, false, "shadow_edge"),
        DEAN("dean", Strength.STRONG, 900, 3, false, "side_whisper"),
        BAU("bau", Strength.MEDIUM, 600, 2, false, ""),
        NOME("nome", Strength.STRONG, 1500, 1, false, "side_whisper"),
        RESPIRO("respiro", Strength.MEDIUM, 300, 4, false, "shadow_edge"),
        ECO("eco", Strength.MEDIUM, 300, 4, false, ""),
        PISCA("pisca", Strength.STRONG, 480, 4, false, "torch_dim"),
        BICHO("bicho", Strength.WEAK, 240, 2, false, ""),
        CAMA("cama", Strength.STRONG, 0, 0, false, "freeze_frames"),
        RASTEJO("rastejo", Strength.STRONG, 0, 0, true, "crosshair_drift");

        public final String id;
        public final Strength strength;
        public final double cooldownS;
        public final int weight;
        public final boolean longThreat;
        public final String fx;

        Scare(String id, Strength strength, double cooldownS, int weight,
              boolean longThreat, String fx) {
            this.id = id;
            this.strength = strength;
            this.cooldownS = cooldownS;
            this.weight = weight;
            this.longThreat = longThreat;
            this.fx = fx;
        }

        /**
         * Trims and lowercases the input, then matches either the id or the enum name, so " Tochas
         * " and "TOCHAS" both give TOCHAS. Null or unknown input gives null.
         */
        public static Scare parse(String s) {
            if (s == null) {
                return null;
            }
            String k = s.trim().toLowerCase(Locale.ROOT);
            for (Scare sc : values()) {
                if (sc.id.equals(k) || sc.name().equalsIgnoreCase(k)) {
                    return sc;
                }
            }
            return null;
        }
    }



    /**
     * Mutable statics, so they are shared by every ScareDirector. When this is true, firing
     * SILENCIO schedules a follow-up scare FOLLOW_MIN to FOLLOW_MAX seconds later.
     */
    public static boolean FOLLOW_AFTER_SILENCE = false;
    /**
     * When true, a strong night scare may open a false-calm window, at most once per
     * FALSE_CALM_EVERY_S.
     */
    public static boolean FALSE_CALM = false;
    public static final double FALSE_CALM_EVERY_S = 600;

    /**
     * Hallucinations start at or below this sanity, or 10 points higher on a nightmare profile.
     */
    public static final double FX_BELOW = 55;
    public static final double FX_MIN_S = 35, FX_MAX_S = 100;

    public static final int WEAK_ONE_IN = 3;
    /**
     * After the gate vetoes a pick, charge is set 30 short of the threshold, so a new pick comes
     * after roughly 30 more charge.
     */
    public static final double DENIED_RETRY_S = 30;


    private final Random rnd;

    public ScareDirector(Random rnd) {
        this.rnd = rnd;
    }


    /**
     * Flags for what is around the player. viable reads them to drop scares that need a prop that
     * isn't there. The six-argument constructor sets farSpot to true.
     */
    public static final class Place {
        public final boolean door;
        public final boolean animals;
        public final boolean chest;
        public final boolean natural;
        public final boolean torches;
        public final boolean tomReady;
        public final boolean farSpot;

        public Place(boolean door, boolean animals, boolean chest, boolean natural,
                     boolean torches, boolean tomReady) {
            this(door, animals, chest, natural, torches, tomReady, true);
        }

        public Place(boolean door, boolean animals, boolean chest, boolean natural,
                     boolean torches, boolean tomReady, boolean farSpot) {
            this.door = door;
            this.animals = animals;
            this.chest = chest;
            this.natural = natural;
            this.torches = torches;
            this.tomReady = tomReady;
            this.farSpot = farSpot;
        }

        /**
         * Used by pick when Inputs.place is null, so every prop counts as present.
         */
        public static final Place ALL = new Place(true, true, true, true, true, true, true);

        @Override
        public String toString() {
            return String.format(Locale.ROOT,
                    "porta %s, animais %s, baú %s, bloco %s, tochas %s, Tom %s, longe %s",
                    yn(door), yn(animals), yn(chest), yn(natural), yn(torches), yn(tomReady), yn(farSpot));
        }

        private static String yn(boolean b) {
            return b ? "sim" : "não";
        }
    }

    /**
     * A null place passes every scare. Otherwise only scares tied to a prop check that prop's
     * flag, and the rest pass.
     */
    public static boolean viable(Scare s, Place pl) {
        if (pl == null) {
            return true;
        }
        return switch (s) {
            case TOCHAS -> pl.torches;
            case PORTA -> pl.door;
            case ANIMAIS -> pl.animals;
            case BAU -> pl.chest;
            case BLOCO -> pl.natural;
            case SILHUETA -> pl.farSpot;
            case TOM, PISCA -> pl.tomReady;
            default -> true;
        };
    }


    /**
     * Per-tick snapshot the caller fills in. place is queried lazily, once per pick and only after
     * some scare is eligible. gate can veto the chosen scare. learned rescales pick weights.
     */
    public static final class Inputs {
        public HorrorProfile profile = HorrorProfile.NORMAL;
        public boolean shy = true;
        public boolean enabled = true;
        public boolean quiet;
        public boolean tomHaunts = true;
        public boolean overworld = true;
        public boolean night;
        public boolean cave;
        public boolean skyVisible;
        public boolean nearBase;
        public int light = 15;
        public double sanity = 100;
        public int activeThreats;
        public Supplier<Place> place;
        public double groupRate = 1.0;
        public boolean fakeMobs;
        public Predicate<Scare> gate;
        public ToDoubleFunction<Scare> learned;
    }

    /**
     * forced is true only for scares fired through force.
     */
    public record Fire(Scare scare, String why, boolean forced) {
    }


    private final List<String> log = new ArrayList<>();
    /**
     * Time each scare last fired, which eligible uses for cooldowns. onFailed rewrites entries so
     * a failed scare can retry sooner.
     */
    private final Map<Scare, Double> lastAt = new EnumMap<>(Scare.class);
    private final Map<Scare, Integer> count = new EnumMap<>(Scare.class);
    private HorrorProfile profile;
    private IrregularIntervals clock;
    /**
     * need stays NaN until the first enabled step draws it from clock.
     */
    private double now, charge, need = Double.NaN;
    private double lastStrongAt = Double.NEGATIVE_INFINITY;
    private double lastFalseCalmAt = Double.NEGATIVE_INFINITY;
    /**
     * step returns null while now < holdUntil. falseCalmUntil and followAt use -1 to mean not set.
     */
    private double holdUntil, falseCalmUntil = -1, followAt = -1;
    private double fxNeed = Double.NaN, fxCharge;
    private boolean wasCave, wasNight, enabledSeen;
    /**
     * Starting at 1 means the first escalation note is logged once escalation reaches 1.25.
     */
    private double nightStart = -1, lastEscLogged = 1;
    private int nightScares, nightNames;
    private int nights;
    private Scare last;
    /**
     * Strengths of the most recent fires, at most three, newest at the tail.
     */
    private final ArrayDeque<Strength> recent = new ArrayDeque<>();
    private Place placeNow;
    private String lastWhy = "-";
    private int fired, denied;
    private String pendingFx;
    private double pendingFxIntensity;

    public double now() {
        return now;
    }


    /**
     * Runs at the start of every public entry point, but only acts when the profile changes.
     */
    private void profile(HorrorProfile p) {
        if (p == profile) {
            return;
        }
        // A grace hold already running is cut down to at most the new profile's grace from now. It
        // is never lengthened.
        if (profile != null && enabledSeen && now < holdUntil) {
            holdUntil = Math.min(holdUntil, now + (p.nightmare() ? GRACE_PESADELO_S : GRACE_S));
        }
        profile = p;
        // The interval source runs from gapMinS, through their geometric mean, up to 1.6 times
        // gapMaxS.
        clock = new IrregularIntervals(p.gapMinS, Math.sqrt(p.gapMinS * p.gapMaxS),
                p.gapMaxS * 1.6);
        // The threshold is redrawn only once it exists. The first draw is left to step.
        if (!Double.isNaN(need)) {
            need = clock.next(rnd);
        }
    }

    public Fire step(Inputs in) {
        profile(in.profile);
        // Cave state is still tracked while disabled, so re-enabling inside a cave does not count
        // as entering one.
        if (!in.enabled) {
            wasCave = in.cave;
            return null;
        }
        // The clock moves only on enabled steps, so every timer freezes while disabled.
        now += 1.0;
        // The first enabled tick opens a grace hold of GRACE_S, or GRACE_PESADELO_S on a nightmare
        // profile.
        if (!enabledSeen) {
            enabledSeen = true;
            holdUntil = now + (profile.nightmare() ? GRACE_PESADELO_S : GRACE_S);
            note("começou (perfil %s): nada nos primeiros %.0fs", profile.id(), holdUntil - now);
        }
        if (Double.isNaN(need)) {
            need = clock.next(rnd);
        }
        nights(in);
        // Entering a cave draws a silence of 15 to 45 s (a draw of 0.5 gives 30 s). It only pushes
        // holdUntil later, never earlier.
        if (in.cave && !wasCave) {
            double h = now + lerp(CAVE_SILENCE_MIN, CAVE_SILENCE_MAX, rnd.nextDouble());
            if (h > holdUntil) {
                holdUntil = h;
            }
            note("entrou na caverna: silêncio %.0fs antes de qualquer coisa", h - now);
        }
        wasCave = in.cave;
        // Hallucinations update before the quiet check, but they reset themselves when quiet is
        // set.
        hallucinations(in);
        if (in.quiet) {
            return null;
        }
        // The follow-up is checked before holdUntil, so it can fire during a hold. If no strong or
        // medium scare qualifies, it is dropped rather than retried.
        if (followAt >= 0 && now >= followAt) {
            followAt = -1;
            Scare f = pick(in, true);
            if (f != null) {
                return fire(f, "depois do silêncio", false, in);
            }
        }
        if (now < holdUntil) {
            return null;
        }
        // When a false calm ends, SILENCIO fires directly, skipping eligibility, place and gate.
        if (falseCalmUntil >= 0) {
            if (now < falseCalmUntil) {
                return null;
            }
            falseCalmUntil = -1;
            note("a falsa calma acabou");
            return fire(Scare.SILENCIO, "fim da falsa calma", false, in);
        }
        // Charge counts up as seconds scaled by rate. The threshold does not change until the next
        // fire.
        charge += rate(in);
        if (charge < need) {
            return null;
        }
        Scare s = pick(in, false);
        // With nothing to pick, charge is set 8 short of need, so another attempt comes after 8
        // ticks at rate 1.
        if (s == null) {
            charge = need - FAIL_RETRY_S;
            return null;
        }
        // The gate sees the picked scare only after selection. A veto leaves cooldowns and last
        // untouched.
        if (in.gate != null && !in.gate.test(s)) {
            charge = Math.max(0, need - DENIED_RETRY_S);
            denied++;
            return null;
        }
        return fire(s, why(in), false, in);
    }

    /**
     * The base rate is 1 / sanityGap(sanity). Night escalation applies only after nights has set
     * nightStart. The cave factor 1.25 replaces day scaling. A groupRate below 1 is treated as 1,
     * so with a cave and groupRate 2 the result is 2.5 / gap.
     */
    public double rate(Inputs in) {
        double r = 1.0 / HorrorProfile.sanityGap(in.sanity);
        if (in.night && in.overworld && nightStart >= 0) {
            r *= profile.escalation(now - nightStart);
        }
        if (in.cave) {
            r *= 1.25;
        } else if (!in.night && in.skyVisible && in.overworld) {
            r *= profile.dayScale;
        }
        return r * Math.max(1.0, in.groupRate);
    }

    /**
     * Builds the reason text attached to a Fire and to the log.
     */
    private String why(Inputs in) {
        List<String> w = new ArrayList<>();
        if (in.night) {
            w.add(String.format(Locale.ROOT, "noite %s",
                    nightStart >= 0 ? FearDirector.clock(now - nightStart) : "-"));
        }
        if (in.cave) {
            w.add("caverna");
        }
        if (in.light <= 7) {
            w.add("escuro");
        }
        if (in.nearBase) {
            w.add("base");
        }
        w.add(String.format(Locale.ROOT, "sanidade %.0f", in.sanity));
        return String.join(", ", w);
    }


    /**
     * Night counts only in the overworld. Dusk resets the per-night counters and starts the
     * escalation clock.
     */
    private void nights(Inputs in) {
        boolean night = in.night && in.overworld;
        if (night && !wasNight) {
            nightStart = now;
            nightScares = 0;
            nightNames = 0;
            lastEscLogged = 1;
            nights++;
            note("anoiteceu (noite %d): a perseguição cresce até x%.1f", nights, profile.escalationCap);
        } else if (!night && wasNight && in.overworld) {
            note("amanheceu: %d sustos nesta noite; alívio de %.0fs", nightScares, DAWN_RELIEF_S);
            nightStart = -1;
            holdUntil = Math.max(holdUntil, now + DAWN_RELIEF_S);
            falseCalmUntil = -1;
        }
        // wasNight is left alone outside the overworld, so leaving at night and coming back does
        // not count as a new dusk.
        if (in.overworld) {
            wasNight = night;
        }
        // Logs escalation each time it has grown at least 0.25 since the last note.
        if (night && nightStart >= 0) {
            double e = profile.escalation(now - nightStart);
            if (e - lastEscLogged >= 0.25) {
                lastEscLogged = e;
                note("escalada x%.2f (noite %s)", e, FearDirector.clock(now - nightStart));
            }
        }
    }


    /**
     * Checks run in order: nonzero weight, not the scare just fired, its own cooldown, the shared
     * strong cooldown (skipped for follow-ups), the threat cap, the weak limit, and finally
     * context rules per scare.
     */
    public boolean eligible(Scare s, Inputs in, boolean follow) {
        profile(in.profile);
        if (s.weight <= 0) {
            return false;
        }
        if (s == last) {
            return false;
        }
        Double l = lastAt.get(s);
        // Per-scare cooldowns are scaled by the profile. For example, PORTA at scale 1 needs 360 s
        // since its last fire.
        if (l != null && now - l < s.cooldownS * profile.scareCooldownScale()) {
            return false;
        }
        if (s.strength == Strength.STRONG && !follow && now - lastStrongAt < profile.strongCooldownS) {
            return false;
        }
        if (s.longThreat && in.activeThreats >= profile.threatsAtOnce) {
            return false;
        }
        if (s.strength == Strength.WEAK && !weakAllowed()) {
            return false;
        }
        // Counts as dark at light 7 or below, at night, or in a cave.
        boolean dark = in.light <= 7 || in.night || in.cave;
        return switch (s) {
            case TOCHAS -> in.cave || in.night && in.nearBase;
            case PORTA -> !in.cave || in.nearBase;
            case PASSOS -> dark;
            case BLOCO -> in.cave;
            case SILHUETA -> in.tomHaunts && in.overworld && in.night && !in.cave;
            case COLETA, RESPIRO, ECO -> true;
            case ANIMAIS -> in.overworld && !in.cave;
            case SILENCIO -> !follow && dark;
            case TOM -> in.tomHaunts && in.light <= 7;
            case PISCA -> in.tomHaunts && dark;
            case DEAN -> in.overworld && in.sanity <= DEAN_SANITY;
            case BAU -> in.nearBase && !in.cave && (in.night || in.sanity < 50);
            // NOME can fire once per night, and only at worst-level sanity at night or in a cave.
            case NOME -> in.sanity <= profile.worstAt && nightNames < 1
                    && (in.night || in.cave);
            case BICHO -> in.fakeMobs && dark;
            case CAMA, RASTEJO -> false;
        };
    }

    /**
     * Blocks a weak scare if either of the two newest strengths was WEAK. With recent [STRONG,
     * WEAK, MEDIUM] it reads MEDIUM, then WEAK, and returns false.
     */
    public boolean weakAllowed() {
        Iterator<Strength> it = recent.descendingIterator();
        for (int i = 0; it.hasNext() && i < 2; i++) {
            if (it.next() == Strength.WEAK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Weighted roulette over scares that are both eligible and viable. The place is fetched at
     * most once per call.
     */
    private Scare pick(Inputs in, boolean follow) {
        int total = 0;
        int[] w = new int[Scare.values().length];
        Place pl = null;
        for (Scare s : Scare.values()) {
            if (!eligible(s, in, follow)) {
                continue;
            }
            if (pl == null) {
                pl = in.place == null ? Place.ALL : in.place.get();
            }
            if (!viable(s, pl)) {
                continue;
            }
            // Follow-ups never use weak scares and triple strong weights.
            if (follow && s.strength == Strength.WEAK) {
                continue;
            }
            int k = s.weight;
            if (follow && s.strength == Strength.STRONG) {
                k *= 3;
            }
            if (s.strength == Strength.STRONG && in.sanity <= profile.worstAt) {
                k *= 2;
            }
            if (in.learned != null) {
                // learned scales the weight by 4 and rounds, with a floor of 1. A strong weight of
                // 4 as a follow-up (12) at worst sanity (24) with learned 0.5 ends at 48.
                k = (int) Math.max(1, Math.round(k * 4 * in.learned.applyAsDouble(s)));
            }
            w[s.ordinal()] = k;
            total += k;
        }

        // Kept so onFailed can report the place that was in effect.
        if (pl != null) {
            placeNow = pl;
        }

        if (total <= 0) {
            return null;
        }

        // r falls in [0, total). Weights are subtracted in enum order and skipped scares carry 0.
        // With weights 3 and 5 and r = 4, the first leaves 1 and the second goes below zero and
        // wins.
        int r = rnd.nextInt(total);

        for (Scare s : Scare.values()) {
            r -= w[s.ordinal()];
            if (r < 0) {
                return s;
            }
        }

        return null;
    }


    /**
     * Records a fire: cooldown time, counters, the recent-strength queue, a fresh threshold and
     * any follow-up or false calm.
     */
    private Fire fire(Scare s, String why, boolean forced, Inputs in) {
        last = s;
        recent.addLast(s.strength);

        while (recent.size() > 3) {
            recent.removeFirst();
        }

        lastAt.put(s, now);
        count.merge(s, 1, Integer::sum);
        fired++;
        nightScares++;

        if (s == Scare.NOME) {
            nightNames++;
        }

        // A strong scare stretches the next threshold by RELIEF_MULT. For example, a drawn 60
        // becomes 90.
        charge = 0;
        need = clock.next(rnd);

        if (s.strength == Strength.STRONG) {
            lastStrongAt = now;
            need *= RELIEF_MULT;
        }

        // The follow-up takes precedence: a SILENCIO that schedules one never also opens a false
        // calm.
        if (FOLLOW_AFTER_SILENCE && s == Scare.SILENCIO) {
            followAt = now + lerp(FOLLOW_MIN, FOLLOW_MAX, rnd.nextDouble());
        } else if (FALSE_CALM && !forced && s.strength == Strength.STRONG && in != null && in.night
                && falseCalmUntil < 0 && now - lastFalseCalmAt >= FALSE_CALM_EVERY_S
                && rnd.nextDouble() < profile.falseSafety) {
            lastFalseCalmAt = now;
            falseCalmUntil = now + profile.strongCooldownS
                    + lerp(30, 90, rnd.nextDouble());
            note("falsa calma: nada por %.0fs, e então...", falseCalmUntil - now);
        }

        lastWhy = s.id + " (" + why + ")";

        // The estimated wait is need / rate, with rate floored at 0.05. For example, need 90 at
        // rate 1.5 logs about 60 s.
        note("SUSTO %s [%s] %s%s; próximo em ~%.0fs", s.id, s.strength.name().toLowerCase(Locale.ROOT),
                why, forced ? " (comando)" : "", in == null ? need : need / Math.max(0.05, rate(in)));
        return new Fire(s, why, forced);

    }

    /**
     * Fires without checking eligibility, place or gate, but still updates cooldowns, counters,
     * charge and threshold like any other fire.
     */
    public Fire force(Scare s, Inputs in) {
        profile(in.profile);
        Scare keep = last;
        Fire f = fire(s, "comando", true, in);
        if (keep == s) {
            last = s;
        }
        return f;
    }

    /**
     * Undoes the counters from fire. It backdates lastAt so the cooldown runs out FAIL_SAME_S from
     * now: with cooldown 420 at scale 1, lastAt becomes now - 330, so the scare is eligible 90 s
     * later.
     */
    public void onFailed(Scare s, String why) {
        lastAt.put(s, now - s.cooldownS * profile.scareCooldownScale()
                + FAIL_SAME_S);
        count.merge(s, -1, Integer::sum);
        fired--;
        nightScares--;
        if (s == Scare.NOME) {
            nightNames--;
        }
        // A failed strong scare clears the shared strong cooldown completely.
        if (s.strength == Strength.STRONG) {
            lastStrongAt = Double.NEGATIVE_INFINITY;
        }
        last = null;
        if (!recent.isEmpty()) {
            recent.removeLast();
        }
        // The threshold drawn by the failed fire stays, and charge restarts 8 short of it.
        charge = need - FAIL_RETRY_S;
        note("%s falhou (%s): outro em %.0fs%s", s.id, why, FAIL_RETRY_S,
                placeNow == null ? "" : " [lugar: " + placeNow + "]");
    }


    /**
     * Chance is bedInterrupt, times 1.5 at worst sanity. Outside nightmare profiles it is 0 unless
     * sanity is that low. A fire within the last 600 s blocks it, and the chance is capped at 0.9.
     */
    public boolean onSleep(Inputs in) {
        profile(in.profile);
        if (!in.enabled || in.quiet) {
            return false;
        }
        double p = profile.bedInterrupt;
        if (in.sanity <= profile.worstAt) {
            p *= 1.5;
        } else if (!profile.nightmare()) {
            p = 0;
        }
        Double l = lastAt.get(Scare.CAMA);
        if (l != null && now - l < 600) {
            p = 0;
        }
        boolean yes = rnd.nextDouble() < Math.min(0.9, p);
        // Only counters and CAMA's time are recorded. Charge, last and the night tally stay
        // unchanged.
        if (yes) {
            lastAt.put(Scare.CAMA, now);
            count.merge(Scare.CAMA, 1, Integer::sum);
            fired++;
            note("SUSTO cama: o sono foi interrompido (sanidade %.0f)", in.sanity);
        }
        return yes;
    }

    /**
     * Returns a stalk duration in seconds, or 0 when nothing happens. It needs shy and allows one
     * more active threat than threatsAtOnce.
     */
    public double onHunt(Inputs in) {
        profile(in.profile);
        double p = in.shy ? profile.stalkChance : 0;
        if (p <= 0 || in.activeThreats >= profile.threatsAtOnce + 1) {
            return 0;
        }
        if (rnd.nextDouble() >= p) {
            return 0;
        }
        // Duration is stalkSeconds scaled by 0.7 to 1.3.
        double s = profile.stalkSeconds * lerp(0.7, 1.3, rnd.nextDouble());
        lastAt.put(Scare.RASTEJO, now);
        count.merge(Scare.RASTEJO, 1, Integer::sum);
        fired++;
        note("SUSTO rastejo: Guilberte espreita mais (passos de anjo) por até %.0fs", s);
        return s;
    }


    /**
     * FX_LOWER is reached only at sanity 30 or below, and then on half the draws.
     */
    private static final String[] FX_LOW = {"crosshair_drift", "side_whisper", "shadow_edge"};
    private static final String[] FX_LOWER = {"hud_lie", "echo_steps", "freeze_frames",
            "torch_dim", "door_creak"};

    /**
     * Charges its own meter from sanity, at half speed on LEVE, and queues one effect each time
     * the meter fills.
     */
    private void hallucinations(Inputs in) {
        double below = in.profile.nightmare() ? FX_BELOW + 10 : FX_BELOW;
        if (in.quiet || in.sanity > below) {
            fxCharge = 0;
            return;
        }
        if (Double.isNaN(fxNeed)) {
            fxNeed = lerp(FX_MIN_S, FX_MAX_S, rnd.nextDouble());
        }

        fxCharge += 1.0 / HorrorProfile.sanityGap(in.sanity)
                * (in.profile == HorrorProfile.LEVE ? 0.5 : 1.0);

        if (fxCharge < fxNeed) {
            return;
        }

        fxCharge = 0;
        fxNeed = lerp(FX_MIN_S, FX_MAX_S, rnd.nextDouble());
        boolean worse = in.sanity <= 30;
        String[] pool = worse && rnd.nextBoolean() ? FX_LOWER : FX_LOW;
        pendingFx = pool[rnd.nextInt(pool.length)];
        // Intensity is (below - sanity) / below + 0.2, clamped to [0.2, 1]. With below 55 and
        // sanity 30 that is about 0.65.
        pendingFxIntensity = Math.max(0.2, Math.min(1.0, (below - in.sanity) / below + 0.2));
    }

    /**
     * Returns the queued effect once and clears it, or null if none is queued.
     */
    public String takeFx() {
        String f = pendingFx;
        pendingFx = null;
        return f;
    }

    /**
     * Not cleared by takeFx, so it keeps the last intensity drawn.
     */
    public double fxIntensity() {
        return pendingFxIntensity;
    }

    public boolean falseCalm() {
        return falseCalmUntil >= 0 && now < falseCalmUntil;
    }

    public int fired() {
        return fired;
    }

    public int denied() {
        return denied;
    }

    public int count(Scare s) {
        return count.getOrDefault(s, 0);
    }

    public double sinceStrong() {
        return now - lastStrongAt;
    }

    /**
     * Before the first step, profile is still null, so the profile from the inputs is shown and
     * rate is not called.
     */
    public List<String> describe(Inputs in) {
        List<String> out = new ArrayList<>();
        HorrorProfile p = profile == null ? in.profile : profile;
        out.add(String.format(Locale.ROOT, "Diretor de terror (%s): %d sustos, último %s",
                p.id(), fired, lastWhy));
        out.add(String.format(Locale.ROOT,
                "relógio %.0f/%.0f (ritmo x%.2f), %s, %s",
                charge, Double.isNaN(need) ? 0.0 : need, profile == null ? 1.0 : rate(in),
                now < holdUntil ? String.format(Locale.ROOT, "silêncio %.0fs", holdUntil - now) : "livre",
                falseCalm() ? String.format(Locale.ROOT, "falsa calma %.0fs", falseCalmUntil - now)
                        : "sem falsa calma"));
        out.add(String.format(Locale.ROOT,
                "noite: %s, sustos nela %d; forte de novo em %.0fs",
                nightStart >= 0
                        ? FearDirector.clock(now - nightStart)
                        + String.format(Locale.ROOT, " (x%.2f)", p.escalation(now - nightStart))
                        : "não",
                nightScares, Math.max(0.0, p.strongCooldownS - (now - lastStrongAt))));
        StringBuilder b = new StringBuilder();
        for (Scare s : Scare.values()) {
            if (count(s) > 0) {
                b.append(s.id).append(' ').append(count(s)).append("  ");
            }
        }
        out.add(b.length() == 0 ? "nenhum susto ainda" : b.toString().trim());
        return out;
    }

    /**
     * Each note is prefixed with the current clock formatted by FearDirector.clock.
     */
    private void note(String fmt, Object... args) {
        log.add(String.format(Locale.ROOT, "%s %s",
                FearDirector.clock(now), String.format(Locale.ROOT, fmt, args)));
    }

    /**
     * Hands over the accumulated notes and empties the log. When there are none, it returns an
     * immutable empty list.
     */
    public List<String> drainLog() {
        if (log.isEmpty()) {
            return List.of();
        }
        List<String> out = new ArrayList<>(log);
        log.clear();
        return out;
    }

    /**
     * With t taken from nextDouble, the result lies in [a, b).
     */
    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
