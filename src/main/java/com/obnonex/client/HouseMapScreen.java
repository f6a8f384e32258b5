/*
 * Draws an enlarged view of a 64-pixel square map texture inside a parchment-coloured frame, with
 * a title above and a tip line below. The image scale comes from the smaller screen side. An
 * ease-out animation timed from openedAt grows and slides the whole group into place over the
 * first 260 ms. When hasPage is false, a translucent red square pulses over the image pixel at
 * (X_U, X_V).
 */
package com.obnonex.client;

import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Big preview of the cave map GUI image; while the page is missing, a pulsing mark shows the chamber. */
final class HouseMapScreen extends class_437 {

    static final class_2960 DRAWING =
            class_2960.method_60655("penumbra", "textures/gui/mapa_caverna_gui.png");

    /** Position of the marked chamber in the image (center of the mark). */
    static final int X_U = 45;
    static final int X_V = 50;

    private final boolean hasPage;
    /**
     * Timestamp taken at construction; the open animation and the pulse both measure elapsed time
     * from it, and the pulse divides by 1000 to get seconds.
     */
    private final long openedAt = class_156.method_658();

    HouseMapScreen(boolean hasPage) {
        super(class_2561.method_43471("penumbra.house.map.title"));
        this.hasPage = hasPage;
    }

    @Override public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Integer factor clamped to 2..4, leaving 60 pixels of margin: a 240-high screen gives
        // (240-60)/64 = 2, so a 128-pixel image, and 480 high gives 6, which clamps to 4.
        int scale = Math.max(2, Math.min(4, (Math.min(field_22789, field_22790) - 60) / 64));
        int size = 64 * scale;
        int left = (field_22789 - size) / 2;
        // The extra 6 pixels shift the image down to leave room for the title drawn at top - 18.
        int top = (field_22790 - size) / 2 + 6;

        // Open animation: zoomed-out → expands and settles.
        float k = Math.min(1f, (class_156.method_658() - openedAt) / 260f);
        // Cubic ease-out: a linear k of 0.5 becomes 1 - 0.125 = 0.875, so most of the motion
        // happens early.
        k = 1f - (1f - k) * (1f - k) * (1f - k);
        ctx.method_51448().method_22903();
        // Translate to the centre, scale, then translate back, so the scaling happens around the
        // screen centre; the vertical offset starts 8 pixels low and shrinks to 0.
        ctx.method_51448().method_46416(field_22789 / 2f, field_22790 / 2f + 8f * (1f - k), 0f);
        ctx.method_51448().method_22905(0.92f + 0.08f * k, 0.88f + 0.12f * k, 1f);
        ctx.method_51448().method_46416(-field_22789 / 2f, -field_22790 / 2f, 0f);

        // Parchment frame.
        ctx.method_25294(left - 5, top - 5, left + size + 5, top + size + 5, 0xFF8A7650);
        ctx.method_25290(DRAWING, left, top, 0f, 0f, size, size, size, size);

        if (!hasPage) {
            double t = (class_156.method_658() - openedAt) / 1000.0;
            // Alpha swings between 60 and 130, with a period of about 1.96 s (2π/3.2).
            int a = (int) (60 + 70 * (0.5 + 0.5 * Math.sin(t * 3.2)));
            // Centre of the marked image pixel: its scaled top-left corner plus half a scaled
            // pixel, e.g. at scale 3, cx = left + 135 + 1.
            int cx = left + X_U * scale + scale / 2, cy = top + X_V * scale + scale / 2;
            int r = 3 * scale;
            ctx.method_25294(cx - r, cy - r, cx + r, cy + r, (a << 24) | 0xC02020);
        }

        ctx.method_27534(field_22793,
                class_2561.method_43471("penumbra.house.map.title").method_27692(class_124.field_1056),
                field_22789 / 2, top - 18, 0xE8DCC0);
        ctx.method_27534(field_22793,
                class_2561.method_43471("item.penumbra.mapa_caverna_gui.tip").method_27692(class_124.field_1080),
                field_22789 / 2, top + size + 10, 0xB8B0A4);

        // Pops the transform pushed before the frame, so the text is animated along with the
        // image.
        ctx.method_51448().method_22909();
    }
}
