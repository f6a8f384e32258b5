package com.obnonex.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Pure model of the disturbance system: small, reversible changes to the
 * player's own base that are restored once they have been seen or noticed.
 *
 * <p>No server API, no wall clock, no unseeded randomness. Callers pass in
 * the tick, the RNG, the base distance and whether the change is in view;
 * everything here is plain arithmetic and string work.
 */
public final class Disturbances {

    private Disturbances() {}

    // ===== Variations ========================================================

    public enum Variation {
        /** A wall block is replaced by a lookalike (see {@link #swapFor}). */
        BLOCK_SWAP   ("bloco",   "um bloco da parede trocado por um parecido",
                false, false, 3.0, 2.0),
        /** A painting on the wall is replaced with another of SAME size. */
        PAINTING     ("quadro",  "o quadro trocado por outro do mesmo tamanho",
                false, false, 2.0, 1.5),
        /** An item frame's rotation changes. */
        ITEM_FRAME   ("moldura", "a moldura com o item girado",
                false, false, 2.0, 1.5),
        /** One letter or punctuation mark on a base sign changes, or a
         *  sign line is blanked. */
        SIGN         ("placa",   "uma letra ou pontuação da placa mudada, ou uma linha apagada",
                false, false, 2.0, 2.0),
        /** The bed turns to a free side; head position unchanged. */
        BED          ("cama",    "a cama girada (a cabeceira no mesmo lugar)",
                false, false, 1.0, 2.0),
        /** A one-block hole opens in a wall at eye height. */
        PEEPHOLE     ("buraco",  "um buraco de 1 bloco na parede, na altura do olho",
                true,  false, 0.5, 1.5),
        /** One item in a chest moves to another slot. */
        CHEST_SLOT   ("bau",     "um item do baú em outro espaço",
                false, false, 2.0, 1.5),
        /** One item is taken from the chest and left on the floor near
         *  the door. */
        ITEM_AT_DOOR ("item",    "um item a menos no baú, no chão perto da porta",
                false, false, 1.0, 1.5),
        /** The door the player left closed is open. */
        DOOR_OPEN    ("porta",   "a porta que ele deixou fechada, aberta",
                true,  false, 1.0, 1.5),
        /** The base torches become soul torches. */
        SOUL_TORCHES ("tochas",  "as tochas da base trocadas por tochas de alma",
                false, false, 1.5, 2.0),
        /** A jukebox plays a quiet disc. */
        JUKEBOX      ("disco",   "a jukebox tocando um disco, baixinho",
                false, true,  1.0, 2.0),
        /** Dust footprints leading to the bed. */
        FOOTPRINTS   ("pegadas", "pegadas de poeira levando até a cama",
                false, true,  0.7, 2.0),
        ;

        public final String id;
        public final String pt;
        /** Opening variations: at most one per {@link #pickSome}, and a
         *  short hard restore window. */
        public final boolean opening;
        /** Sensory variations restore once due, even while in view. */
        public final boolean sensory;
        final double wNormal;
        final double wNightmare;

        Variation(String id, String pt, boolean opening, boolean sensory,
                  double wNormal, double wNightmare) {
            this.id = id;
            this.pt = pt;
            this.opening = opening;
            this.sensory = sensory;
            this.wNormal = wNormal;
            this.wNightmare = wNightmare;
        }

        public double weight(HorrorProfile p) {
            // A null profile uses the normal weight.
            return (p != null && p.nightmare()) ? wNightmare : wNormal;
        }

        public static Variation parse(String s) {
            if (s == null) return null;
            // The accent is folded so that "baú" matches the id "bau". Either the id or the enum
            // constant name is accepted, in any case.
            String k = s.trim().toLowerCase(Locale.ROOT).replace('ú', 'u');
            for (Variation v : values()) {
                if (v.id.equals(k) || v.name().toLowerCase(Locale.ROOT).equals(k)) {
                    return v;
                }
            }
            return null;
        }
    }

    // ===== applicability =====================================================

    /** Always outside story mode; in story mode only above LEVE. */
    public static boolean enabledFor(GameMode mode, PenumbraDifficulty d) {
        // A missing mode or difficulty disables disturbances rather than defaulting.
        if (mode == null || d == null) return false;
        if (!mode.story()) return true;
        return d != PenumbraDifficulty.LEVE;
    }

    public static boolean enabledFor(HorrorProfile p) {
        return p != null && p != HorrorProfile.LEVE;
    }

    // ===== selection =========================================================

    /** Weighted pick that skips the last three recent variations while
     *  more than one candidate remains. */
    public static Variation pick(
            Collection<Variation> available, List<Variation> recent,
            HorrorProfile p, Random rnd) {
        if (available == null || available.isEmpty()) return null;
        EnumSet<Variation> pool = EnumSet.copyOf(available);
        if (recent != null) {
            int n = 0;
            // The walk starts at the newest entry and counts up to three entries, whether or not
            // they were in the pool. A recent variation is dropped only while at least two
            // candidates remain, so a pool made only of recent variations still yields one.
            for (int i = recent.size() - 1; i >= 0 && n < 3; i--, n++) {
                if (pool.size() > 1) pool.remove(recent.get(i));
            }
        }
        double total = 0;
        for (Variation v : pool) total += v.weight(p);
        double x = rnd.nextDouble() * total;
        Variation last = null;
        for (Variation v : pool) {
            last = v;
            x -= v.weight(p);
            // The comparison is strict, so a variation whose weight has been used up never wins.
            // If floating-point rounding leaves x at or just above zero after the last
            // subtraction, the loop falls through to the fallback below.
            if (x < 0) return v;
        }
        return last; // rounding fallback
    }

    /** How many disturbances one due tick applies (1 or 2): PESADELO has a
     *  30% chance of 2, ALEM 45%, everything else always 1. */
    public static int howMany(HorrorProfile p, Random rnd) {
        if (p == HorrorProfile.PESADELO) return rnd.nextDouble() < 0.30 ? 2 : 1;
        if (p == HorrorProfile.ALEM) return rnd.nextDouble() < 0.45 ? 2 : 1;
        return 1;
    }

    /** Up to {@link #howMany} distinct {@link #pick pick}s; at most one
     *  opening variation per call. */
    public static List<Variation> pickSome(
            Collection<Variation> available, List<Variation> recent,
            HorrorProfile p, Random rnd) {
        List<Variation> out = new ArrayList<>();
        if (available == null || available.isEmpty()) return out;
        EnumSet<Variation> left = EnumSet.copyOf(available);
        int n = howMany(p, rnd);
        while (out.size() < n && !left.isEmpty()) {
            // Each round passes the same recent list, so the skip of the last three recent
            // variations applies to the second pick too.
            Variation v = pick(left, recent, p, rnd);
            if (v == null) break;
            out.add(v);
            left.remove(v);
            // Once an opening variation is chosen, every other opening variation leaves the pool.
            // This is what caps each call at one opening variation.
            if (v.opening) left.removeIf(x -> x.opening);
        }
        return out;
    }

    /** Interval range in minutes between disturbances per profile:
     *  NORMAL 50–70, PESADELO 20–30, ALEM 18–26, LEVE none. */
    public static double[] intervalMinutes(HorrorProfile p) {
        if (p == null) return new double[]{0, 0};
        // The switch has no default, so a new profile constant needs its own case here.
        return switch (p) {
            case LEVE     -> new double[]{0, 0};
            case NORMAL   -> new double[]{50, 70};
            case PESADELO -> new double[]{20, 30};
            case ALEM     -> new double[]{18, 26};
        };
    }

    // ===== chest helpers (pure; paper applies them) ==========================

    /** Swap two chest slots: {fromIndex, toIndex}. Null if no full slot
     *  exists or there is no destination. */
    public static int[] chestSwap(boolean[] filled, Random rnd) {
        // Fewer than two slots leave nowhere to move an item.
        if (filled == null || filled.length < 2) return null;
        List<Integer> full = new ArrayList<>(), empty = new ArrayList<>();
        for (int i = 0; i < filled.length; i++) (filled[i] ? full : empty).add(i);
        if (full.isEmpty()) return null;
        int from = full.get(rnd.nextInt(full.size()));
        // Prefer empty slots ≥3 away; otherwise any empty; last resort a
        // full slot (a swap instead of a move).
        List<Integer> far = new ArrayList<>();
        for (int e : empty) if (Math.abs(e - from) >= 3) far.add(e);
        // The full list is copied so that removing from below cannot alter it. The far and empty
        // lists can never hold from, because from is a full slot.
        List<Integer> to = !far.isEmpty() ? far : (!empty.isEmpty() ? empty : new ArrayList<>(full));
        // Integer.valueOf makes this remove by value rather than by index. With only one full slot
        // and no empty ones, this leaves the list empty and the method returns null.
        to.remove(Integer.valueOf(from));
        if (to.isEmpty()) return null;
        return new int[]{from, to.get(rnd.nextInt(to.size()))};
    }

    /** Index of one item to take from the chest (prefers a stack of ≥2 so
     *  something visibly remains), or -1. */
    public static int takeOne(int[] counts, Random rnd) {
        if (counts == null) return -1;
        List<Integer> many = new ArrayList<>(), one = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            // Zero and negative counts are treated as empty slots and never chosen.
            if (counts[i] >= 2) many.add(i);
            else if (counts[i] == 1) one.add(i);
        }
        List<Integer> l = !many.isEmpty() ? many : one;
        return l.isEmpty() ? -1 : l.get(rnd.nextInt(l.size()));
    }

    // ===== bed turn ==========================================================

    /** Facing directions as {dx, dz} toward the foot (N, E, S, W). */
    public static final int[][] DIRS = {{0,-1},{1,0},{0,1},{-1,0}};

    /** New facing index for the bed turn: any that is != current and whose
     *  foot cell is free. Returns -1 if none. */
    public static int bedTurn(int facing, boolean[] freeFoot, Random rnd) {
        List<Integer> ok = new ArrayList<>();
        for (int f = 0; f < 4; f++) {
            // freeFoot is indexed like DIRS. A facing outside 0–3 excludes nothing, and a short or
            // null array counts the missing sides as blocked.
            if (f != facing && freeFoot != null && f < freeFoot.length && freeFoot[f]) ok.add(f);
        }
        return ok.isEmpty() ? -1 : ok.get(rnd.nextInt(ok.size()));
    }

    // ===== footprints ========================================================

    /** Spaced footprint points along a path (x, z, yaw), alternating feet,
     *  at most 48. Stops short of the end point. */
    public static List<double[]> footprints(
            double x0, double z0, double x1, double z1, double stride) {
        List<double[]> out = new ArrayList<>();
        double dx = x1 - x0, dz = z1 - z0;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A zero-length path or a non-positive stride yields no points, which also avoids division
        // by zero.
        if (len < 1e-6 || stride <= 0) return out;
        double ux = dx / len, uz = dz / len;
        // Heading toward +z gives yaw 0, and heading toward +x gives -90.
        double yaw = Math.toDegrees(Math.atan2(-ux, uz)); // Minecraft yaw
        // The last step lands at least half a stride before the end. For example, with len 5 and
        // stride 1, n = floor(4.5) = 4, giving points at t = 0 to 4.
        int n = (int) Math.floor((len - stride * 0.5) / stride);
        for (int i = 0; i <= n && out.size() < 48; i++) {
            double t = i * stride;
            double side = (i % 2 == 0 ? 1 : -1) * 0.17; // alternate left/right
            // The point is offset by 0.17 along (-uz, ux), perpendicular to the path, on
            // alternating sides.
            out.add(new double[]{x0 + ux * t - uz * side, z0 + uz * t + ux * side, yaw});
        }
        return out;
    }

    // ===== timing / availability ============================================

    /** One minute in ticks; the minimum re-fire spacing. */
    public static final long MIN = 1200L;

    /** Beyond this distance from the base the player counts as away. */
    public static final double AWAY_DIST = 40.0;
    /** How long the player must stay away before a disturbance may be
     *  applied. */
    public static final long AWAY_MIN = 2400L;

    public static final double SEEN_DIST = 16.0;

    /** No disturbance is applied while another player is closer than this. */
    public static final double OTHERS_DIST = 32.0;

    /** Opening variations apply only while the player approaches within
     *  this distance. */
    public static final double OPENING_MAX_DIST = 96.0;
    /** Hard restore delay for non-opening entries (90 minutes). */
    public static final long UNSEEN_MAX = 108_000L;

    /** Schedules when the next disturbance is due. */
    public static final class Gate {
        /** Delay before the first disturbance after {@link #start}. */
        public static final long FIRST = 12_000L;
        /**
         * Long.MIN_VALUE means "not started". start sets the first due tick only once, and ready
         * stays false until then.
         */
        long next = Long.MIN_VALUE;

        public Gate() {}

        /**
         * This lets a stored due tick be restored without going through start.
         */
        public Gate(long next) {
            this.next = next;
        }

        public long next() {
            return next;
        }

        public void start(long now) {
            // Calling start again never pushes back a due tick that is already scheduled.
            if (next == Long.MIN_VALUE) next = now + FIRST;
        }

        public boolean ready(long now, HorrorProfile p) {
            return Disturbances.enabledFor(p) && next != Long.MIN_VALUE && now >= next;
        }

        /** Rolls the next due tick inside the profile's interval, at least
         *  {@link #MIN} ahead. */
        public void fired(long now, HorrorProfile p, Random rnd) {
            double[] r = Disturbances.intervalMinutes(p);
            double m = r[0] + rnd.nextDouble() * Math.max(0.0, r[1] - r[0]);
            // Minutes are converted at 1200 ticks each. NORMAL gives 60000 to 84000 ticks. LEVE
            // gives m = 0, so the result is now + MIN, although ready stays false for LEVE.
            next = now + Math.max(MIN, (long) (m * 1200.0));
        }

        /** Retry shortly after a tick that applied nothing. */
        public void refund(long now) {
            next = now + MIN;
        }
    }

    /** Tracks how long the player has been away from the base and whether
     *  they are coming closer. */
    public static final class Away {
        long since = -1L;
        double lastDist = Double.NaN;
        boolean approaching;

        public void update(long now, double dist, boolean baseLoaded) {
            boolean away = dist > AWAY_DIST || !baseLoaded;
            // since keeps the first tick of the current away period. Any sample that is not away
            // clears it, so awayTicks measures continuous absence only.
            if (away && since < 0L) since = now;
            if (!away) since = -1L;
            // Approaching: closer than the last sample by more than half a block.
            approaching = !Double.isNaN(lastDist) && Double.isFinite(dist) && dist < lastDist - 0.5;
            lastDist = dist;
        }

        public long awayTicks(long now) {
            return since < 0L ? 0L : now - since;
        }

        public boolean approaching() {
            return approaching;
        }

        public void reset() {
            since = -1L;
            lastDist = Double.NaN;
        }
    }

    /**
     * Full gate for applying a disturbance.
     *
     * @param distance distance to the base
     * @param baseLoaded whether the base is currently in a loaded chunk
     * @param awayTicks how long the player has been continuously away
     * @param nearestOther nearest OTHER player to the base; must be at
     *        least {@link #OTHERS_DIST}
     * @param forced skips the {@link #AWAY_MIN} requirement
     */
    public static boolean mayApply(
            double distance, boolean baseLoaded,
            long awayTicks, double nearestOther, boolean forced) {
        // The negated comparison also rejects a NaN distance.
        if (!baseLoaded || !(distance > AWAY_DIST)) return false;
        if (nearestOther < OTHERS_DIST) return false;   // someone is watching
        // The away period applies before the first disturbance too.
        return forced || awayTicks >= AWAY_MIN;
    }

    /** Whether an opening variation should be applied now: forced, or the
     *  player is approaching and within {@link #OPENING_MAX_DIST}. */
    public static boolean openingNow(double distance, boolean approaching, boolean forced) {
        // && binds tighter than ||, so forced alone is enough.
        return forced || approaching && distance <= OPENING_MAX_DIST;
    }

    /** Is an opening disturbance allowed at all right now? By day with at
     *  least 4800 ticks before night, or always at a double-walled base. */
    public static boolean openingAllowed(boolean day, long ticksToNight, boolean doubleWall) {
        // With the 4800-tick margin, a day start is allowed only up to time of day 7700.
        return doubleWall || (day && ticksToNight >= 4_800L);
    }

    /** Ticks until nightfall at a time of day (0 = already night). */
    public static long ticksToNight(long timeOfDay) {
        // floorMod keeps negative and multi-day times within 0 to 23999. For example, a time of
        // 30000 becomes 6000, which leaves 6500 ticks to night.
        long t = Math.floorMod(timeOfDay, 24_000L);
        return t < 12_500L ? 12_500L - t : 0L;
    }

    // ===== entries and resolution ===========================================

    /** One pending disturbance and its restore clocks:
     *  <ul>
     *    <li>{@code restoreAfter} — how long after being seen it may
     *    restore.</li>
     *    <li>{@code hardAt} — tick at which it is restored regardless.</li>
     *  </ul>
     */
    public static final class Entry {
        public final long id;
        public final Variation v;
        public final long created;
        /** Delay after the first sighting before restoring. */
        public long restoreAfter;
        /** Absolute restore instant. */
        public long hardAt;
        /** Tick of the first sighting, or -1. */
        public long seen = -1L;
        /** Tick of the first notice, or -1. */
        public long noticed = -1L;

        public Entry(long id, Variation v, long created, long restoreAfter, long hardAt) {
            this.id = id;
            this.v = v;
            this.created = created;
            this.restoreAfter = restoreAfter;
            this.hardAt = hardAt;
        }

        /** Rolls the clocks: JUKEBOX and FOOTPRINTS restore soon after
         *  being seen, the rest after 4–10 minutes; opening variations are
         *  forced back after 2–3 minutes, the rest after
         *  {@link #UNSEEN_MAX}. */
        public static Entry create(long id, Variation v, long created, Random rnd) {
            long after = switch (v) {
                case JUKEBOX -> 500L;
                case FOOTPRINTS -> 1_200L;
                // This gives 4800 to 12000 ticks at 1200 ticks per minute.
                default -> (long) ((4.0 + rnd.nextDouble() * 6.0) * 1_200L); // 4–10 min
            };
            long hard = v.opening
                    ? created + (long) ((2.0 + rnd.nextDouble()) * 1_200L)
                    : created + UNSEEN_MAX;
            return new Entry(id, v, created, after, hard);
        }

        /** Records the first sighting. Non-opening entries then get at
         *  least {@code restoreAfter} plus ten minutes before the hard
         *  restore. */
        public void onSeen(long now) {
            // Only the first sighting counts; later calls change nothing.
            if (seen >= 0L) return;
            seen = now;
            // This applies only on the first sighting. For example, if an entry is seen 100000
            // ticks after creation with restoreAfter 6000, hardAt moves from created+108000 to
            // created+118000. Opening entries keep their short deadline.
            if (!v.opening) hardAt = Math.max(hardAt, now + restoreAfter + 12_000L);
        }

        /** Records the first notice; noticing also counts as seeing. */
        public void onNoticed(long now) {
            if (noticed < 0L) noticed = now;
            onSeen(now);
        }

        /** Tick from which the entry may restore: {@code seen + restoreAfter},
         *  or sooner once noticed; {@link Long#MAX_VALUE} while unseen. */
        public long restoreAt() {
            long at = Long.MAX_VALUE;
            if (seen >= 0L) at = seen + restoreAfter;
            // Noticing sets a 600-tick delay, which can end before seen + restoreAfter. onNoticed
            // always sets seen as well, so noticed never stands alone.
            if (noticed >= 0L) at = Math.min(at, noticed + NOTICED_DELAY);
            return at;
        }

    }

    /** Delay between noticing a disturbance and restoring it. */
    public static final long NOTICED_DELAY = 600L;

    public enum Due { WAIT, RESTORE, FORCE }

    /**
     * What to do with an entry right now: FORCE at {@code hardAt};
     * otherwise RESTORE once {@link Entry#restoreAt} has passed, except
     * that non-sensory changes wait while they are in view.
     */
    public static Due due(Entry e, long now, boolean inView) {
        // FORCE is checked first, so hardAt wins even while the change is in view. An unseen entry
        // has restoreAt at Long.MAX_VALUE, so it can only leave through FORCE.
        if (now >= e.hardAt) return Due.FORCE;
        if (now < e.restoreAt()) return Due.WAIT;
        if (e.v.sensory) return Due.RESTORE;
        // Visible changes are not put back in front of the player.
        return inView ? Due.WAIT : Due.RESTORE;
    }

    // ===== sign: one mark (pure string work) ================================

    private static final Map<Character, Character> LOOKALIKE = Map.ofEntries(
            Map.entry('a', 'o'), Map.entry('o', 'a'),
            Map.entry('e', 'c'), Map.entry('c', 'e'),
            Map.entry('i', 'l'), Map.entry('l', 'i'),
            Map.entry('n', 'm'), Map.entry('m', 'n'),
            Map.entry('u', 'v'), Map.entry('v', 'u'),
            Map.entry('r', 'n'), Map.entry('t', 'f'),
            Map.entry('f', 't'), Map.entry('b', 'd'),
            Map.entry('d', 'b'),
            Map.entry('A', 'O'), Map.entry('O', 'A'),
            Map.entry('E', 'F'), Map.entry('I', 'L'),
            Map.entry('N', 'M'), Map.entry('M', 'N'),
            Map.entry('U', 'V'), Map.entry('C', 'G'),
            Map.entry('B', 'R'), Map.entry('S', 'Z'));

    /**
     * Alter ONE thing in a line of sign text: swap two adjacent letters,
     * replace a letter with a lookalike, or change the trailing
     * punctuation. Returns the new line, or null if there is nothing
     * sensible to change (empty/whitespace line).
     */
    public static String alterLine(String s, Random rnd) {
        if (s == null || s.isBlank()) return null;
        List<String> options = new ArrayList<>();
        char[] c = s.toCharArray();
        for (int i = 0; i + 1 < c.length; i++) {
            // Transposição de duas letras vizinhas diferentes.
            if (Character.isLetter(c[i]) && Character.isLetter(c[i + 1]) && c[i] != c[i + 1]) {
                char[] d = c.clone();
                d[i] = c[i + 1];
                d[i + 1] = c[i];
                options.add(new String(d));
            }
        }
        for (int i = 0; i < c.length; i++) {
            Character to = LOOKALIKE.get(c[i]);
            if (to != null) {
                char[] d = c.clone();
                d[i] = to;
                options.add(new String(d));
            }
        }
        // The line is not blank, so t is non-empty and the charAt below is in range. The
        // punctuation options are built from t, so they also drop trailing whitespace.
        String t = s.stripTrailing();
        char last = t.charAt(t.length() - 1);
        if (last == '.' || last == '!' || last == '?' || last == ',') {
            // Tira a pontuação, ou troca: ponto vira interrogação, o resto vira ponto.
            options.add(t.substring(0, t.length() - 1));
            options.add(t.substring(0, t.length() - 1) + (last == '.' ? '?' : '.'));
        } else {
            options.add(t + ".");
        }
        // Transpositions and lookalikes always differ from s. The only thing this removes is an
        // empty result from stripping lone punctuation: for example, "." leaves just "?".
        options.removeIf(o -> o.equals(s) || o.isBlank());
        if (options.isEmpty()) return null;
        return options.get(rnd.nextInt(options.size()));
    }

    /** Which line to edit + the new text; empty {@code text} = blank the
     *  line. */
    public record SignEdit(int line, String text) {}

    /** One sign mark: pick a written line, alter it (or, occasionally
     *  when there are several to choose from, blank it). Null if the sign
     *  has nothing to disturb. */
    public static SignEdit signEdit(String[] lines, Random rnd) {
        if (lines == null) return null;
        List<Integer> written = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null && !lines[i].isBlank()) written.add(i);
        }
        if (written.isEmpty()) return null;
        // One time in four, with at least two written lines, a random written line is blanked
        // instead of altered. A sign with a single line is never blanked.
        if (written.size() >= 2 && rnd.nextInt(4) == 0) {
            return new SignEdit(written.get(rnd.nextInt(written.size())), "");
        }
        // Try every written line from a random start; blank the first one
        // only if none can be altered and there are at least two.
        int start = rnd.nextInt(written.size());
        for (int k = 0; k < written.size(); k++) {
            int i = written.get((start + k) % written.size());
            String to = alterLine(lines[i], rnd);
            if (to != null) return new SignEdit(i, to);
        }
        // This is the lowest-indexed written line, not the random start.
        return written.size() >= 2 ? new SignEdit(written.get(0), "") : null;
    }

    // ===== block swaps =======================================================

    /** Lookalike replacement for each base material. */
    private static final Map<String, String> SWAP = Map.ofEntries(
            Map.entry("stone", "cobblestone"),
            Map.entry("cobblestone", "stone"),
            Map.entry("mossy_cobblestone", "cobblestone"),
            Map.entry("stone_bricks", "cracked_stone_bricks"),
            Map.entry("cracked_stone_bricks", "stone_bricks"),
            Map.entry("mossy_stone_bricks", "stone_bricks"),
            Map.entry("oak_planks", "birch_planks"),
            Map.entry("birch_planks", "oak_planks"),
            Map.entry("spruce_planks", "dark_oak_planks"),
            Map.entry("dark_oak_planks", "spruce_planks"),
            Map.entry("jungle_planks", "oak_planks"),
            Map.entry("acacia_planks", "jungle_planks"),
            Map.entry("mangrove_planks", "crimson_planks"),
            Map.entry("crimson_planks", "mangrove_planks"),
            Map.entry("cherry_planks", "birch_planks"),
            Map.entry("bamboo_planks", "birch_planks"),
            Map.entry("warped_planks", "dark_oak_planks"),
            Map.entry("cobbled_deepslate", "deepslate_bricks"),
            Map.entry("deepslate_bricks", "cracked_deepslate_bricks"),
            Map.entry("polished_deepslate", "deepslate_tiles"),
            Map.entry("deepslate_tiles", "polished_deepslate"),
            Map.entry("sandstone", "cut_sandstone"),
            Map.entry("cut_sandstone", "sandstone"),
            Map.entry("bricks", "mud_bricks"),
            Map.entry("andesite", "polished_andesite"),
            Map.entry("polished_andesite", "andesite"),
            Map.entry("granite", "polished_granite"),
            Map.entry("diorite", "polished_diorite"),
            Map.entry("smooth_stone", "stone"));

    /** The lookalike for a base block, or null. */
    public static String swapFor(String path) {
        // Keys are lower-case ids without a namespace prefix. The table is not symmetric, so
        // swapping back needs the stored original rather than a second lookup.
        return path == null ? null : SWAP.get(path.toLowerCase(Locale.ROOT));
    }
}
