package com.obnonex.client;

import com.obnonex.client.screen.VhsOsd;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The camcorder's on-screen display: a blinking red record dot and a
 * VHS-style {@code REC} in the corner while the camcorder view is up and
 * no screen is open.
 */
public final class CamcorderHud {
    private CamcorderHud() {}

    /** Half-widths of the 7-row record dot. */
    private static final int[] DOT = {1, 2, 3, 3, 3, 2, 1};

    public static void render(class_332 ctx) {
        // Full opacity once the camcorder value reaches a third.
        double k = Math.min(1, SmoothCameraClient.camcorder() * 3);
        if (k <= 0.01 || !PenumbraClient.config().camcorderOsd) return;
        if (class_310.method_1551().field_1755 != null) return;

        int h = ctx.method_51443();
        // Doubles the pixel size on scaled screens at least 300 high.
        int s = h >= 300 ? 2 : 1;
        int m = 9 * s;
        int alpha = (int) Math.round(215 * k) << 24;
        // Milliseconds within the current second, 0 to 999.
        long t = class_156.method_658() % 1000L;

        // The dot shows for 600 ms of every second.
        int cy = m + 3 * s;
        int cx = m + 3 * s;
        if (t < 600) {
            // A dark rim one step below and around each row of the dot.
            int rim = (int) Math.round(110 * k) << 24;
            int red = (int) Math.round(235 * k) << 24 | 0xE3241B;
            for (int r = 0; r < DOT.length; r++) {
                int hw = DOT[r];
                // Rows run from -3 to 3 around cy, so the dot is centred on (cx, cy).
                int y0 = cy + (r - 3) * s;
                // The rim is one scale step wider on each side and one step lower than its row.
                ctx.method_25294(cx - hw * s - s, y0 + s, cx + (hw + 1) * s + s, y0 + 2 * s, rim);
                ctx.method_25294(cx - hw * s, y0, cx + (hw + 1) * s, y0 + s, red);
            }
        }
        // The REC label in the VHS on-screen font.
        VhsOsd.draw(ctx, "REC", m + 10 * s, m, s, alpha | 0xF2EEE6);
    }
}
