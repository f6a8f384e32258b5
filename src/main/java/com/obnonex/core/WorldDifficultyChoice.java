package com.obnonex.core;

/**
 * Última dificuldade escolhida no ecrã de criação de mundo do Penumbra, guardada por
 * um curto intervalo até o mundo com esse nome arrancar.
 */
public final class WorldDifficultyChoice {

    /**
     * Ten minutes.
     */
    public static final long TTL_MS = 600_000L;
    private static String pendingName;
    private static PenumbraDifficulty pending;
    private static long pendingAt;

    private WorldDifficultyChoice() {}

    /** Memoriza, incondicionalmente, a última escolha feita no formulário. */
    public static synchronized void offer(String levelName, PenumbraDifficulty d, long nowMs) {
        // Null and surrounding spaces are normalized the same way as in take(), so the names
        // compare equal.
        pendingName = levelName == null ? "" : levelName.trim();
        pending = d;
        pendingAt = nowMs;
    }

    /** Consome apenas uma escolha fresca e pertencente ao mundo pedido; uma escolha
     *  obsoleta é descartada. */
    public static synchronized PenumbraDifficulty take(String levelName, long nowMs) {
        PenumbraDifficulty d = pending;
        if (d == null) return null;
        // A negative elapsed time, from a clock that went backwards, counts as stale.
        boolean fresh = nowMs - pendingAt >= 0L && nowMs - pendingAt <= TTL_MS;
        boolean same = pendingName.equals(levelName == null ? "" : levelName.trim());
        // Clears on stale or consumed. A fresh choice for a different name is kept for that world.
        if (!fresh || same) clear();
        return fresh && same ? d : null;
    }

    /** Remove a escolha pendente. */
    public static synchronized void clear() {
        pending = null;
        pendingName = null;
        pendingAt = 0L;
    }

    /** Origem efetiva da dificuldade. */
    public enum Source { SAVED, CREATED, DEFAULT }

    /** Dificuldade efetiva e a sua origem. */
    public record Resolved(PenumbraDifficulty difficulty, Source source) {}

    /** Precedência: a guardada no mundo, depois a escolhida na criação, depois a
     *  configurada (NORMAL se nenhuma). */
    public static Resolved resolve(
            PenumbraDifficulty saved, PenumbraDifficulty chosen, PenumbraDifficulty configured) {
        // An explicit saved or chosen difficulty always wins over the configured one.
        if (saved != null) return new Resolved(saved, Source.SAVED);
        if (chosen != null) return new Resolved(chosen, Source.CREATED);
        return new Resolved(configured == null ? PenumbraDifficulty.NORMAL : configured,
                Source.DEFAULT);
    }
}
