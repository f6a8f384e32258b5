package com.obnonex.lore;

/** Põe Kev de volta no jogador. */
public final class SurviveKev {
    private SurviveKev() {
    }

    /** Empoleira Kev no jogador, se ele ainda não estiver lá. */
    public static boolean perch(net.minecraft.class_3222 p) {
        // Already perched counts as success, and no second perch is tried.
        if (KevClingServer.hasKev(p)) return true;
        return KevClingServer.tryPerch(
            p, KevClingServer.victim(p), KevClingServer.tuning(), true);
    }
}
