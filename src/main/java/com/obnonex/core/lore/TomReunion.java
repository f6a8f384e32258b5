package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Decides when the Tom reunion cutscene may start. It needs both houses
 * visited, the fear earned (hunts survived, glimpses of Tom seen, nights
 * survived), a close enough hunt by the crawler and a reason (low health,
 * low sanity or, once relaxed, a hit or Tom seen near the crawler).
 *
 * <p>Pure: the live environment comes in as {@link Inputs}, and each unmet
 * condition is reported as a {@link Block}.
 */
public final class TomReunion {

    /** Minimum chase length, in seconds, before a hunt counts. */
    public static final double MIN_CHASE = 3.0;
    /** The pursuer must be within this many blocks of the player. */
    public static final double MAX_DIST = 32.0;
    /** Sanity at or below this is a reason on its own. */
    public static final double MAX_SANITY = 50.0;
    /** Health at or below this share of max health is a reason on its own. */
    public static final double MAX_HEALTH_SHARE = 0.6;
    /** Tom counts as near when seen within this many seconds... */
    public static final double TOM_SEEN_WINDOW = 20.0;
    /** ...and within this many blocks of the crawler. */
    public static final double TOM_NEAR = 24.0;

    /** Time window, in seconds, for measuring a sanity drop. */
    public static final double DROP_WINDOW = 10.0;

    /**
     * The class has only static methods and is never instantiated.
     */
    private TomReunion() {
    }

    /**
     * A snapshot of the live environment at the moment of the check. A plain
     * data bag so the logic below stays trivially testable.
     */
    public static final class Inputs {
        public boolean enabled = true;            // loreEnabled
        public LoreStage stage = LoreStage.TOM;   // tomMayCome()
        public boolean survival = true;           // survival or adventure
        public boolean overworld = true;          // never the Nether
        public boolean tomHouse = false;          // entered Tom's house
        public boolean guiHouse = false;          // entered Guilberte's house
        public boolean netherReset = false;       // the fear count was reset by a Nether trip
        public boolean hunting = false;           // the crawler is hunting now
        public double chaseSeconds = 0.0;         // how long the hunt has lasted
        /**
         * The default of 99 is beyond MAX_DIST, so a hunt with no distance set reports TOO_FAR.
         */
        public double distance = 99.0;            // player -> pursuer, blocks
        public double sanity = 100.0;
        public double health = 20.0;
        public double maxHealth = 20.0;
        public boolean justStruck = false;        // the crawler just hit the player
        // How long ago (seconds) the player saw Tom, and how far Tom was from
        // the crawler when seen — large values mean never seen.
        public double tomSeenAgo = 1e9;
        /**
         * Both defaults of 1e9 exceed the Tom windows, so tomNear() is false until real values are
         * set.
         */
        public double tomSeenToCrawler = 1e9;
        // The fear budget: what is needed, what was earned, and how many
        // hunts have happened with the gate open (relaxed after relaxAfter).
        public int needHunts = 0;
        public int needGlimpses = 0;
        public int needNights = 0;
        public int relaxAfter = 1;
        public int huntsSurvived = 0;
        public int glimpsesSeen = 0;
        public int nightsSurvived = 0;
        public int huntsSinceReady = 0;
        public boolean nightOrCave = false;   // it is night or the player is in a cave
        public boolean tomWarned = false;     // Tom was glimpsed near the crawler in this hunt
    }

    /**
     * Why the reunion is not ready. {@link #NONE} means it is ready now.
     */
    public enum Block {
        NONE("pronto"),
        DISABLED("lore desligada (config loreEnabled)"),
        STAGE("estágio da história já passou do Tom (use /penumbra lore stage tom)"),
        MODE("só em sobrevivência/aventura"),
        PLACE("só no Overworld (nunca no Nether)"),
        HOUSE_TOM("ainda falta entrar na casa do Tom"),
        HOUSE_GUI("ainda falta entrar na casa do Guilberte"),
        FEAR_HUNTS("ainda falta passar pelo medo: caçadas do Guilberte sobrevividas"),
        FEAR_GLIMPSES("ainda falta passar pelo medo: relances do Tom vistos"),
        FEAR_NIGHTS("ainda falta passar pelo medo: uma noite inteira sobrevivida"),
        NO_HUNT("o rastejante (Guilberte) não está te caçando agora"),
        /**
         * The 32 blocks and the 3 s in the text below repeat MAX_DIST and MIN_CHASE, so change
         * them together.
         */
        TOO_FAR("o rastejante está longe demais (> 32 blocos)"),
        TOO_SOON("a perseguição ainda não durou 3 s"),
        MOMENT("só numa caçada à noite ou em caverna (depois de algumas caçadas sem o momento, qualquer uma serve)"),
        NO_WARNING("o Tom ainda não apareceu de relance perto do Guilberte nesta caçada (o aviso)"),
        /**
         * The 60% and 50 in this text repeat MAX_HEALTH_SHARE and MAX_SANITY.
         */
        NO_REASON("falta um motivo: vida \u2264 60% ou sanidade \u2264 50 (relaxado: também o golpe dele ou o Tom perto dele)");

        /** Player-facing description of the condition. */
        public final String pt;

        Block(String pt) {
            this.pt = pt;
        }
    }

    /**
     * Whether Tom was seen recently and close to the crawler, using
     * {@link #TOM_SEEN_WINDOW} and {@link #TOM_NEAR}.
     */
    public static boolean tomNear(Inputs in) {
        return in.tomSeenAgo <= TOM_SEEN_WINDOW && in.tomSeenToCrawler <= TOM_NEAR;
    }

    /**
     * The fear budget: has enough fear been earned yet?
     */
    public static boolean gateOpen(Inputs in) {
        // A need of zero or less is met at once. The FEAR_* checks in missing() repeat these same
        // three comparisons.
        return in.huntsSurvived >= in.needHunts
                && in.glimpsesSeen >= in.needGlimpses
                && in.nightsSurvived >= in.needNights;
    }

    /** Enough hunts have passed with the gate open that the moment and
     *  warning conditions no longer apply. */
    public static boolean relaxed(Inputs in) {
        // With relaxAfter 0 this is always true, and the moment and warning checks are skipped
        // from the start.
        return in.huntsSinceReady >= in.relaxAfter;
    }

    /** The reason: low health or low sanity; once relaxed, also a hit or
     *  Tom seen near the crawler. */
    public static boolean reason(Inputs in) {
        // Both limits are inclusive. With maxHealth 20, health 12 or less counts, and so does
        // sanity of exactly 50.
        if (in.health <= in.maxHealth * MAX_HEALTH_SHARE || in.sanity <= MAX_SANITY) {
            return true;
        }
        // Relaxing only adds ways to pass. Low health or low sanity is enough either way.
        return relaxed(in) && (in.justStruck || tomNear(in));
    }

    /** Every condition still missing, in the order the player can act on them. */
    public static List<Block> missing(Inputs in) {
        List<Block> out = new ArrayList<>();
        if (!in.enabled) {
            out.add(Block.DISABLED);
        }
        if (!in.stage.tomMayCome()) {
            out.add(Block.STAGE);
        }
        if (!in.survival) {
            out.add(Block.MODE);
        }
        if (!in.overworld) {
            out.add(Block.PLACE);
        }
        if (!in.tomHouse) {
            out.add(Block.HOUSE_TOM);
        }
        if (!in.guiHouse) {
            out.add(Block.HOUSE_GUI);
        }
        if (in.huntsSurvived < in.needHunts) {
            out.add(Block.FEAR_HUNTS);
        }
        if (in.glimpsesSeen < in.needGlimpses) {
            out.add(Block.FEAR_GLIMPSES);
        }
        if (in.nightsSurvived < in.needNights) {
            out.add(Block.FEAR_NIGHTS);
        }
        // A fresh hit counts as a hunt even without a live chase.
        boolean hunt = in.hunting || in.justStruck;
        // NO_HUNT and TOO_FAR never both appear. Distance is judged only while there is a hunt.
        if (!hunt) {
            out.add(Block.NO_HUNT);
        } else if (in.distance > MAX_DIST) {
            out.add(Block.TOO_FAR);
        }
        // A hit or Tom near the crawler skips the minimum chase length.
        if (hunt && in.chaseSeconds < MIN_CHASE && !in.justStruck && !tomNear(in)) {
            out.add(Block.TOO_SOON);
        }
        // Once relaxed, the night/cave and warning conditions are dropped.
        if (!relaxed(in)) {
            if (!in.nightOrCave) {
                out.add(Block.MOMENT);
            }
            // Seeing Tom near the crawler right now counts as the warning, even if tomWarned is
            // false.
            if (!in.tomWarned && !tomNear(in)) {
                out.add(Block.NO_WARNING);
            }
        }
        if (!reason(in)) {
            out.add(Block.NO_REASON);
        }
        return out;
    }

    /** The first blocking condition, or {@link Block#NONE} when ready. */
    public static Block block(Inputs in) {
        List<Block> m = missing(in);
        // Only the first entry is reported, so the order of checks in missing() decides what the
        // player is told first.
        return m.isEmpty() ? Block.NONE : m.get(0);
    }

    /** Whether the reunion may fire now. */
    public static boolean eligible(Inputs in) {
        return missing(in).isEmpty();
    }

    /** One line naming what is missing, plus the houses, the fear budget
     *  and the current hunt. */
    public static String describe(Inputs in) {
        List<Block> m = missing(in);
        StringBuilder sb = new StringBuilder();
        if (m.isEmpty()) {
            sb.append("PRONTO: a cutscene começa agora");
        } else {
            sb.append("falta: ");
            for (int i = 0; i < m.size(); i++) {
                sb.append(i == 0 ? "" : "; ").append(m.get(i).pt);
            }
        }
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale is.
        sb.append(String.format(Locale.ROOT, " | casas: Tom %s, Guilberte %s",
                in.tomHouse ? "sim" : "não", in.guiHouse ? "sim" : "não"));
        if (in.netherReset) {
            sb.append(" | Nether antes do fim do Capítulo 1: ao voltar, o medo recomeça do zero (as casas ficam)");
        }
        sb.append(String.format(Locale.ROOT, " | medo: caçadas %d/%d, relances %d/%d, noites %d/%d%s",
                in.huntsSurvived, in.needHunts,
                in.glimpsesSeen, in.needGlimpses,
                in.nightsSurvived, in.needNights,
                !gateOpen(in) ? "" : (relaxed(in)
                        ? " (relaxado)"
                        : String.format(Locale.ROOT,
                        " (caçadas com o portão aberto %d/%d; %s, aviso %s)",
                        in.huntsSinceReady, in.relaxAfter,
                        in.nightOrCave ? "noite/caverna" : "dia na superfície",
                        (in.tomWarned || tomNear(in)) ? "sim" : "não"))));
        sb.append(String.format(Locale.ROOT,
                " | caça %s %.0fs a %.1f blocos, vida %.0f/%.0f, sanidade %.0f, Tom visto %s",
                in.hunting ? "sim" : "não",
                in.chaseSeconds, Math.min(in.distance, 99.0),
                in.health, in.maxHealth, in.sanity,
                in.tomSeenAgo > 1e8 ? "nunca"
                        : String.format(Locale.ROOT, "há %.0fs a %.0f blocos dele",
                        in.tomSeenAgo, Math.min(in.tomSeenToCrawler, 999.0))));
        return sb.toString();
    }

    /**
     * A ring of the last eleven sanity samples. The drop is the oldest
     * sample in the ring minus the newest; it is zero until at least two
     * samples have been added.
     */
    public static final class DropMeter {
        private final double[] samples = new double[11];
        private int n;
        private int head;

        public void add(double sanity) {
            samples[head] = sanity;
            head = (head + 1) % samples.length;
            // n stops at the ring size, so from then on each add replaces the oldest sample.
            n = Math.min(samples.length, n + 1);
        }

        public double drop() {
            if (n < 2) {
                return 0.0;
            }
            // Adding the array length keeps the index non-negative, since Java's % can return a
            // negative value. With head 3 and n 3, newest is slot 2 and oldest is slot 0.
            int newest = (head - 1 + samples.length) % samples.length;
            // Once the ring is full (n = 11), oldest equals head, the slot the next add will
            // overwrite.
            int oldest = (head - n + samples.length) % samples.length;
            // This is positive when sanity fell. Eleven samples give ten intervals between the
            // oldest and the newest.
            return samples[oldest] - samples[newest];
        }

        public void clear() {
            // The old samples stay in the array, but n = 0 makes drop() return 0 until two new
            // samples arrive.
            n = 0;
            head = 0;
        }
    }
}
