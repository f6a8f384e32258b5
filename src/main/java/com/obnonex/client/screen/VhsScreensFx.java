/*
 * Draws VHS-style replacements for the loading screens and the world list, keeping per-screen
 * state in static fields shared by all hooks. A background hook calls track, which restarts the
 * director, line cycle and name glitch whenever a different screen object arrives. It then draws
 * the tape background and marks the screen in vhsFrame, and the end-of-frame hook draws the
 * overlay only for that marked screen. For the world list, worldListBackground raises listActive
 * and clears drawnEntries; the per-entry hooks act only while it is raised; worldListOverlay
 * lowers it and picks the entry whose name is glitched next frame. The drawing paths catch
 * RuntimeException and pass it to MenuFx.fail, after which the failed checks make the hooks fall
 * back to vanilla.
 */
package com.obnonex.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.client.PenumbraClient;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.MenuGlitchDirector;
import com.obnonex.core.MenuLook;
import com.obnonex.core.VhsScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1074;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2806;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3928;
import net.minecraft.class_3953;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_526;

/**
 * VHS slices for the loading screens and the world list: a tape background,
 * OSD counters and timecode, signal losses, CRT rolls and cycling loading lines.
 *
 * <p>The animation and choices live in core ({@link com.obnonex.core.VhsScreens},
 * {@link com.obnonex.core.MenuGlitchDirector}); this class owns the frames.
 */
public final class VhsScreensFx {
    /**
     * One Random feeds the director, the line cycle, the name glitch and this class's own jitter,
     * so they all draw from a single sequence.
     */
    private static final Random RND = new Random();
    private static final MenuGlitchDirector DIRECTOR = new MenuGlitchDirector(RND);
    private static final VhsScreens.LineCycle LINES = new VhsScreens.LineCycle(RND);
    private static final VhsScreens.WorldNameGlitch NAME_GLITCH =
            new VhsScreens.WorldNameGlitch(RND);

    /**
     * current is the screen last seen by track, opened its start time for the timecode and
     * tracking label, and lossesSeen the director's loss count already turned into a CRT pulse.
     */
    private static class_437 current;
    private static double opened;
    private static int lossesSeen;
    /** The screen whose background started this frame; the overlay draws once for it. */
    private static class_437 vhsFrame;
    /**
     * True only between a successful world-list background and its overlay in the same frame; it
     * gates the title, name, icon and hover hooks.
     */
    private static boolean listActive;
    /**
     * Entries passed to worldName this frame, in draw order, so NAME_GLITCH.take can choose one by
     * index.
     */
    private static final List<Object> drawnEntries = new ArrayList<>();
    /**
     * Matched by identity in worldName; swapWord holds the replacement text for it.
     */
    private static Object swapEntry;
    private static String swapWord;

    private VhsScreensFx() {}

    /**
     * Settings are refreshed on every call, so a mode change takes effect on the next frame.
     */
    private static boolean enabled() {
        if (MenuFx.failed()) return false;
        MenuFx.refreshSettings();
        return MenuFx.mode() != MenuLook.Mode.OFF;
    }

    /**
     * Compared by identity, so the same screen object keeps its timing across frames, while a new
     * one restarts the timecode from zero. Syncing lossesSeen means only losses after opening
     * cause pulses, and clearing swapEntry stops a stale entry from an earlier list being matched.
     */
    private static void track(class_437 s, double now) {
        if (s == current) return;
        current = s;
        opened = now;
        DIRECTOR.open(now, MenuFx.mode(), MenuFx.flashes());
        LINES.open(now);
        NAME_GLITCH.open(now, MenuFx.mode());
        lossesSeen = DIRECTOR.losses();
        swapEntry = null;
    }

    public static boolean isLoadingScreen(class_437 s) {
        return s instanceof class_3928
                || s instanceof class_435
                || s instanceof class_412
                || s instanceof class_424;
    }

    /** Background hook for the four loading-screen classes. */
    public static boolean screenBackground(class_437 s, class_332 ctx) {
        // Short-circuits so loadingBackground runs only for the four loading types; false leaves
        // the vanilla background.
        return isLoadingScreen(s) && loadingBackground(s, ctx);
    }

    /** Background hook for the vanilla world list. */
    public static boolean screenDarkening(class_437 s, class_332 ctx) {
        return s instanceof class_526 && worldListBackground(s, ctx);
    }

    /** End-of-frame hook: draws the loading overlay once all widgets are out. */
    public static void screenRendered(class_437 s, class_332 ctx) {
        // For this screen type the overlay is not drawn from this hook and vhsFrame stays set, so
        // a direct loadingOverlay call with that screen can still draw it once.
        if (s instanceof class_3928) {
            return;
        }
        // vhsFrame equals s only when this screen's own background succeeded this frame.
        if (vhsFrame == s) loadingOverlay(s, ctx);
    }

    /** Replaces the loading background each frame. */
    public static boolean loadingBackground(class_437 s, class_332 ctx) {
        if (!enabled()) return false;
        try {
            double t = MenuFx.now();
            track(s, t);
            DIRECTOR.update(t);
            LINES.update(t);
            boolean full = MenuFx.mode() == MenuLook.Mode.FULL;
            int w = s.field_22789;
            int h = s.field_22790;

            // An opaque near-black base goes first so the translucent bands and noise blend over
            // it.
            ctx.method_25294(0, 0, w, h, 0xFF050607);
            // Stacked translucent bands, brightest toward the middle.
            for (int i = 0; i < 16; i++) {
                // Band half-height shrinks as i grows; with h = 480 the step is 12, so i = 0 spans
                // 48..432 and i = 15 spans 228..252. The middle is covered by all 16 layers and
                // the edges by only the first, which makes it brightest toward the centre.
                // Math.max(1, ...) keeps the step nonzero when h is under 40.
                int y0 = h / 2 - (16 - i) * Math.max(1, h / 40);
                int y1 = h / 2 + (16 - i) * Math.max(1, h / 40);
                ctx.method_25294(0, y0, w, y1, MenuFx.argb(0x0C140E, 0.035f));
            }
            ctx.method_51452();
            MenuFx.drawNoise(ctx, 0, 0, w, h, full ? 0.06f : 0.03f, 2);

            // Title card on tape.
            float loss = DIRECTOR.loss(t);
            MenuFx.drawLogo(ctx, MenuFx.LOGO, w / 2 - 80, 12, 1, t, 0.85f, loss);
            ctx.method_51452();

            // Comparing counts rather than a flag pulses exactly once per new loss. Its length is
            // remaining loss times 20, rounded up with a floor of 1; for example, 0.23 remaining
            // gives ceil(4.6) = 5.
            if (DIRECTOR.losses() != lossesSeen) {
                lossesSeen = DIRECTOR.losses();
                CrtEffects.pulse(DIRECTOR.lossStrength(),
                        Math.max(1, (int) Math.ceil(DIRECTOR.lossRemaining(t) * 20)));
            }
            if (DIRECTOR.takeRoll()) PenumbraClient.crt().triggerRoll();
            MenuFx.crtPass(ctx, w, h, false);
            // Set only on the success path, so a background that threw gets no overlay.
            vhsFrame = s;
            return true;
        } catch (RuntimeException e) {
            MenuFx.fail(e);
            return false;
        } finally {
            // Resets the shader colour on every exit, including the early returns and the
            // exception path.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /** Draws the on-tape OSD, the PLAY or tracking label and the cycling line. */
    public static void loadingOverlay(class_437 s, class_332 ctx) {
        // Clearing vhsFrame before drawing limits the overlay to at most once per background.
        if (vhsFrame != s || MenuFx.failed()) return;
        vhsFrame = null;
        try {
            double t = MenuFx.now();
            int w = s.field_22789;
            int h = s.field_22790;
            boolean full = MenuFx.mode() == MenuLook.Mode.FULL;
            float loss = DIRECTOR.loss(t);

            int col = 0xFFD9DED2;
            // During a signal loss the left label shows tracking instead of PLAY.
            String left = loss > 0f ? VhsScreens.tracking(t - opened) : "PLAY >";
            VhsOsd.draw(ctx, left, 8, 8, 1, loss > 0f ? 0xFFE8D27A : col);
            String tc = VhsScreens.timecode(t - opened);
            // Right-aligned: the x position is w minus the 8-pixel margin minus the text width.
            VhsOsd.draw(ctx, tc, w - 8 - VhsOsd.width(tc, 1), 8, 1, col);

            class_327 tr = class_310.method_1551().field_1772;
            float la = LINES.alpha(t);
            // Alpha under 0.02 is skipped as invisible, and a negative line index means no line is
            // showing.
            if (la > 0.02f && LINES.line() >= 0) {
                class_2561 line = class_2561.method_43471("penumbra.loading." + LINES.line());
                // Alpha scales to 0..200 with a floor of 4 and goes into the top byte; la = 0.5
                // gives 100.
                int a = Math.max(4, (int) (200 * la));
                // Full mode now and then jitters the line by a pixel.
                int dx = full && RND.nextInt(30) == 0 ? RND.nextInt(3) - 1 : 0;
                ctx.method_27534(tr, line, w / 2 + dx, h - 30, (a << 24) | 0x9FB3A2);
            }

            // Full mode adds rolling scanlines.
            if (full) {
                // The phase is t*9 mod 3, so the darkened every-third row shifts one row per ninth
                // of a time unit and wraps after three.
                int off = (int) ((t * 9) % 3);
                for (int y = off; y < h; y += 3) {
                    ctx.method_25294(0, y, w, y + 1, 0x12000000);
                }
            }
            if (loss > 0f) {
                // Strength is loss*0.4, capped at 0.28 in full mode and 0.15 otherwise; loss 0.5
                // gives 0.2 or 0.15.
                float a = Math.min(full ? 0.28f : 0.15f, loss * 0.4f);
                for (int k = 0; k < 5; k++) {
                    // Math.max(1, h) keeps the nextInt bound positive when h is 0.
                    int y = RND.nextInt(Math.max(1, h));
                    ctx.method_25294(0, y, w, y + 1 + RND.nextInt(3), MenuFx.argb(0x9A9A9A, a * 0.6f));
                }
                ctx.method_51452();
                MenuFx.drawNoise(ctx, 0, 0, w, h, a, 2);
            } else {
                ctx.method_51452();
            }
        } catch (RuntimeException e) {
            MenuFx.fail(e);
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Draws the chunk progress map as a monitor: a thin border, one flat rect
     * per cell and a sweeping scanline. Returns true when it replaced the
     * vanilla drawing.
     */
    public static boolean drawChunkMap(class_332 ctx, class_3953 p,
                                       int cx, int cy, int px, int margin) {
        if (MenuFx.failed() || MenuFx.mode() == MenuLook.Mode.OFF) return false;
        // The map is restyled only while the current screen is this loading type; anywhere else
        // vanilla draws it.
        if (!(class_310.method_1551().field_1755 instanceof class_3928)) return false;
        try {
            int step = px + margin;
            int n = p.method_17678();
            // Side length without a trailing margin; for n = 5, px = 2 and margin = 1, step is 3,
            // m is 14 and the map is centred with x0 = cx - 7.
            int m = n * step - margin;
            int x0 = cx - m / 2;
            int y0 = cy - m / 2;
            int count = class_2806.method_16558().size();
            ctx.method_51741(() -> {
                // Thin monitor border.
                ctx.method_25294(x0 - 3, y0 - 3, x0 + m + 3, y0 + m + 3, 0xFF020503);
                ctx.method_25294(x0 - 3, y0 - 3, x0 + m + 3, y0 - 2, 0xFF17341F);
                ctx.method_25294(x0 - 3, y0 + m + 2, x0 + m + 3, y0 + m + 3, 0xFF17341F);
                ctx.method_25294(x0 - 3, y0 - 3, x0 - 2, y0 + m + 3, 0xFF17341F);
                ctx.method_25294(x0 + m + 2, y0 - 3, x0 + m + 3, y0 + m + 3, 0xFF17341F);
                for (int r = 0; r < n; r++) {
                    for (int c = 0; c < n; c++) {
                        class_2806 state = p.method_17676(r, c);
                        // r advances along x and c along y; a null cell is passed as -1 to
                        // monitorColor, along with the total status count.
                        int x = x0 + r * step;
                        int y = y0 + c * step;
                        ctx.method_25294(x, y, x + px, y + px,
                                VhsScreens.monitorColor(
                                        state == null ? -1 : state.method_16559(), count));
                    }
                }
                // One faint scanline sweeping the map.
                int sy = y0 + (int) ((class_156.method_658() / 18L) % Math.max(1, m));
                ctx.method_25294(x0, sy, x0 + m, sy + 1, 0x3A8CFFA8);
            });
            return true;
        } catch (RuntimeException e) {
            MenuFx.fail(e);
            return false;
        }
    }

    /** Phosphor green for the progress percent label. */
    public static int percentColor(int vanilla) {
        if (MenuFx.failed() || MenuFx.mode() == MenuLook.Mode.OFF) return vanilla;
        return 0x8CE6A2;
    }

    // --- select world -----------------------------------------------------

    static boolean worldListBackground(class_437 s, class_332 ctx) {
        if (!enabled()) return false;
        try {
            double t = MenuFx.now();
            track(s, t);
            DIRECTOR.update(t);
            NAME_GLITCH.update(t);
            // Returns before raising listActive, so the entry hooks stay inert if the dark
            // background was not drawn.
            if (!MenuFx.drawDarkBackground(s, ctx, 0, 0.05f)) return false;
            // Paired with widgetFx(false) in worldListOverlay.
            MenuFx.widgetFx(true);
            listActive = true;
            // Cleared each frame so the indices match this frame's draw order.
            drawnEntries.clear();
            return true;
        } catch (RuntimeException e) {
            MenuFx.fail(e);
            return false;
        }
    }

    public static void worldListOverlay(class_437 s, class_332 ctx) {
        if (!listActive) return;
        // The flag and widgetFx are reset before the failed check, so the pairing is undone even
        // after a failure.
        listActive = false;
        MenuFx.widgetFx(false);
        if (MenuFx.failed()) return;
        try {
            double t = MenuFx.now();
            int w = s.field_22789;
            int h = s.field_22790;
            boolean full = MenuFx.mode() == MenuLook.Mode.FULL;
            VhsOsd.draw(ctx, "STOP #", 8, 8, 1, 0xC0D9DED2);
            if (full) {
                int off = (int) ((t * 9) % 3);
                for (int y = off; y < h; y += 3) {
                    ctx.method_25294(0, y, w, y + 1, 0x0C000000);
                }
            }
            float loss = DIRECTOR.loss(t);
            if (loss > 0f) {
                float a = Math.min(full ? 0.22f : 0.12f, loss * 0.35f);
                ctx.method_51452();
                MenuFx.drawNoise(ctx, 0, 0, w, h, a, 2);
            } else {
                ctx.method_51452();
            }
            // Pick which of this frame's entries shows a glitched name next frame.
            swapEntry = null;
            int i = NAME_GLITCH.take(drawnEntries.size());
            if (i >= 0) {
                swapEntry = drawnEntries.get(i);
                swapWord = class_1074.method_4662("penumbra.worldlist.glitch." + NAME_GLITCH.word());
            }
        } catch (RuntimeException e) {
            MenuFx.fail(e);
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /** The catalog replaces the vanilla header. */
    public static class_2561 worldListTitle(class_2561 vanilla) {
        // Replaced only while listActive, that is, between the background and the overlay.
        return listActive ? class_2561.method_43471("penumbra.worldlist.title") : vanilla;
    }

    /** Remembers the drawn entries and swaps in the glitched name for the chosen one. */
    public static String worldName(Object entry, String name) {
        if (!listActive) return name;
        // Every call while active is recorded, so an entry asked for twice appears twice.
        drawnEntries.add(entry);
        // Matched by identity; the null check keeps the real name if no word was resolved.
        return entry == swapEntry && swapWord != null ? swapWord : name;
    }

    /** A flat tape-slot drawn over the world icon. */
    public static void worldIcon(class_332 ctx, int x, int y, boolean hovered) {
        if (!listActive) return;
        try {
            // Two translucent layers, then every other row darkened across the 32x32 slot;
            // hovering lowers both alphas so the icon shows through.
            ctx.method_25294(x, y, x + 32, y + 32, MenuFx.argb(0x5E6166, hovered ? 0.22f : 0.42f));
            ctx.method_25294(x, y, x + 32, y + 32, MenuFx.argb(0x050608, hovered ? 0.05f : 0.18f));
            for (int yy = y; yy < y + 32; yy += 2) {
                ctx.method_25294(x, yy, x + 32, yy + 1, 0x2A000000);
            }
            ctx.method_51452();
        } catch (RuntimeException e) {
            MenuFx.fail(e);
        }
    }

    /** Static wash plus the odd dropout on hover. */
    public static void worldEntryHover(class_332 ctx, int x, int y, int w, int h,
                                       boolean hovered) {
        if (!listActive || !hovered) return;
        try {
            boolean full = MenuFx.mode() == MenuLook.Mode.FULL;
            MenuFx.drawNoise(ctx, x - 2, y - 2, x + w - 2, y + h + 2, full ? 0.10f : 0.05f, 1);
            // In full mode, a 1-in-4 chance per frame of a light line at a random row within the
            // entry.
            if (full && RND.nextInt(4) == 0) {
                int ly = y + RND.nextInt(Math.max(1, h));
                ctx.method_25294(x - 2, ly, x + w - 2, ly + 1, 0x38D8D8D8);
            }
        } catch (RuntimeException e) {
            MenuFx.fail(e);
        } finally {
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }
}
