package com.obnonex.lore;

import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.structure.FortressSites;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2680;

/**
 * Camada de mundo dos vestígios: estados dos blocos que cada cena de memória impõe conforme os
 * estágios. Idempotente: só escreve o que difere do mundo.
 */
public final class MemoryRooms {
    /** flags de set: 2 = sincroniza cliente, sem atualizar vizinhos. */
    public static final int FLAGS = 2;

    private MemoryRooms() {}

    /** Dados da sala de uma cena: marcador + eixos (do site, ou deduzidos da posição do jogador). */
    public static MemoryProps.Frame frame(int scene, net.minecraft.class_2338 marker, FortressSites.Site site,
                                          net.minecraft.class_243 player) {
        // Axes recorded on the site win when the site exists and they are not negative. Otherwise
        // they are deduced from the player's offset to the marker's block centre (+0.5 on x and
        // z), so player is read only on that branch.
        int axes = (site != null && site.axes() >= 0) ? site.axes()
                : MemoryProps.fallbackAxes(scene, player.field_1352 - (marker.method_10263() + 0.5),
                                                  player.field_1350 - (marker.method_10260() + 0.5));
        // The frame is always anchored on the marker block itself; only the axes differ between
        // the two branches.
        return MemoryProps.Frame.of(marker.method_10263(), marker.method_10264(), marker.method_10260(),
                MemoryProps.marker(scene), axes);
    }

    /** Célula do plano → posição absoluta. */
    public static net.minecraft.class_2338 pos(MemoryProps.Frame frame, int[] cell) {
        int[] w = frame.cell(cell);
        return new net.minecraft.class_2338(w[0], w[1], w[2]);
    }

    /** Eixo do plano → direção de mundo. */
    static net.minecraft.class_2350 dir(MemoryProps.Frame frame, int planAxis) {
        // Plan directions 0, 1 and 2 map to fixed world directions; every other value takes the
        // default branch.
        return switch (frame.dir(planAxis)) {
            case 0 -> net.minecraft.class_2350.field_11034;
            case 1 -> net.minecraft.class_2350.field_11035;
            case 2 -> net.minecraft.class_2350.field_11039;
            default -> net.minecraft.class_2350.field_11043;
        };
    }

    /** Todas as células que esta cena conta. */
    public static java.util.List<net.minecraft.class_2338> cells(MemoryProps.Frame frame, int scene) {
        java.util.List<net.minecraft.class_2338> out = new java.util.ArrayList<>();
        // Scene 2 always counts four cells, the lever included, even when states() writes no entry
        // for it. Scene 3 counts every tally cell, and any other scene counts one brick.
        switch (scene) {
            case 2 -> {
                for (int[] c : new int[][] {MemoryProps.PULLER, MemoryProps.ANVIL_UP,
                        MemoryProps.ANVIL_DOWN, MemoryProps.LEVER}) out.add(pos(frame, c));
            }
            case 3 -> {
                for (int[] c : MemoryProps.TALLY) out.add(pos(frame, c));
            }
            default -> out.add(pos(frame, MemoryProps.BRICK));
        }
        return out;
    }

    /** Estados que um momento impõe — a tabela inteira da família, num lugar só. */
    public static Map<net.minecraft.class_2338, class_2680> states(class_1937 world, MemoryProps.Frame frame, int scene,
                                             MemoryProps.Stages stages) {
        // Insertion order is kept, so apply() writes cells in the order they are put here.
        Map<net.minecraft.class_2338, class_2680> out = new LinkedHashMap<>();
        switch (scene) {
            case 2 -> {
                out.put(pos(frame, MemoryProps.PULLER), MemoryPropBlocks.PULLER.method_9564()
                        .method_11657(MemoryPropBlocks.Puller.STATE, stages.puller()));
                // a alavanca só é ajustada se ainda houver uma no lugar
                net.minecraft.class_2338 lever = pos(frame, MemoryProps.LEVER);
                // The lever is read from the world. With no lever at that cell there is no entry,
                // so neither apply() nor ensure() ever creates one.
                class_2680 leverState = world.method_8320(lever);
                if (leverState.method_26204() instanceof net.minecraft.class_2401)
                    out.put(lever, leverState.method_11657(net.minecraft.class_2741.field_12484, stages.lever()));

                net.minecraft.class_2338 up = pos(frame, MemoryProps.ANVIL_UP), down = pos(frame, MemoryProps.ANVIL_DOWN);
                net.minecraft.class_2350 side = dir(frame, 0);
                // On the down stage the upper cell is overwritten and the lower anvil gets a
                // facing turned from the side axis. Otherwise the upper anvil faces that axis
                // directly.
                if (stages.anvilDown()) {
                    out.put(up, net.minecraft.class_2246.field_10124.method_9564());
                    out.put(down, net.minecraft.class_2246.field_10414.method_9564()
                            .method_11657(net.minecraft.class_2199.field_9883, side.method_10170()));
                } else {
                    out.put(up, net.minecraft.class_2246.field_10535.method_9564()
                            .method_11657(net.minecraft.class_2199.field_9883, side));
                    // bigorna que ficou embaixo é substituída
                    class_2680 downState = world.method_8320(down);
                    // The lower cell is reset only while it still holds a class_2199 block; any
                    // other block there is left alone.
                    if (downState.method_26204() instanceof net.minecraft.class_2199)
                        out.put(down, net.minecraft.class_2246.field_10543.method_9564());
                }
            }
            case 3 -> {
                net.minecraft.class_2350 face = dir(frame, MemoryProps.TALLY_FACING);
                // Marks and half come from the cell index and the stage, so reordering TALLY
                // changes which cells show marks.
                for (int i = 0; i < MemoryProps.TALLY.length; i++)
                    out.put(pos(frame, MemoryProps.TALLY[i]),
                            MemoryPropBlocks.TALLY.method_9564()
                                    .method_11657(net.minecraft.class_2383.field_11177, face)
                                    .method_11657(MemoryPropBlocks.Tally.MARKS, MemoryProps.tallyOn(i, stages.tally()))
                                    .method_11657(MemoryPropBlocks.Tally.HALF, MemoryProps.tallyHalf(i, stages.tally())));
            }
            default -> // demais cenas: um tijolo entalhado que avança de estágio
                out.put(pos(frame, MemoryProps.BRICK), MemoryPropBlocks.BRICK.method_9564()
                        .method_11657(net.minecraft.class_2383.field_11177, dir(frame, MemoryProps.BRICK_FACING))
                        .method_11657(MemoryPropBlocks.Carved.STAGE, stages.brick()));
        }
        return out;
    }

    /** Escrita de mundo da família. Idempotente: só escreve o que difere. @return quantos blocos trocaram */
    public static int apply(class_1937 world, MemoryProps.Frame frame, int scene, MemoryProps.Stages stages) {
        int n = 0;
        for (Map.Entry<net.minecraft.class_2338, class_2680> e : states(world, frame, scene, stages).entrySet()) {
            // Cells that already match are skipped, so a repeat call with the same stages writes
            // nothing and returns 0.
            if (world.method_8320(e.getKey()).equals(e.getValue())) continue;
            world.method_8652(e.getKey(), e.getValue(), FLAGS);
            n++;
        }
        return n;
    }

    /** A sala ainda está exatamente no estado inicial da cena? */
    public static boolean untouched(class_1937 world, MemoryProps.Frame frame, int scene) {
        // The lever and lower-anvil entries are conditional, so a room whose lever was removed can
        // still count as untouched.
        for (Map.Entry<net.minecraft.class_2338, class_2680> e : states(world, frame, scene, MemoryProps.initial(scene)).entrySet())
            if (!world.method_8320(e.getKey()).equals(e.getValue())) return false;
        return true;
    }

    /**
     * Repõe os blocos da cena (no último estágio se já vivida, senão no inicial). Só rearma célula
     * vazia ou residual — nunca sobrepõe outro bloco que esteja no lugar.
     */
    public static void ensure(class_1937 world, MemoryProps.Frame frame, int scene, boolean lived) {
        Map<net.minecraft.class_2338, class_2680> want = states(world, frame, scene, lived ? MemoryProps.last(scene) : MemoryProps.initial(scene));
        for (Map.Entry<net.minecraft.class_2338, class_2680> e : want.entrySet()) {
            class_2680 now = world.method_8320(e.getKey());
            class_2248 block = e.getValue().method_26204();
            // Only the three prop blocks are restored; anvil and lever entries from states() are
            // never written here.
            boolean prop = block == MemoryPropBlocks.BRICK || block == MemoryPropBlocks.TALLY
                    || block == MemoryPropBlocks.PULLER;
            // Writes only when the cell lacks the block and is empty or holds one of the two
            // listed blocks. A cell that already has the block keeps its current stage, whatever
            // it is.
            if (prop && !now.method_27852(block)
                    && (now.method_26215() || now.method_27852(net.minecraft.class_2246.field_10266)
                            || now.method_27852(net.minecraft.class_2246.field_23867)))
                world.method_8652(e.getKey(), e.getValue(), FLAGS);
        }
    }

    /** Ponto que o olhar fixa na sala: junto ao artefato da cena. */
    public static net.minecraft.class_243 focus(MemoryProps.Frame frame, int scene) {
        // Brick and tally focus points are shifted -0.55 along the first plan axis; the puller
        // point has no shift.
        double[] p = switch (scene) {
            case 2 -> frame.at(MemoryProps.PULLER, 0, 0.5, 0);
            case 3 -> frame.at(MemoryProps.TALLY[1], -0.55, 0.5, 0);
            default -> frame.at(MemoryProps.BRICK, -0.55, 0.5, 0);
        };
        return new net.minecraft.class_243(p[0], p[1], p[2]);
    }

    /** Cena associada a cada ordem de site. */
    static int sceneOfSite(int siteIndex) {
        return MemoryScenes.sceneAt(siteIndex);
    }
}
