package com.obnonex.core;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Pure rules for the doppelganger event: gating, variant pick, the per-tick chase machine and the
 * head-turn curve. No Minecraft types.
 */
public final class DoppelRules {
    /**
     * Static helpers only; never instantiated.
     */
    private DoppelRules() {}

    /** The doppelganger's behaviours. {@code id()} is the key in config/logs. */
    public enum Variant {
        /** walks toward the victim, stands when blocked, vanishes when close or lost */
        WALK(5),
        /** stands still; vanishes when approached or stared at long enough */
        STARE(3),
        /** walks slower and turns its head the wrong way when seen up close */
        HEAD(2);

        public final int weight;
        Variant(int weight) { this.weight = weight; }

        /** Stable id for logs / debug overrides (e.g. "walk"). */
        public String id() { return name().toLowerCase(Locale.ROOT); }

        /** Parses an id (PT aliases kept for hand-typed commands), or null. */
        public static Variant parseOrNull(String s) {
            if (s == null) return null;
            // Input is trimmed and lowercased, so " WALK " and "Walk" both match the English ids
            // before the alias table is tried.
            String k = s.trim().toLowerCase(Locale.ROOT);
            for (Variant v : values()) if (v.id().equals(k)) return v;
            return switch (k) {
                case "anda", "andando" -> WALK;
                case "olha", "parado", "encara" -> STARE;
                case "cabeca", "cabeça", "pescoco", "pescoço" -> HEAD;
                default -> null;
            };
        }

        /** Ordinal to variant, WALK when out of range. */
        public static Variant of(int ordinal) {
            Variant[] v = values();
            // Any out-of-range ordinal, negative ones included, falls back to WALK instead of
            // throwing.
            return (ordinal < 0 || ordinal >= v.length) ? WALK : v[ordinal];
        }
    }

    // ---- variant parameters ----
    public static final double FRIEND_FAR = 48.0; // the friend must be at least this far away
    public static final double SIGHT_RANGE = 128.0;
    public static final double GRACE_S = 300;
    public static final double CHECK_S = 20;
    public static final double WALK_SPEED = 0.16;
    public static final double REACH = 6.0;      // close enough to "catch"
    public static final double HEAD_AT = 12.0;   // HEAD starts turning at this range
    public static final int STARE_LOOK_TICKS = 40;   // ~2s of eye contact → vanishes
    public static final double STARE_REACH = 16.0;
    public static final int STARE_SEEN_TICKS = 160;  // ~8s seen in total → vanishes
    public static final int LOST_TICKS = 30;     // ~1.5s unseen → vanished
    public static final int MAX_TICKS = 900;     // 45s hard cap
    public static final float HEAD_WRONG_DEG = 170f;
    public static final int HEAD_HOLD_TICKS = 8;

    /** Base gap between sightings per profile: rarer on "Leve". */
    public static double cooldownS(HorrorProfile p) {
        return switch (p == null ? HorrorProfile.NORMAL : p) {
            case LEVE -> 2700;      // 45 min
            case NORMAL -> 1800;    // 30 min
            case PESADELO -> 1200;  // 20 min
            case ALEM -> 900;       // 15 min
        };
    }

    /** Per-check chance: reduced in daylight, raised by low sanity, capped at 0.30. */
    public static double chance(HorrorProfile p, boolean dark, double sanity) {
        double base = switch (p == null ? HorrorProfile.NORMAL : p) {
            case LEVE -> 0.04;
            case NORMAL -> 0.06;
            case PESADELO -> 0.09;
            case ALEM -> 0.11;
        };
        // Daylight quarters the base, e.g. NORMAL at full sanity goes from 0.06 to 0.015.
        if (!dark) base *= 0.25;                // dia: quase nunca
        double s = Math.max(0, Math.min(100, sanity));
        // Sanity is clamped to 0..100, so the factor runs from 1x at 100 to 2x at 0; NORMAL in the
        // dark at sanity 50 gives 0.06 * 1.5 = 0.09.
        base *= 1.0 + (100 - s) / 100.0;        // sanidade baixa puxa o evento (1x a 2x)
        return Math.min(0.30, base);
    }

    /**
     * May the doppelganger manifest now? Returns null when allowed, or the reason why not — the
     * reason doubles as the debug output.
     */
    public static String blocked(boolean terrorMode, int online, boolean enabled, boolean quiet,
                                 double sinceLastS, HorrorProfile p,
                                 double friendDistance, boolean friendInSight) {
        if (!terrorMode) return "só no Só Terror";
        if (online < 2) return "precisa de 2+ jogadores";
        if (!enabled) return "desligado (modo de jogo / config)";
        if (quiet) return "cena / calma";
        // The message shows the seconds still left, e.g. 1800 - 1500 = "espera (300 s)".
        if (sinceLastS < cooldownS(p)) return String.format(Locale.ROOT, "espera (%.0f s)", cooldownS(p) - sinceLastS);
        // Written as a negated >= so a NaN distance also blocks; an infinite distance passes.
        if (!(friendDistance >= FRIEND_FAR)) return String.format(Locale.ROOT, "o amigo está perto (%.0f blocos)", friendDistance);
        if (friendInSight) return "o amigo está à vista";
        return null;
    }

    /** Full gate: {@link #blocked} passes and {@code roll} falls under {@link #chance}. */
    public static boolean may(boolean terrorMode, int online, boolean enabled, boolean quiet,
                              double sinceLastS, HorrorProfile p,
                              double friendDistance, boolean friendInSight,
                              boolean dark, double sanity, double roll) {
        return blocked(terrorMode, online, enabled, quiet, sinceLastS, p, friendDistance, friendInSight) == null
                && roll < chance(p, dark, sanity);
    }

    /** The nearest other member that is at least {@link #FRIEND_FAR} away from the victim, or null. */
    public static GroupDirector.Member friend(GroupDirector.Member victim, List<GroupDirector.Member> all) {
        GroupDirector.Member best = null;
        double bd = Double.POSITIVE_INFINITY;
        for (GroupDirector.Member o : all) {
            // Members are matched by id, so the victim is skipped even when given as a different
            // object.
            if (o.id().equals(victim.id())) continue;
            double d = victim.distanceTo(o);
            // An infinite distance is ranked as 1e9 so it can still beat the starting infinity and
            // be picked, while any finite qualifying friend is preferred.
            double key = Double.isInfinite(d) ? 1e9 : d;
            if (d >= FRIEND_FAR && key < bd) { bd = key; best = o; }
        }
        return best;
    }

    /** Weighted variant pick. */
    public static Variant pick(Random r) {
        int total = 0;
        for (Variant v : Variant.values()) total += v.weight;
        // With weights 5/3/2, k is 0..9: 0-4 give WALK, 5-7 STARE, 8-9 HEAD.
        int k = r.nextInt(total);
        for (Variant v : Variant.values()) {
            k -= v.weight;
            if (k < 0) return v;
        }
        // Only reachable if the weights failed to cover k.
        return Variant.WALK;
    }

    // ---- the pure chase machine (driver steps it per tick) ----

    public enum Act { WALK, STAND, TURN_HEAD, VANISH, GONE }
    /** Why a run is over. */
    public enum End { FOLLOWED, STARED, REACHED, LOST, TIMEOUT, ABORTED }

    /** Per-variant movement speed. */
    public static double speed(Variant v) {
        // HEAD moves at 0.16 * 0.45 = 0.072 per tick.
        return v == Variant.HEAD ? WALK_SPEED * 0.45 : WALK_SPEED;
    }

    /**
     * One chase, stepped per tick by the driver. The doppelganger always vanishes on its own;
     * {@link #end()} says why.
     */
    public static final class Run {
        public final Variant variant;
        /**
         * headTicks stays -1 until HEAD starts turning; 0 and above means the turn is running.
         */
        private int age, seenTicks, lookTicks, unseenTicks, headTicks = -1;
        private boolean everSeen, vanishing, done, followed;
        private End end;

        public Run(Variant variant) { this.variant = variant == null ? Variant.WALK : variant; }

        /** Advances one tick; returns this tick's action (VANISH sticks until {@link #gone()}).
         *  {@code lookedAt} counts consecutive ticks of eye contact and resets when it drops. */
        public Act step(double distance, boolean seen, boolean lookedAt, boolean blocked, boolean approach) {
            // Finished and vanishing runs return before age++, so no counter moves after the end
            // is decided.
            if (done) return Act.GONE;
            if (vanishing) return Act.VANISH;
            age++;
            // Unseen ticks only count after the first sighting, so a run that is never seen can
            // end only by distance or timeout.
            if (seen) { everSeen = true; seenTicks++; unseenTicks = 0; }
            else if (everSeen) unseenTicks++;
            // Approaching counts as following only once the doppelganger has been seen.
            if (approach && everSeen) followed = true;
            lookTicks = lookedAt ? lookTicks + 1 : 0;
            // Checked before the variant rules, so at 900 ticks TIMEOUT wins over every other end.
            if (age >= MAX_TICKS) return vanish(End.TIMEOUT);
            switch (variant) {
                case STARE -> {
                    if (distance <= STARE_REACH) return vanish(End.REACHED);
                    if (lookTicks >= STARE_LOOK_TICKS) return vanish(End.STARED); // looked hard enough
                    if (seenTicks >= STARE_SEEN_TICKS) return vanish(End.STARED); // gentle gaze adds up
                    // STARE tolerates twice the usual unseen time, 60 ticks.
                    if (everSeen && unseenTicks >= LOST_TICKS * 2) return vanish(End.LOST);
                    return Act.STAND;
                }
                case HEAD -> {
                    // Once the turn starts, distance and sight are ignored: 8 TURN_HEAD ticks in
                    // total, then VANISH with REACHED.
                    if (headTicks >= 0) { // turning: vanishes after HEAD_HOLD_TICKS
                        if (++headTicks >= HEAD_HOLD_TICKS) return vanish(End.REACHED);
                        return Act.TURN_HEAD;
                    }
                    // Checked before REACH, so a HEAD seen within 6 blocks turns its head instead
                    // of vanishing at once.
                    if (distance <= HEAD_AT && seen) { headTicks = 0; return Act.TURN_HEAD; }
                    if (distance <= REACH) return vanish(End.REACHED);
                    if (everSeen && unseenTicks >= LOST_TICKS) return vanish(followed ? End.FOLLOWED : End.LOST);
                    return blocked ? Act.STAND : Act.WALK;
                }
                default -> { // WALK
                    if (distance <= REACH) return vanish(End.REACHED);
                    if (everSeen && unseenTicks >= LOST_TICKS) return vanish(followed ? End.FOLLOWED : End.LOST);
                    return blocked ? Act.STAND : Act.WALK; // blocked → stand, never path around
                }
            }
        }

        /**
         * The reason is fixed here; step keeps returning VANISH until gone() or abort().
         */
        private Act vanish(End e) { vanishing = true; end = e; return Act.VANISH; }

        /** Called once the vanish has played. */
        public void gone() { vanishing = false; done = true; }

        /** Force-end; keeps an earlier end reason, otherwise ABORTED. */
        public void abort() {
            if (end == null) end = End.ABORTED;
            vanishing = false; done = true;
        }

        public boolean done() { return done; }

        public boolean vanishing() { return vanishing; }

        public End end() { return end; }

        public int age() { return age; }

        public boolean everSeen() { return everSeen; }

        public boolean followed() { return followed; }
    }

    // ---- HEAD: the wrong-170° yaw curve ----

    /**
     * The head's yaw (degrees) at progress {@code u∈[0,1]}: body yaw plus an offset easing from 0
     * to {@code ±170°}, direction chosen by {@code left}.
     */
    public static float wrongHeadYaw(float bodyYaw, float u, boolean left) {
        // Progress is clamped, so u outside 0..1 holds at the start or end pose.
        float t = Math.max(0, Math.min(1, u));
        // At u = 0.25 the ease is 0.156, about 27 degrees of offset; at u = 0.5 it is exactly
        // half, 85 degrees.
        float ease = t * t * (3f - 2f * t); // smoothstep
        return bodyYaw + (left ? -HEAD_WRONG_DEG : HEAD_WRONG_DEG) * ease;
    }
}
