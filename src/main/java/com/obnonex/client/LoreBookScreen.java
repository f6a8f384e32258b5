package com.obnonex.client;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.PenumbraMain;
import com.obnonex.core.lore.BookLayout;
import com.obnonex.core.lore.LoosePages;
import com.obnonex.core.lore.LoreBookData;
import com.obnonex.core.lore.StoryGate;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.class_1074;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_7833;

/**
 * A lore book screen: one sheet at a time, turned with keys, clicks or the mouse wheel.
 * Sheets can be torn, burnt or stained; ink offsets and texture variants derive from a
 * per-page seed, so a page always looks the same.
 */
public final class LoreBookScreen extends class_437 {

    /**
     * seedId and seedPage only feed the per-page seed; label is the page-number text; hint is
     * non-null only for a notebook page that is still missing.
     */
    record Sheet(String seedId, int seedPage, int paper, int paperColor, int inkColor,
            LoreBookData.Page page, String label, String hint) {}
    /** Open zoom duration. */
    static final double OPEN_TIME = 0.35;
    /** Flip animation duration. */
    static final double TURN_TIME = 0.3;

    /**
     * Textures are 360x464 and are drawn into a 180x232 page, at half size.
     */
    private static final int TEX_W = 360, TEX_H = 464; // textures are drawn at 2x
    private final List<Sheet> sheets;
    /** Wrapped lines per sheet, computed once per resize so turning never re-wraps. */
    private final List<List<String>> lines = new ArrayList<>();
    /**
     * Parallel to sheets, like lines; an empty list where a sheet has no hint.
     */
    private final List<List<String>> hints = new ArrayList<>();

    private final Random rnd = new Random();
    private final double opened = StoryClient.now();
    private int index;
    /** Animated turn: when started, and which sheet the turn came from. */
    private int turnFrom = -1;
    /**
     * Far in the past, so tp starts well above 1 and no turn animates until the first turn() call.
     */
    private double turnStart = -100;
    private int x0, y0;
    private float pageScale = 1f;

    LoreBookScreen(String id) {
        this(class_2561.method_43471("item.penumbra.livro_lore." + id),
                sheets(id, load(id)));
    }

    /** One sheet per visible page of the book. */
    private static List<Sheet> sheets(String id, LoreBookData book) {
        List<Sheet> out = new ArrayList<>();
        List<LoreBookData.Page> shown = book.pages(LoreBookData.unlockHidden.test(id));
        for (int i = 0; i < shown.size(); i++) {
            // The seed uses the page's position in the full page list, so a page looks the same
            // whether or not hidden pages are shown.
            out.add(new Sheet(id, book.pages.indexOf(shown.get(i)),
                    book.paper, book.paperColor, book.inkColor, shown.get(i),
                    Integer.toString(i + 1), null));
        }
        return out;
    }

    /** Page 0 is the cover, then one sheet per loose page (missing ones show a hint where to find them). */
    public static LoreBookScreen openNotebook(int bits) {
        var mc = class_310.method_1551();
        List<Sheet> s = new ArrayList<>();
        // the notebook always has 11 loose pages
        String cover = class_1074.method_4662("penumbra.caderno.capa", LoosePages.count(bits), 11);
        s.add(new Sheet("caderno", 0, 1, 0xD8C8A2, 0x2C241C,
                new LoreBookData.Page(cover, null, null, false, false), "", null));
        for (int n = 1; n <= 11; n++) {
            String id = LoosePages.bookId(n);
            if (LoosePages.has(bits, n)) {
                var b = load(id);
                s.add(new Sheet(id, 0, b.paper, b.paperColor, b.inkColor, b.pages.get(0), Integer.toString(n), null));
            } else {
                String hint = class_1074.method_4662("penumbra.caderno.faltando", n) + "\n\n"
                        + class_1074.method_4662(ModeClient.story()
                                ? LoosePages.hintKey(n) : LoosePages.terrorHintKey(n));
                // Flagged missing, so drawPage draws the torn stub and this hint instead of text.
                s.add(new Sheet(id, 0, 1, 0xD8C8A2, 0x2C241C,
                        new LoreBookData.Page("", null, null, false, true), Integer.toString(n), hint));
            }
        }
        var screen = new LoreBookScreen(class_2561.method_43471("item.penumbra.caderno"), s);
        mc.method_1507(screen);
        mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 0.85f));
        return screen;
    }

    public static LoreBookScreen open(String id) {
        var mc = class_310.method_1551();
        var s = new LoreBookScreen(id);
        mc.method_1507(s);
        mc.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 0.85f));
        return s;
    }

    /** The pack's page for this book and the client's mode; blank if missing or broken. */
    static LoreBookData load(String id) {
        var mc = class_310.method_1551();
        String lang = mc.method_1526().method_4669();
        String folder = StoryGate.bookFolder(ModeClient.mode());
        var paths = new ArrayList<String>();
        // mode folder first, then the base folder; each in the client language, en_us, then pt_br
        for (String l : new String[]{lang, "en_us", "pt_br"})
            if (!folder.isEmpty()) paths.add(l + "/" + folder + id);
        for (String l : new String[]{lang, "en_us", "pt_br"})
            paths.add(l + "/" + id);
        for (String l : paths) {
            Optional<class_3298> res = mc.method_1478().method_14486(class_2960.method_60655("penumbra",
                    "books/" + l + ".json"));
            if (res.isEmpty()) continue;
            try (Reader r = res.get().method_43039()) {
                return LoreBookData.parse(JsonParser.parseReader(r).getAsJsonObject());
            } catch (Exception e) {
                PenumbraMain.LOG.warn("Penumbra: livro {} ({}) ileg\u00edvel: {}", id, l, e.getMessage());
            }
        }
        PenumbraMain.LOG.warn("Penumbra: livro {} n\u00e3o encontrado", id);
        return LoreBookData.blank();
    }

    private LoreBookScreen(class_2561 title, List<Sheet> sheets) {
        super(title);
        // An empty list falls back to the sheets of a blank book.
        this.sheets = sheets.isEmpty()
                ? sheets("tom_e_guilberte", LoreBookData.blank())
                : sheets;
    }

    @Override
    protected void method_25426() {
        lines.clear();
        hints.clear();
        for (var sh : sheets) {
            var p = sh.page();
            var w = p.missing() ? List.<String>of() : BookLayout.wrap(p.text(), field_22793::method_1727);
            lines.add(w.size() > 17 ? w.subList(0, 17) : w); // never draw past the page
            hints.add(sh.hint() == null ? List.of() : BookLayout.wrap(sh.hint(), field_22793::method_1727));
        }
        // 232px page at 2x = 464; keep a margin and never blow past 1:1 on big screens
        pageScale = Math.min(1f, (field_22790 - 8f) / 232f);
        x0 = Math.round(field_22789 / 2f - 180 * pageScale / 2);
        y0 = Math.round(field_22790 / 2f - 232 * pageScale / 2);
    }

    @Override public boolean method_25421() { return true; }

    private void turn(int d) {
        // Clamped to the sheet range; at either end ni equals index and nothing plays.
        int ni = Math.max(0, Math.min(sheets.size() - 1, index + d));
        if (ni == index) return;
        double now = StoryClient.now();
        // a page never jumps: mid-turn it resumes from where it is
        double tp = (now - turnStart) / TURN_TIME;
        if (tp < 1 && turnFrom >= 0) {
            int shownNow = tp < 0.5 ? turnFrom : index;
            // invert: find where in the current turn we are from the phase of the fold
            double width = Math.abs(Math.cos(tp * Math.PI));
            double back = Math.acos(Math.min(1, width)) / Math.PI;
            if (shownNow == ni) { // turning back while folding away \u2192 resume the way in
                turnFrom = index;
                turnStart = now - (1 - back) * TURN_TIME;
            } else { // turning forward while folding away \u2192 continue through the far side
                // Folds away the page on screen now, starting from its current width rather than
                // flat.
                turnFrom = shownNow;
                turnStart = now - back * TURN_TIME;
            }
        } else {
            turnFrom = index;
            turnStart = now;
        }
        index = ni;
        // Pitch varies between 0.9 and 1.1 so repeated turns don't sound identical.
        if (field_22787 != null) field_22787.method_1483().method_4873(class_1109
                .method_4758(class_3417.field_17481, 0.9f + rnd.nextFloat() * 0.2f));
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // left arrow, A, page up
        if (keyCode == 263 || keyCode == 65
                || keyCode == 266) { turn(-1); return true; }
        // right arrow, D, page down, space
        if (keyCode == 262 || keyCode == 68
                || keyCode == 267 || keyCode == 32) {
            turn(1); return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (button == 0) {
            if (overArrow(mx, my, false)) { turn(-1); return true; }
            if (overArrow(mx, my, true)) { turn(1); return true; }
            // A click on the left half of the page turns back; a click on the right half turns
            // forward.
            if (overPage(mx, my)) { turn(mx > x0 + 180 * pageScale / 2 ? 1 : -1); return true; }
        }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        // Scrolling down turns forward. The scroll is always consumed, even a horizontal one.
        if (v != 0) turn(v < 0 ? 1 : -1);
        return true;
    }

    private boolean overPage(double mx, double my) {
        return mx >= x0 && mx < x0 + 180 * pageScale && my >= y0 && my < y0 + 232 * pageScale;
    }

    private int arrowX(boolean next) {
        // The next arrow sits 8px right of the page. The previous one starts 20px left of it, so
        // its 12px box ends 8px before the page.
        return next ? Math.round(x0 + 180 * pageScale) + 8 : x0 - 20;
    }

    private boolean overArrow(double mx, double my, boolean next) {
        int ax = arrowX(next), ay = field_22790 / 2 - 10;
        return mx >= ax && mx < ax + 12 && my >= ay && my < ay + 20;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25420(ctx, mouseX, mouseY, delta);
        ctx.method_25294(0, 0, field_22789, field_22790, 0xB80A090B); // darken, keep the world dimly visible
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        double now = StoryClient.now();
        var b = pageScale; // page scale
        // open: a quick magnify from a little below, a rock settling into place
        float open = ease((float) Math.min(1, (now - opened) / OPEN_TIME));
        // page turn: 0..1 progress; the page folds to the seam at the turn's midpoint
        float tp = (float) ((now - turnStart) / TURN_TIME);
        int shown = index;
        float flip = 1f; // horizontal squash: 1 = flat, 0 = edge-on
        // First half: the old page narrows from 1 to 0. Second half: the destination page widens
        // from 0 back to 1. At tp 0.25, flip is about 0.707.
        if (tp < 1f && turnFrom >= 0) {
            if (tp < 0.5f) { shown = turnFrom; flip = (float) Math.cos(tp * Math.PI); }
            else { flip = (float) -Math.cos(tp * Math.PI); } // now the destination page
        }

        // The depth test is what hides paper and ink under tear and burn cut-outs. The cut-outs
        // are written at z 100, so layers drawn at lower z fail there, while the tear edge at z
        // 150 still draws.
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(515); // GL_LEQUAL
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        ctx.method_51448().method_22903();
        // Pivots on the page centre. While opening, the page starts 16px low and tilted 2.5
        // degrees, and settles as open reaches 1.
        ctx.method_51448().method_46416(x0 + 180 * b / 2, y0 + 232 * b / 2 + (1 - open) * 16, 0);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees((1 - open) * -2.5f));
        ctx.method_51448().method_46416(-180 * b / 2, -232 * b / 2, 0);
        // Floored at 0.02 so the edge-on page never gets a zero horizontal scale.
        ctx.method_51448().method_22905(b * Math.max(0.02f, flip), b, 1);
        // Light drops to 0.72 when the page is edge-on.
        drawPage(ctx, shown, 0.72f + 0.28f * flip, now);
        ctx.method_51448().method_22909();

        RenderSystem.setShaderColor(1, 1, 1, 1);
        // Clears the page's depth so the cut-out depth can't hide the arrows.
        RenderSystem.clear(256, class_310.field_1703); // GL_DEPTH_BUFFER_BIT
        drawArrow(ctx, false, index > 0, mouseX, mouseY, open);
        drawArrow(ctx, true, index < sheets.size() - 1, mouseX, mouseY, open);
    }

    /**
     * Draws one sheet flat: paper, torn/burnt masks, the ink lines, the page number, stains
     * and embers. Ink offsets and texture variants derive from the page's seed.
     */
    private void drawPage(class_332 ctx, int i, float light, double now) {
        Sheet sh = sheets.get(i);
        var p = sh.page();
        long seed = LoreBookData.seed(sh.seedId(), sh.seedPage());
        // page color multiplies the paper texture
        float pr = ((sh.paperColor() >> 16) & 0xFF) / 255f * light;
        float pg = ((sh.paperColor() >> 8) & 0xFF) / 255f * light;
        float pb = (sh.paperColor() & 0xFF) / 255f * light;
        if (p.missing()) {
            // torn stub of a missing page, with the hint on it
            ctx.method_51422(pr, pg, pb, 1);
            tex(ctx, "stub", 0);
            tex(ctx, "stub_edge", 10);
            ctx.method_51422(1, 1, 1, 1);
            List<String> hs = hints.get(i);
            // Centres the hint block on y 116, half the page height; four lines start at y 96.
            int hy = 116 - hs.size() * 10 / 2;
            for (int l = 0; l < hs.size(); l++) {
                ctx.method_51433(this.field_22793, hs.get(l), 40, hy + l * 10,
                        argb((l == 0 ? 0.75f : 0.6f) * light, 0xC9BFA9), false);
            }
            return;
        }
        String tear = p.tear() == null ? null
                : "tear_" + p.tear().id() + "_" + BookLayout.tearVariant(seed);
        // write the torn/burnt cut-outs into depth only, so paper and ink behind them are hidden
        if (tear != null || p.burnt()) {
            // Colour writes are off, so the masks land in the depth buffer only.
            RenderSystem.colorMask(false, false, false, false);
            RenderSystem.depthMask(true);
            if (tear != null) tex(ctx, tear, 100);
            if (p.burnt()) tex(ctx, "burn_cut", 100);
            RenderSystem.colorMask(true, true, true, true);
        }
        ctx.method_51422(pr, pg, pb, 1);
        tex(ctx, "paper_" + sh.paper(), 0);
        ctx.method_51422(1, 1, 1, 1);
        int ink = sh.inkColor();
        List<String> ls = lines.get(i);
        for (int l = 0; l < ls.size(); l++) {
            String line = ls.get(l);
            // An empty line still keeps its slot, since y comes from l.
            if (line.isEmpty()) continue;
            var k = BookLayout.lineInk(seed, l);
            int x = 22 + k.dx(), y = 22 + l * 10 + k.dy();
            ctx.method_51433(this.field_22793, line, x + 1, y + 1,             // faint offset shadow
                    argb(k.alpha() * 0.18f * light, ink), false);
            ctx.method_51433(this.field_22793, line, x, y, argb(k.alpha() * light, ink), false);
        }
        // page number centered on the 180px-wide page
        String num = sh.label();
        ctx.method_51433(this.field_22793, num, 90 - this.field_22793.method_1727(num) / 2, 208,
                argb(0.55f * light, ink), false);
        // stain overlay
        if (p.stain() != null) {
            tex(ctx, "stain_" + p.stain().id() + "_" + BookLayout.stainVariant(seed), 0);
        }
        // burnt: charred edges with embers flickering on a sine plus a little noise
        if (p.burnt()) {
            // Ember brightness runs from 0.2 to 0.78. seed % 7 only shifts the phase per page, and
            // can be negative.
            float ember = 0.45f + 0.25f * (float) Math.sin(now * 2.7 + seed % 7)
                    + 0.08f * rnd.nextFloat();
            if (tear != null) {
                tex(ctx, tear + "_char", 50);
                ctx.method_51422(1, 1, 1, ember);
                tex(ctx, tear + "_ember", 50);
                ctx.method_51422(1, 1, 1, 1);
            }
            tex(ctx, "burn_char", 50);
            ctx.method_51422(1, 1, 1, ember);
            tex(ctx, "burn_ember", 50);
            ctx.method_51422(1, 1, 1, 1);
        } else if (tear != null) {
            // torn edge tinted like the paper
            ctx.method_51422(pr, pg, pb, 1);
            tex(ctx, tear + "_edge", 150);
            ctx.method_51422(1, 1, 1, 1);
        }
    }

    /**
     * Draws a full-page 360x464 texture at half size, lifted to depth z.
     */
    private static void tex(class_332 ctx, String name, int z) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, z);
        RenderSystem.enableBlend();
        ctx.method_25293(class_2960.method_60655("penumbra", "textures/gui/book/" + name + ".png"),
                0, 0, 180, 232, 0f, 0f, TEX_W, TEX_H, TEX_W, TEX_H);
        ctx.method_51448().method_22909();
    }

    private void drawArrow(class_332 ctx, boolean next, boolean enabled,
                           int mx, int my, float open) {
        // Arrows stay hidden at either end of the book and until the opening zoom is past 0.6.
        if (!enabled || open < 0.6f) return;
        boolean hover = overArrow(mx, my, next);
        int x = arrowX(next), y = field_22790 / 2 - 10;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(2f, 2f, 1f);
        ctx.method_51433(this.field_22793, next ? ">" : "<", 0, 0,
                hover ? 0xFFE8DCC4 : 0x99B8AE9C, false);
        ctx.method_51448().method_22909();
    }

    private static int argb(float a, int rgb) {
        // The font renderer draws text with alpha below 4 fully opaque, so the floor of 8 keeps
        // faded text faint instead of solid.
        return (Math.max(8, Math.min(255, (int) (a * 255f))) << 24) | rgb;
    }

    /**
     * Cubic ease-out: fast at first, gentle at the end; ease(0.5) = 0.875.
     */
    private static float ease(float t) { return 1 - (1 - t) * (1 - t) * (1 - t); }
}
