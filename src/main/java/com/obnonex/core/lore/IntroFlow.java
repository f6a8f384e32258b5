package com.obnonex.core.lore;

/**
 * The intro sequence as a small state machine: open the story book after a delay, then
 * show the card a moment after the book has been closed (or after a shorter delay when
 * the book is not opened automatically).
 */
public final class IntroFlow {

    public static final double BOOK_AT = 5.0;
    public static final double CARD_NO_BOOK = 3.0;
    public static final double CARD_AFTER_BOOK = 1.5;

    public enum Action { NONE, OPEN_BOOK, CARD }

    private enum Phase { IDLE, WAIT_BOOK, BOOK_OPEN, WAIT_CARD }

    private Phase phase = Phase.IDLE;
    private double at;

    /**
     * Replaces any phase in progress, so calling it again restarts the sequence from now.
     */
    public void start(double now, boolean autoOpenBook) {
        phase = autoOpenBook ? Phase.WAIT_BOOK : Phase.WAIT_CARD;
        at = now + (autoOpenBook ? BOOK_AT : CARD_NO_BOOK);
    }

    public void reset() { phase = Phase.IDLE; }

    public boolean running() { return phase != Phase.IDLE; }

    /**
     * Advances one tick and says what to show. {@code bookShowing} means the story book is
     * on screen; {@code screenFree} means a book or card can be shown now.
     */
    public Action step(double now, boolean screenFree, boolean bookShowing) {
        switch (phase) {
            case WAIT_BOOK -> {
                // A busy screen only defers the book; it opens on the first tick after the delay
                // when the screen is free.
                if (now >= at && screenFree) {
                    phase = Phase.BOOK_OPEN;
                    return Action.OPEN_BOOK;
                }
            }
            case BOOK_OPEN -> {
                // Once the book is closed, wait a moment before the card.
                if (!bookShowing) {
                    phase = Phase.WAIT_CARD;
                    at = now + CARD_AFTER_BOOK;
                }
            }
            case WAIT_CARD -> {
                if (now >= at && screenFree) {
                    phase = Phase.IDLE;
                    return Action.CARD;
                }
            }
            default -> {}
        }
        return Action.NONE;
    }
}
