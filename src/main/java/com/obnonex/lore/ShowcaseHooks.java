package com.obnonex.lore;

import com.obnonex.lore.structure.HousePiece;

/**
 * As costuras que a exibição precisa do servidor: largar cada máquina no estado que a exibição
 * assume, levantar uma casa real e salvar/restaurar o {@code LoreState}.
 */
public final class ShowcaseHooks {
    private ShowcaseHooks() {
    }

    // ---- ocupação ------------------------------------------------------------------------------------------

    /** Se o jogador já está numa cena ou num eco de casa. */
    public static boolean busy(net.minecraft.class_3222 p) {
        return LoreServer.busy(p) || HouseEchoServer.playing(p);
    }

    // ---- a devolução ---------------------------------------------------------------------------------------

    /**
     * Encerra lembranças, cenas e invulnerabilidade que a exibição possa ter
     * deixado, marcando como vistas as lembranças em curso.
     */
    public static void cleanup(net.minecraft.class_3222 p) {
        HouseMemoryServer.stop(p, true);
        com.obnonex.core.lore.LoreState s = LoreServer.state(p);
        Chapter2Server.Cap2 c2 = Chapter2Server.cap(p);
        // Memory bits are set before chapter 2 is cleared and the chapter 3 memory is stopped, so
        // memories in progress are counted as seen.
        if (c2.memory != null) {
            s.memories |= com.obnonex.core.lore.MemoryScenes.bit(c2.memory.scene.number());
        }
        Chapter3Server.C3 c = Chapter3Server.c3(p);
        if (c.memory != null) {
            s.memories |= com.obnonex.core.lore.DragonLock.bit(c.memory.m.n());
        }
        // The state is re-attached after the bit edits, before anything else reads it.
        p.setAttached(LoreServer.STATE, s);
        Chapter2Server.clearSoft(p, c2);
        if (c.memory != null) {
            Chapter3Server.stopMemory(p, c, true);
        }
        Chapter3Server.forget(p);
        LoreServer.endInvulnerable(p);
        LoreServer.skipScenes(p);
    }

    // ---- o cenário: uma casa de verdade --------------------------------------------------------------------

    /** Levanta a casa real (de Tom ou de Gui) em volta do jogador, na vista escolhida. */
    public static boolean house(net.minecraft.class_3222 p, String kind) {
        HousePiece.Kind k = HousePiece.Kind.of(kind);
        // View 0 is used for TOM and view 3 for every other kind.
        int view = k == HousePiece.Kind.TOM ? 0 : 3;
        // Returns false when nothing was built.
        return com.obnonex.lore.HouseMemoryServer.buildAround(p, k,
            com.obnonex.lore.HouseMemoryServer.VIEW[view]) != null;
    }

    // ---- o momento que não pode reescrever a jornada -------------------------------------------------------

    /** Cópia do {@code LoreState} atual, para restaurar depois. */
    public static com.obnonex.core.lore.LoreState saveLore(net.minecraft.class_3222 p) {
        // Copied so later changes to the live state leave the snapshot as it was.
        return LoreServer.state(p).copy();
    }

    /** Volta o {@code LoreState} salvo pelo {@link #saveLore} e o sincroniza com o cliente. */
    public static void restoreLore(net.minecraft.class_3222 p, com.obnonex.core.lore.LoreState s) {
        if (s == null) return;
        // Copied again so the same snapshot can be restored more than once. A null snapshot does
        // nothing.
        p.setAttached(LoreServer.STATE, s.copy());
        LoreServer.sync(p);
    }
}
