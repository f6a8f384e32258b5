package com.obnonex.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.core.MenuGlitchDirector;
import com.obnonex.core.MenuLook;
import com.obnonex.core.VhsScreens;

import java.util.Random;

import net.minecraft.class_332;

/**
 * Loading-screen overlay: noise, the Penumbra logo and a VHS-style tape bar
 * that follows the load progress. Any RuntimeException is handed to
 * {@code MenuFx.fail}, after which the effect stays off.
 */
public final class SplashFx {

    private static final Random RND = new Random();
    private static final MenuGlitchDirector DIRECTOR = new MenuGlitchDirector(RND);
    private static final VhsScreens.TapeTracker TRACK = new VhsScreens.TapeTracker();

    /** The splash instance last seen; a new one restarts the tape clock and the director. */
    private static Object overlay;
    private static double started;
    private static boolean active;

    private SplashFx() {
    }

    /** Refreshes the settings, loads the textures once and restarts the
     * effect when a new splash instance shows up. */
    public static void beginFrame(Object splash) {
        active = false;
        if (MenuFx.failed()) return;
        try {
            MenuFx.refreshSettings();
            active = VhsOsd.ready();
            if (active && splash != overlay) {
                overlay = splash;
                started = MenuFx.now();
                DIRECTOR.open(started, MenuFx.mode(), MenuFx.flashes());
                TRACK.update(started, 0f);
            }
        } catch (RuntimeException e) {
            MenuFx.fail(e);
            active = false;
        }
    }

    public static boolean active() {
        return active;
    }

    /** Draws the noise, the logo and the tape bar; the render state is reset afterwards. */
    public static void draw(class_332 ctx, float alpha, float barOpacity, float progress) {
        if (!active || alpha <= 0.004f) return;
        try {
            double t = MenuFx.now();
            DIRECTOR.update(t);
            TRACK.update(t, progress);
            MenuLook.Mode mode = MenuFx.mode();
            boolean full = mode == MenuLook.Mode.FULL;
            boolean off = mode == MenuLook.Mode.OFF;
            float loss = DIRECTOR.loss(t);
            int w = ctx.method_51421();
            int h = ctx.method_51443();
            RenderSystem.disableDepthTest();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // background noise unless the menu look is OFF
            if (!off) MenuFx.drawNoise(ctx, 0, 0, w, h, (full ? 0.07f : 0.035f) * alpha, 2);

            // the 160x32 logo at an integer scale, at most 62% of the width and
            // 22% of the height, centered a little above the middle
            int s = Math.max(1, Math.min((int) (w * 0.62 / 160.0),
                    (int) (h * 0.22 / 32.0)));
            int lw = 160 * s;
            int lx = w / 2 - lw / 2;
            int ly = (int) (h * 0.40) - 32 * s / 2;
            MenuFx.drawLogo(ctx, VhsOsd.LOGO, lx, ly, s, t, alpha, loss);

            float barAlpha = alpha * barOpacity;
            if (barAlpha > 0.004f) {
                // tape bar near the bottom, as wide as the logo, with labels above it
                int os = s >= 3 ? 2 : 1;
                int by = (int) (h * 0.8325);
                int x0 = lx;
                int x1 = lx + lw;
                int bh = 4 + 3 * os;
                double tape = t - started;
                // tracking text only while tracking, otherwise "PLAY >"
                boolean tracking = !off && TRACK.tracking(t, loss > 0f, progress);
                String left = tracking ? VhsScreens.tracking(tape) : "PLAY >";
                int col = MenuFx.argb(0xD9DED2, barAlpha);
                VhsOsd.draw(ctx, left, x0, by - bh / 2 - 4 - VhsScreens.OSD_CELL_H * os, os,
                        tracking ? MenuFx.argb(0xE8D27A, barAlpha) : col);
                String tc = VhsScreens.timecode(tape);
                VhsOsd.draw(ctx, tc, x1 - VhsOsd.width(tc, os),
                        by - bh / 2 - 4 - VhsScreens.OSD_CELL_H * os, os, col);
                int top = by - bh / 2;
                int bot = top + bh;
                // bar outline
                ctx.method_25294(x0, top, x1, top + 1, MenuFx.argb(0xB8BCB0, barAlpha));
                ctx.method_25294(x0, bot - 1, x1, bot, MenuFx.argb(0xB8BCB0, barAlpha));
                ctx.method_25294(x0, top, x0 + 1, bot, MenuFx.argb(0xB8BCB0, barAlpha));
                ctx.method_25294(x1 - 1, top, x1, bot, MenuFx.argb(0xB8BCB0, barAlpha));
                // lit cells follow the load progress
                int cell = 2 + os;
                int gap = 1;
                int inner = x1 - x0 - 4;
                int cells = Math.max(1, (inner + gap) / (cell + gap));
                int lit = VhsScreens.litCells(progress, cells);
                for (int i = 0; i < lit; i++) {
                    // full look: the last lit cell flickers
                    float ca = barAlpha * (full && i == lit - 1 && RND.nextInt(3) == 0
                            ? 0.45f : 1f);
                    int cx = x0 + 2 + i * (cell + gap);
                    ctx.method_25294(cx, top + 2, cx + cell, bot - 2,
                            MenuFx.argb(0xE6E8DE, ca));
                }
            }

            // full look: rolling scanlines
            if (full) {
                int off3 = (int) ((t * 9) % 3);
                for (int y = off3; y < h; y += 3) {
                    ctx.method_25294(0, y, w, y + 1, MenuFx.argb(0x000000, 0.08f * alpha));
                }
            }
            // signal loss: random grey lines plus extra noise
            if (loss > 0f) {
                float la = Math.min(full ? 0.35f : 0.18f, loss * 0.5f) * alpha;
                for (int k = 0; k < 5; k++) {
                    int y = RND.nextInt(Math.max(1, h));
                    ctx.method_25294(0, y, w, y + 1 + RND.nextInt(3), MenuFx.argb(0x9A9A9A, la * 0.7f));
                }
                MenuFx.drawNoise(ctx, 0, 0, w, h, la, 2);
            }
        } catch (RuntimeException e) {
            MenuFx.fail(e);
        } finally {
            // reset the render state for the rest of the frame
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
        }
    }
}
