package com.obnonex.core.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chapter title cards shown when the lore advances. Each card fades in out of noise, holds,
 * then fades back out; a set of cards plays in order with a short gap between them.
 */
public final class ChapterCards {

    private ChapterCards() {}

    /** The card ids. CH3_SOON stands in for chapter 3 when it lies past the chapter limit. */
    public enum Card {
        CH1_START, CH1_END, CH2_START, CH2_END, CH3_SOON, CH3_START, CH3_END;

        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    /** Card sequences, by the advance that plays them. */
    public static final int SEQ_CH1 = 1;
    public static final int SEQ_CH1_END = 2;
    public static final int SEQ_CH2_END = 3;
    public static final int SEQ_CH3 = 4;
    public static final int SEQ_CH3_END = 5;

    /** Timing of one card, in seconds; GAP is the pause between two cards of a set. */
    public static final double FADE_IN = 0.9;
    public static final double HOLD = 2.4;
    public static final double FADE_OUT = 0.9;
    public static final double GAP = 0.5;
    /**
     * 4.2 s per card; a card plus its gap is 4.7 s, the step that at and starts use.
     */
    public static final double CARD = FADE_IN + HOLD + FADE_OUT;

    /** The cards a sequence plays. The end of chapter 2 adds CH3_SOON when chapter 3 is not open
     *  under the given limit. Unknown sequences play nothing. */
    public static List<ChapterCards.Card> sequence(int seq, int limit) {
        // Each call builds a new list.
        List<ChapterCards.Card> out = new ArrayList<>();
        switch (seq) {
            case SEQ_CH1 -> out.add(Card.CH1_START);
            case SEQ_CH1_END -> {
                out.add(Card.CH1_END);
                out.add(Card.CH2_START);
            }
            case SEQ_CH2_END -> {
                out.add(Card.CH2_END);
                // open clamps the limit, so any limit below 3 (zero and negatives too) adds
                // CH3_SOON; 3 or more never does.
                if (!Chapters.open(3, limit)) out.add(Card.CH3_SOON);
            }
            case SEQ_CH3 -> out.add(Card.CH3_START);
            case SEQ_CH3_END -> out.add(Card.CH3_END);
            default -> {}
        }
        return out;
    }

    /** Total length of a card set, gaps included. */
    public static double length(List<ChapterCards.Card> seq) {
        // Two cards take 2 × 4.2 + 0.5 = 8.9 s. The last card has no gap after it.
        return seq.isEmpty() ? 0 : seq.size() * CARD + (seq.size() - 1) * GAP;
    }

    /** One moment of a card set: the card index (-1 in a gap) and its black, text and noise levels. */
    public record Frame(int index, float black, float text, float noise) {}

    /** The frame at time {@code t} into the set, or null outside the set's span. The first card
     *  fades the black in, the last fades it out; the text and noise ramp on every card. */
    public static Frame at(List<ChapterCards.Card> seq, double t) {
        final double step = CARD + GAP;
        if (seq.isEmpty() || t < 0 || t >= length(seq)) return null;
        // The set ends GAP before size × step, so t / step stays below size; the cap only guards
        // the index.
        int i = (int) Math.min(seq.size() - 1, Math.floor(t / step));
        double u = t - i * step;
        final boolean first = i == 0, last = i == seq.size() - 1;
        // Between cards the screen stays fully black with no text. The last card never gets here
        // because the set ends with it.
        if (u >= CARD) return new Frame(-1, 1, 0, 0.25F);
        float black, text, noise;
        if (u < FADE_IN) {
            // the text only starts to show after the first 35% of the fade-in
            float k = (float) (u / FADE_IN);
            black = first ? k : 1F;
            // k = 0.35 gives 0 and k = 1 gives 1.
            text = smooth(Math.max(0F, (k - 0.35F) / 0.65F));
            // Noise falls from 0.9 to 0.3 over the fade-in.
            noise = 0.9F - 0.6F * k;
        } else if (u < FADE_IN + HOLD) {
            black = 1F;
            text = 1F;
            noise = 0.18F;
        } else {
            float k = (float) ((u - FADE_IN - HOLD) / FADE_OUT);
            black = last ? 1F - k : 1F;
            // The text is gone 70% of the way through the fade-out.
            text = smooth(1F - Math.min(1F, k / 0.7F));
            // Between cards the noise climbs from 0.3 to 0.9. On the last card it peaks at 0.45
            // halfway, then returns to 0.3 as the black lifts.
            noise = 0.3F + 0.6F * k * (last ? 1F - k : 1F);
        }
        return new Frame(i, clamp(black), clamp(text), clamp(noise));
    }

    /** Whether a card begins between {@code prevT} and {@code t}. */
    public static boolean starts(double prevT, double t) {
        if (t < 0) return false;
        // The first call made from before the set counts as the first card starting.
        if (prevT < 0) return true;
        final double step = CARD + GAP;
        // Crossing several 4.7 s boundaries in one call still gives one true.
        return Math.floor(t / step) > Math.floor(prevT / step);
    }

    private static float smooth(float x) { x = clamp(x); return x * x * (3F - 2F * x); }

    private static float clamp(float x) { return Math.max(0F, Math.min(1F, x)); }
}
