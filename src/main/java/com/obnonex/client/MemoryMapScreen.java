/*
 * Draws a paper-styled map from the tag stored on a map item stack: the house's bounding box,
 * marks for the entrance, KEV and three memory rooms, and a player arrow. Each draw applies an
 * ease-out unfold transform, timed from the screen's creation, around paper(), which does the
 * drawing inside a push/pop pair. Gold, crossed-out rooms come from the lore memories bitmask. The
 * arrow appears only in the Nether within 2000 blocks of the box; otherwise a notice line is drawn
 * instead.
 */
package com.obnonex.client;

import com.obnonex.core.lore.MemoryMap;
import com.obnonex.lore.MemoryMapItem;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The memory map: the house outline with the entrance, KEV and the room of each memory,
 * and, when the player is in the Nether within 2000 blocks of the house, an arrow for the player.
 * <p>
 * It does not pause the game.
 */
final class MemoryMapScreen extends class_437 {
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int PAPER = 0xFFD9C79E;       // old paper
    private static final int PAPER_DARK = 0xFFB59B6B;  // the paper's border
    private static final int INK = 0xFF3A2A1C;         // ink
    private static final int RED = 0xFFA81C1C;         // room not yet lived
    private static final int GOLD = 0xFFE0B040;        // lived memory
    private static final int YOU = 0xFF1F4F8F;         // the player

    /**
     * Read once from the stack at construction; when null, paper() shows the empty message instead
     * of the map.
     */
    private final net.minecraft.class_2487 data;
    /**
     * Millisecond start time of the unfold animation.
     */
    private final long openedAt = net.minecraft.class_156.method_658();

    /** Duration of the unfold animation, in milliseconds. */
    private static final float UNFOLD_MS = 260f;

    MemoryMapScreen(class_1799 stack) {
        super(class_2561.method_43471("penumbra.map.memories.title"));
        this.data = MemoryMapItem.data(stack);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        // The paper is at most 300×220 and shrinks to keep 20 pixels clear on each side of small
        // windows.
        int pw = Math.min(300, field_22789 - 40);
        int ph = Math.min(220, field_22790 - 40);
        int left = (field_22789 - pw) / 2;
        int top = (field_22790 - ph) / 2;

        // Linear progress over 260 ms, then cubic ease-out: at 130 ms k = 1 − 0.5³ = 0.875.
        float k = Math.min(1f, (class_156.method_658() - openedAt) / UNFOLD_MS);
        k = 1f - (1f - k) * (1f - k) * (1f - k);
        ctx.method_51448().method_22903();
        // Scales about the screen centre from 0.9×0.86 up to 1×1, with a 10-pixel drop that
        // shrinks to 0 as k reaches 1.
        ctx.method_51448().method_46416(field_22789 / 2f, field_22790 / 2f + 10f * (1f - k), 0);
        ctx.method_51448().method_22905(0.9f + 0.1f * k, 0.86f + 0.14f * k, 1f);
        ctx.method_51448().method_46416(-field_22789 / 2f, -field_22790 / 2f, 0);
        // The finally block pops the matrix even if drawing throws, so the transform cannot leak
        // into later drawing.
        try {
            paper(ctx, left, top, pw, ph, delta);
        } finally {
            ctx.method_51448().method_22909();
        }
    }

    private void paper(class_332 ctx, int left, int top, int pw, int ph, float delta) {
        // border + paper
        ctx.method_25294(left - 4, top - 4, left + pw + 4, top + ph + 4, PAPER_DARK);
        ctx.method_25294(left, top, left + pw, top + ph, PAPER);
        // Nine faint stains placed by fixed arithmetic, so they stay in the same place every
        // frame.
        for (int i = 0; i < 9; i++) {
            int sx = left + (int) ((i * 97L) % pw);
            int sy = top + (int) ((i * 53L) % ph);
            ctx.method_25294(sx, sy, sx + 6 + i % 4, sy + 4 + i % 3, 0x22603010);
        }

        ctx.method_27534(field_22793, field_22785, field_22789 / 2, top - 16, 0xFFE8DCC0);

        if (data == null) {
            ctx.method_27534(field_22793, class_2561.method_43471("penumbra.map.memories.empty"),
                    field_22789 / 2, top + ph / 2, INK);
            return;
        }

        // Block corners of the house; only x (index 0) and z (index 2) are read, so each array
        // needs at least three entries.
        int[] min = data.method_10561("min");
        int[] max = data.method_10561("max");
        int pad = 14;
        // Fits the x/z box into the padded paper, keeping 10 extra pixels at the bottom for the
        // status line.
        MemoryMap.View view = MemoryMap.fit(min[0], min[2], max[0], max[2],
                left + pad, top + pad, pw - 2 * pad, ph - 2 * pad - 10);

        double[] topLeft = view.toScreen(min[0], min[2]);
        // max + 1 makes the outline cover the far edge of the last block.
        double[] bottomRight = view.toScreen(max[0] + 1, max[2] + 1);
        box(ctx, (int) topLeft[0], (int) topLeft[1], (int) bottomRight[0], (int) bottomRight[1], INK);
        box(ctx, (int) topLeft[0] + 2, (int) topLeft[1] + 2, (int) bottomRight[0] - 2, (int) bottomRight[1] - 2,
                0x803A2A1C);

        int[] in = data.method_10561("entrada");
        int[] kev = data.method_10561("kev");
        // Rooms are packed as x,y,z triples, so room i uses entries 3i and 3i+2.
        int[] mem = data.method_10561("memorias");
        mark(ctx, view, in[0], in[2], INK, "penumbra.map.memories.in", false);
        mark(ctx, view, kev[0], kev[2], 0xFF5E7FA0, "penumbra.map.memories.kev", false);
        int lived = PenumbraClient.lore().memories();
        for (int i = 0; i < 3; i++) {
            // Bit i marks room i as lived: a mask of 5 (binary 101) makes rooms 0 and 2 gold and
            // crossed out.
            boolean seen = (lived & (1 << i)) != 0;
            mark(ctx, view, mem[i * 3], mem[i * 3 + 2], seen ? GOLD : RED,
                    "penumbra.map.memories.room." + i, seen);
        }

        // The player's arrow: only in the Nether and within 2000 blocks of the house.
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        boolean nether = mc.field_1687.method_27983() == net.minecraft.class_1937.field_25180;
        // The position is interpolated by the partial tick, so the arrow moves smoothly between
        // ticks.
        class_243 pos = mc.field_1724.method_30950(delta);
        double px = pos.field_1352;
        double pz = pos.field_1350;
        double far = MemoryMap.distanceToBox(px, pz, min[0], min[2], max[0], max[2]);
        if (!nether || far > 2000.0) {
            ctx.method_27534(field_22793, class_2561.method_43471("penumbra.map.memories.other"),
                    field_22789 / 2, top + ph - 14, INK);
            return;
        }
        double[] arrow = view.arrow(px, pz);
        arrow(ctx, (int) arrow[0], (int) arrow[1], mc.field_1724.method_5705(delta));
        // Above 0.5 the distance label replaces the "you" label beside the arrow.
        if (arrow[2] > 0.5) {
            ctx.method_27534(field_22793,
                    class_2561.method_43469("penumbra.map.memories.far", String.valueOf((int) far)),
                    field_22789 / 2, top + ph - 14, 0xFFF0E6D0);
        } else {
            ctx.method_51439(field_22793, class_2561.method_43471("penumbra.map.memories.you"),
                    (int) arrow[0] + 6, (int) arrow[1] - 4, YOU, false);
        }
    }

    private static void box(class_332 ctx, int x0, int y0, int x1, int y1, int c) {
        // Four 1-pixel strips, with the right and bottom ones drawn just inside x1 and y1.
        ctx.method_25294(x0, y0, x1, y0 + 1, c);
        ctx.method_25294(x0, y1 - 1, x1, y1, c);
        ctx.method_25294(x0, y0, x0 + 1, y1, c);
        ctx.method_25294(x1 - 1, y0, x1, y1, c);
    }

    private void mark(class_332 ctx, MemoryMap.View view, int x, int z, int color, String label, boolean crossed) {
        // The +0.5 aims at the block's centre.
        double[] s = view.toScreen(x + 0.5, z + 0.5);
        int sx = (int) s[0];
        int sy = (int) s[1];
        // square of the mark's color with a paper-colored center
        ctx.method_25294(sx - 3, sy - 3, sx + 4, sy + 4, color);
        ctx.method_25294(sx - 1, sy - 1, sx + 2, sy + 2, PAPER);
        if (crossed) {
            // X over the room whose memory was already lived.
            for (int k = -4; k <= 4; k++) {
                ctx.method_25294(sx + k, sy + k, sx + k + 1, sy + k + 1, INK);
                ctx.method_25294(sx + k, sy - k, sx + k + 1, sy - k + 1, INK);
            }
        }
        net.minecraft.class_2561 title = class_2561.method_43471(label);
        // Label centred 6 pixels below the mark.
        ctx.method_51439(field_22793, title, sx - field_22793.method_27525(title) / 2, sy + 6,
                color == PAPER ? INK : color, false);
    }

    /** Arrow pointing along the player's yaw. */
    private static void arrow(class_332 ctx, int x, int y, float yaw) {
        // Yaw 0 gives direction (0, +1), drawn pointing down the screen; yaw 90 gives (−1, 0),
        // pointing left.
        double r = Math.toRadians(yaw);
        double dx = -Math.sin(r);
        double dy = Math.cos(r);
        for (int i = -2; i <= 5; i++) {
            int ax = x + (int) Math.round(dx * i);
            int ay = y + (int) Math.round(dy * i);
            // Steps −2 to 2 are 3 pixels wide and steps 3 to 5 are 1 pixel, so the thin end shows
            // the heading.
            int w = i >= 3 ? 0 : 1;
            ctx.method_25294(ax - w, ay - w, ax + w + 1, ay + w + 1, YOU);
        }
        // A 5×5 dot marks the player's own position.
        ctx.method_25294(x - 2, y - 2, x + 3, y + 3, YOU);
    }
}
