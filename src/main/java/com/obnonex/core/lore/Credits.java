package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;

/**
 * The end credits as one scroll. The plain roll holds on the title and the creator line, then
 * ends on an image and fades out. The kept roll breaks at the creator line: the list stutters,
 * rewinds (emptying cast cards as it passes them), settles, morphs Kailan's card and runs a
 * short scripted ending.
 *
 * <p>Pure logic; the client renders it. {@code t} resets at every phase change.
 */
public final class Credits {

    public enum Kind { TITLE, LINE, CARD, PLAYER, CREATOR, NOTE, THANKS, IMAGE, GAP }

    /**
     * Order matters: skip, listShown and kailanFrame compare ordinals.
     */
    public enum Phase { ROLL, IMAGE, FADE, STUTTER, REWIND, SETTLE, MORPH, SILENCE, LINE, WHISPER, SCARE, BLACK, DONE }

    // ── the items: one scroll, in order ──

    public record Item(Kind kind, String id, int height) {}

    /** The cast card ids, in scroll order. */
    public static final String[] FIVE = {"tom", "guilberte", "kev", "dean", "kailan"};

    /**
     * The heights add up to 1240 units. Every hold and stop point is derived from them, so a
     * change here moves them all.
     */
    public static final List<Item> ITEMS = List.of(
            new Item(Kind.TITLE, "title", 60),
            new Item(Kind.LINE, "five", 40),
            new Item(Kind.GAP, "", 30),
            new Item(Kind.CARD, "tom", 110),
            new Item(Kind.CARD, "guilberte", 110),
            new Item(Kind.CARD, "kev", 110),
            new Item(Kind.CARD, "dean", 110),
            new Item(Kind.CARD, "kailan", 110),
            new Item(Kind.PLAYER, "player", 60),
            new Item(Kind.GAP, "", 30),
            new Item(Kind.CREATOR, "creator", 60),
            new Item(Kind.LINE, "story", 30),
            new Item(Kind.LINE, "voices", 30),
            new Item(Kind.LINE, "fabric", 30),
            new Item(Kind.GAP, "", 30),
            new Item(Kind.NOTE, "note", 50),
            new Item(Kind.GAP, "", 30),
            new Item(Kind.THANKS, "thanks", 50),
            new Item(Kind.GAP, "", 40),
            new Item(Kind.IMAGE, "image", 120));

    /** Scroll speed and the fast-forward multiplier. */
    public static final double SPEED = 15;
    /**
     * 15 units/s normally and 90 when fast.
     */
    public static final double FAST = 6;

    /** Phase tuning (seconds). */
    public static final double REWIND_X = 3;
    public static final double HOLD_TITLE = 4, HOLD_CREATOR = 4, IMAGE = 5, FADE = 1.5;
    public static final double STUTTER = 2, SETTLE = 1.5, MORPH = 3, SILENCE = 2, LINE = 3, WHISPER = 2, SCARE = 1, BLACK = 1.5;

    private final boolean kept;
    private Phase phase = Phase.ROLL;
    private double t, scroll, hold; // hold: seconds the scroll stops before moving again
    private boolean titleHeld, creatorHeld;
    /**
     * One flag per FIVE entry, in the same order. Only the first four are ever set.
     */
    private final boolean[] empty = new boolean[FIVE.length];
    private int stutterStep;

    public Credits(boolean kept) {
        this.kept = kept;
        // center(0) is 30, so the roll starts at −90 and reaches the title after 8 s at normal
        // speed.
        scroll = center(0) - 120; // start 120 units before the title
    }

    /**
     * Item i's midpoint from the top. Tom's card (3) is 130 + 55 = 185, Kailan's (7) 625 and the
     * creator line (10) 800.
     */
    public static double center(int i) {
        double y = 0;
        for (int j = 0; j < i; j++) y += ITEMS.get(j).height();
        return y + ITEMS.get(i).height() / 2.0;
    }

    public static double length() {
        double y = 0;
        for (Item it : ITEMS) y += it.height();
        return y;
    }

    /**
     * Gives −1 when nothing matches. tick passes the result straight to center, so the ids it
     * names must stay in ITEMS.
     */
    public static int index(Kind kind, String id) {
        for (int i = 0; i < ITEMS.size(); i++)
            if (ITEMS.get(i).kind() == kind && ITEMS.get(i).id().equals(id)) return i;
        return -1;
    }

    public void tick(double dt, boolean fast) {
        if (phase == Phase.DONE) return;
        t += dt;
        double speed = SPEED * (fast ? FAST : 1);
        switch (phase) {
            case ROLL -> {
                // holds on the title and the creator line; the kept roll breaks at the creator line
                if (hold > 0) { hold -= dt; break; }
                double was = scroll;
                scroll += speed * dt;
                // playerAt is the creator line's centre, 800.
                double titleAt = center(0), playerAt = center(index(Kind.CREATOR, "creator"));
                if (!titleHeld && was < titleAt && scroll >= titleAt) {
                    titleHeld = true; scroll = titleAt; hold = fast ? 0.5 : HOLD_TITLE;
                }
                // The plain roll holds here once. After the hold, was equals playerAt, so this
                // test does not fire again.
                if (was < playerAt && scroll >= playerAt) {
                    scroll = playerAt;
                    if (kept) { go(Phase.STUTTER); }
                    else if (!creatorHeld) { creatorHeld = true; hold = fast ? 0.5 : HOLD_CREATOR; }
                }
                double end = center(ITEMS.size() - 1);
                // The image's centre is 1180. The kept roll never gets this far.
                if (!kept && scroll >= end) { scroll = end; go(Phase.IMAGE); }
            }
            case IMAGE -> { if (t >= IMAGE) go(Phase.FADE); }
            case FADE -> { if (t >= FADE) go(Phase.DONE); }
            case STUTTER -> {
                // the scroll jumps forward between alternating marks and stands still otherwise
                double[] seams = {0.5, 0.8, 1.3, 1.6};
                int step = 0; for (double s : seams) if (t >= s) step++;
                // Moves at 200 units/s during the two 0.3 s windows (0.5–0.8 and 1.3–1.6), 120
                // units in all.
                if (step % 2 == 1) scroll += 60 * dt / 0.3;
                stutterStep = step;
                if (t >= STUTTER) go(Phase.REWIND);
            }
            case REWIND -> {
                // scroll back with a one-second ease-in, emptying each cast card it passes
                double ramp = Math.min(1, t / 1.0);
                // Speed ramps from 0 to 112.5 units/s over the first second.
                scroll -= 112.5 * ramp * dt;
                for (int i = 0; i < 4; i++) // Kailan's card is not emptied
                    if (scroll <= center(index(Kind.CARD, FIVE[i]))) empty[i] = true;
                double tomAt = center(index(Kind.CARD, "tom"));
                // The emptying loop runs first, so Tom's card is emptied on the tick the rewind
                // stops at 185.
                if (scroll <= tomAt) { scroll = tomAt; go(Phase.SETTLE); }
            }
            case SETTLE -> {
                // ease from Tom's card to Kailan's
                double tom = center(index(Kind.CARD, "tom")), kai = center(index(Kind.CARD, "kailan"));
                // Smoothstep: the scroll travels from 185 to 625 and arrives at zero speed.
                double k = Math.min(1, t / SETTLE); k = k * k * (3 - 2 * k);
                scroll = tom + (kai - tom) * k;
                if (t >= SETTLE) go(Phase.MORPH);
            }
            case MORPH -> { if (t >= MORPH) go(Phase.SILENCE); }
            case SILENCE -> { if (t >= SILENCE) go(Phase.LINE); }
            case LINE -> { if (t >= LINE) go(Phase.WHISPER); }
            case WHISPER -> { if (t >= WHISPER) go(Phase.SCARE); }
            case SCARE -> { if (t >= SCARE) go(Phase.BLACK); }
            case BLACK -> { if (t >= BLACK) go(Phase.DONE); }
        }
    }

    /**
     * Time left over from the finished phase is dropped.
     */
    private void go(Phase next) { phase = next; t = 0; }

    /** Kept credits jump ahead to the LINE phase; plain credits end. */
    public void skip() {
        // From LINE on, a kept skip does nothing. The emptied cards and the scroll stay where they
        // were.
        if (kept) { if (phase.ordinal() < Phase.LINE.ordinal()) go(Phase.LINE); }
        else go(Phase.DONE);
    }

    public Phase phase() { return phase; }

    public double time() {
        return t;
    }

    public double scroll() {
        return scroll;
    }

    public boolean kept() {
        return kept;
    }

    public boolean done() {
        return phase == Phase.DONE;
    }

    /** Whether the item list is drawn. */
    public boolean listShown() {
        // The list is drawn through MORPH and hidden from SILENCE on.
        return phase.ordinal() <= Phase.MORPH.ordinal() || phase == Phase.IMAGE || phase == Phase.FADE;
    }

    /** Whether the rewind has emptied cast card {@code i}. */
    public boolean empty(int i) {
        // i follows FIVE's order.
        return empty[i];
    }

    /** Kailan's morph frame 0..2: one step per second during MORPH, 2 afterwards, 0 before it. */
    public int kailanFrame() {
        if (!kept || phase.ordinal() < Phase.MORPH.ordinal()) return 0;
        if (phase != Phase.MORPH) return 2;
        // 0 for the first second, 1 for the next, then 2.
        return Math.min(2, (int) (t / 1.0));
    }

    /** The scroll's tracking distortion 0..1 (high in the rewind, decaying while settling). */
    public double tracking() {
        return switch (phase) {
            // 0.6 while the scroll stands still, 1.0 while it jumps.
            case STUTTER -> 0.6 + 0.4 * (stutterStep % 2);
            case REWIND -> 0.8;
            case SETTLE -> 0.3 * (1 - Math.min(1, t / SETTLE));
            default -> 0;
        };
    }

    /** The list's alpha: falls to nothing during FADE. */
    public double alpha() {
        return phase == Phase.FADE ? Math.max(0, 1 - t / FADE) : 1;
    }

    /** The music directive for the current phase (+1 play / -1 stop / 0 leave as is). */
    public int music() {
        return switch (phase) {
            case ROLL, IMAGE, FADE -> +1;
            case REWIND, SETTLE -> -1;
            default -> 0;
        };
    }

    /** The sound a phase opens with, or null for none. */
    public static String sound(Phase p) {
        return switch (p) {
            case STUTTER -> "credits_stutter";
            case REWIND -> "credits_rewind";
            case WHISPER -> "kai_j02";
            case SCARE -> "kai_j01";
            default -> null;
        };
    }

    /** The indices of items within {@code half} (plus their height) of the scroll position. */
    public List<Integer> visible(double half) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < ITEMS.size(); i++)
            if (Math.abs(center(i) - scroll) <= half + ITEMS.get(i).height()) out.add(i);
        return out;
    }
}
