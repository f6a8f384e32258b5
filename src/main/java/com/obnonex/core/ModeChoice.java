/*
 * Resolves which GameMode a world uses and whether to ask for it: atStart chooses among saved,
 * legacy, server-configured and pending, and onJoin turns the pending flag and existing progress
 * into an action for the joining player.
 */
package com.obnonex.core;

public final class ModeChoice {
    private ModeChoice() {
    }

    public enum Source {
        SAVED,
        LEGACY,
        DEFAULT,
        CHOSEN,
        PENDING
    }

    public record Resolved(GameMode mode, Source source) {
        public boolean pending() {
            return source == Source.PENDING;
        }
    }

    public static Resolved atStart(GameMode saved, boolean oldWorld, boolean dedicated, GameMode configured) {
        // Order matters: a saved mode wins, then an old world takes HISTORIA, then a dedicated
        // server uses its configured mode. Otherwise HISTORIA is only provisional and is marked
        // PENDING.
        if (saved != null) return new Resolved(saved, Source.SAVED);
        if (oldWorld) return new Resolved(GameMode.HISTORIA, Source.LEGACY);
        if (dedicated) return new Resolved(configured == null ? GameMode.HISTORIA : configured, Source.DEFAULT);
        return new Resolved(GameMode.HISTORIA, Source.PENDING);
    }

    public enum OnJoin {
        NOTHING,
        ASSUME_STORY,
        ASK
    }

    public static OnJoin onJoin(boolean pending, boolean progress, boolean host) {
        if (!pending) return OnJoin.NOTHING;
        // Any progress means story is assumed without asking; only the host is asked.
        if (progress) return OnJoin.ASSUME_STORY;
        return host ? OnJoin.ASK : OnJoin.NOTHING;
    }

    public static OnJoin onJoin(boolean pending, boolean progress, boolean host, boolean op, boolean offerToOp) {
        if (pending) return onJoin(true, progress, host);
        // With no pending choice, an operator can still be asked, but only when offerToOp is set
        // and there is no progress.
        return offerToOp && op && !progress ? OnJoin.ASK : OnJoin.NOTHING;
    }

    public static boolean progress(boolean introDone, int stageOrdinal, int seen, int pages, int memories) {
        // A finished intro, a later stage or any nonzero counter counts as progress.
        return introDone || stageOrdinal > 0 || seen != 0 || pages != 0 || memories != 0;
    }
}
