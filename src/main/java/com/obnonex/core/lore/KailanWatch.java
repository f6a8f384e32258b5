package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Kailan watching from a distance. She arrives once, then reappears now and then —
 * far off, asking for the scope, or beside the owner in the observatory.
 *
 * Lines are drawn from pools so that each one plays before any repeats. The lines
 * live in the keys resolved by {@code Chapter3Sounds}.
 *
 * Pure and testable. The timers' effects, the range checks, the sound and the look-out
 * all live in the entity, which asks this class what her next return should be.
 */
public final class KailanWatch {

    public enum Kind {
        /** First appearance. */
        ARRIVAL,
        /** Far off, outside the observatory. */
        FAR,
        /** Asking for the scope. */
        ASK,
        /** Beside the owner, in the observatory. */
        OWNER
    }

    /** Timer ranges, in seconds. */
    public static final double ARRIVE_MIN = 8, ARRIVE_MAX = 20;
    public static final double FAR_MIN = 120, FAR_MAX = 240;
    public static final double OWNER_MIN = 40, OWNER_MAX = 80;
    /** Chance that a far return is an ask instead. */
    public static final double ASK_CHANCE = 0.25;

    /** Stay values, per kind. */
    public static final double STAY_FAR = 6, STAY_ASK = 4, STAY_OWNER = 5;

    /** Minimum and maximum range, per kind. */
    public static double[] range(Kind k) {
        return switch (k) {
            case ARRIVAL -> new double[]{40, 70};
            case FAR -> new double[]{40, 64};
            case ASK -> new double[]{12, 20};
            case OWNER -> new double[]{6, 14};
        };
    }

    /** The stay value for a kind. */
    public static double stay(Kind k) {
        return switch (k) {
            // ARRIVAL uses the same stay value as FAR.
            case ARRIVAL, FAR -> STAY_FAR;
            case ASK -> STAY_ASK;
            case OWNER -> STAY_OWNER;
        };
    }

    /** Whether being looked at makes her leave. The ask does not. */
    public static boolean leavesWhenSeen(Kind k) {
        return k != Kind.ASK;
    }

    /** The line pools. Each pool is drawn in full before repeating. */
    public enum Group {
        /** #1, the arrival. */
        ARRIVAL(1),
        /** #2 and #3. */
        FAR(2, 3),
        /** #4 and #5, the call for the scope. */
        ASK(4, 5),
        /** #6–#10, beside the owner. */
        OWNER(6, 7, 8, 9, 10),
        /** #11 and #12. */
        BESIDE(11, 12),
        /** #13. */
        AFTER3(13),
        /** #45. */
        SCOPE(45),
        /** #46. */
        PUMPKIN(46);

        final int[] lines;

        Group(int... lines) {
            this.lines = lines;
        }

        public List<String> events() {
            List<String> l = new ArrayList<>();
            for (int n : lines) {
                l.add(Chapter3Sounds.sinister(n));
            }
            return l;
        }
    }

    /** What she needs to know. All timing is left out — the entity owns the clocks. */
    public record Ctx(boolean inObservatory, int memories, boolean arrived) {
    }

    private final Random rnd;

    /** Remaining lines per group, refilled when emptied. */
    private final Map<Group, List<String>> pools = new EnumMap<>(Group.class);

    /** Seconds until she arrives; -1 once she has arrived. */
    private double arriveIn;
    private double farIn;
    private double ownerIn;

    public KailanWatch(Random rnd, boolean arrived) {
        this.rnd = rnd;
        // The first far return comes after 60 + r * 60 seconds, so 60-120 s, which is half the
        // usual 120-240.
        this.farIn = FAR_MIN * 0.5 + rnd.nextDouble() * (FAR_MAX - FAR_MIN) * 0.5; // the first one comes sooner
        this.ownerIn = 20; // first owner visit after 20 s
        // Passing arrived = true stores -1, which skips the arrival phase entirely. Otherwise she
        // arrives in 8-20 s.
        this.arriveIn = arrived ? -1 : ARRIVE_MIN + rnd.nextDouble() * (ARRIVE_MAX - ARRIVE_MIN);
    }

    /** Decides the next appearance, or null. Called with {@code dt} seconds spent. */
    public Kind tick(double dt, Ctx c) {
        // Until she has arrived, nothing else happens.
        if (arriveIn >= 0) {
            // A timer of exactly 0 still counts as waiting. ARRIVAL is returned once, on the tick
            // that first drops below zero, and the phase never comes back.
            arriveIn -= dt;
            if (arriveIn < 0) {
                return Kind.ARRIVAL;
            }
            return null;
        }
        // Only one timer runs per tick. The far timer is frozen inside the observatory, and the
        // owner timer is frozen outside it.
        if (c.inObservatory()) {
            // Until there is at least one memory, the owner timer does not count down at all.
            if (c.memories() < 1) {
                return null;
            }
            ownerIn -= dt;
            if (ownerIn > 0) {
                return null;
            }
            // Later owner visits come every 40-80 s.
            ownerIn = OWNER_MIN + rnd.nextDouble() * (OWNER_MAX - OWNER_MIN);
            return Kind.OWNER;
        }
        farIn -= dt;
        if (farIn > 0) {
            return null;
        }
        // The timer is drawn before the ask roll. This fixes the order of draws for a seeded
        // Random.
        farIn = FAR_MIN + rnd.nextDouble() * (FAR_MAX - FAR_MIN);
        return rnd.nextDouble() < ASK_CHANCE ? Kind.ASK : Kind.FAR;
    }

    /** The line she speaks for each kind. */
    public String line(Kind k) {
        return line(switch (k) {
            case ARRIVAL -> Group.ARRIVAL;
            case FAR -> Group.FAR;
            case ASK -> Group.ASK;
            case OWNER -> Group.OWNER;
        });
    }

    /** A random line of the group, avoiding repetition. The pool is refilled when emptied. */
    public String line(Group g) {
        // Pools are created the first time a group is used and are refilled only when empty.
        List<String> pool = pools.computeIfAbsent(g, k -> new ArrayList<>());
        if (pool.isEmpty()) {
            pool.addAll(g.events());
        }
        // Removing the drawn line gives each line exactly once per cycle. A line can still repeat
        // across a refill, and single-line groups always return the same line.
        return pool.remove(rnd.nextInt(pool.size()));
    }
}
