/*
 * Lets the player choose a game mode and a difficulty from two rows of buttons, then confirm with
 * a third button that passes both to ModeClient.choose and closes the screen. Each click only
 * updates the mode or difficulty field and calls refresh, which rebuilds every caption so the
 * current choice gets the "› ‹" cursor and its color. select and pick let outside code set the
 * choice, and pick also confirms it. The background draws random specks, scanlines and a moving
 * band. The foreground draws a flickering title, a description under each mode and a difficulty
 * description that switches to a ".terror" variant for non-story modes.
 */
package com.obnonex.client.screen;

import com.obnonex.client.ModeClient;
import com.obnonex.core.GameMode;
import com.obnonex.core.PenumbraDifficulty;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Playable-mode picker and difficulty dial. Plain widgets only — no
 * MenuFx/MenuGlitchDirector, no GIF, no texture.
 */
public final class ModeChoiceScreen extends class_437 {

    /**
     * Two BTN_W columns plus COL_GAP make the mode row 316 pixels wide, and colX centers that row
     * on the screen.
     */
    private static final int BTN_W = 150;
    private static final int COL_GAP = 16;
    private static final int DIFF_W = 76;
    /** highlight color per mode (RGB, no alpha) */
    private static final int[] MODE_COLOR = {0xC9B48A, 0xB0383A};

    /**
     * Unseeded, so the specks, title drops and jitter differ on every frame.
     */
    private final Random rnd = new Random();
    private GameMode mode = GameMode.HISTORIA;
    private PenumbraDifficulty difficulty;
    private final List<class_4185> modeButtons = new ArrayList<>();
    private final List<class_4185> diffButtons = new ArrayList<>();
    private int age;
    private int top;

    public ModeChoiceScreen(PenumbraDifficulty initial) {
        super(class_2561.method_43471("penumbra.mode.screen"));
        // A null initial difficulty falls back to NORMAL.
        this.difficulty = initial != null ? initial : PenumbraDifficulty.NORMAL;
    }

    private int colX(int i) {
        int total = BTN_W * 2 + COL_GAP;
        // With a width of 400, column 0 starts at 200 - 158 = 42 and column 1 at 42 + 166 = 208.
        return this.field_22789 / 2 - total / 2 + i * (BTN_W + COL_GAP);
    }

    @Override
    protected void method_25426() {
        // Centers a block 236 pixels tall, but never higher than y = 6. A height of 300 gives top
        // = 32, and a height of 240 gives 2, which is raised to 6.
        this.top = Math.max(6, (this.field_22790 - 236) / 2);
        // Init can run more than once on the same screen, so the lists are cleared before the new
        // buttons are added.
        this.modeButtons.clear();
        this.diffButtons.clear();

        // one button per mode; clicking selects it
        for (GameMode m : GameMode.values()) {
            class_4185 b = class_4185.method_46430(this.label(m), button -> {
                this.mode = m;
                this.refresh();
            }).method_46434(colX(m.ordinal()), this.top + 56, BTN_W, 20).method_46431();
            // Buttons are added in values() order, so a button's list index equals its mode's
            // ordinal, which refresh relies on.
            this.modeButtons.add(this.method_37063(b));
        }

        // difficulty buttons in a centered row
        int dx = this.field_22789 / 2 - ((DIFF_W * 3) + 8) / 2;
        // Three 76-pixel buttons with two 4-pixel gaps make the row 236 pixels wide. With a width
        // of 400, dx = 200 - 118 = 82.
        for (PenumbraDifficulty d : PenumbraDifficulty.values()) {
            class_4185 b = class_4185.method_46430(this.diffLabel(d), button -> {
                this.difficulty = d;
                this.refresh();
            }).method_46434(dx + d.ordinal() * (DIFF_W + 4), this.top + 152, DIFF_W, 20).method_46431();
            this.diffButtons.add(this.method_37063(b));
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43471("penumbra.mode.enter"), button -> confirm())
                .method_46434(this.field_22789 / 2 - 60, this.top + 206, 120, 20).method_46431());
        this.refresh();
    }

    private class_2561 label(GameMode m) {
        class_2561 body = class_2561.method_43471("penumbra.mode." + m.id());
        // The selected mode gets the cursor and a story-dependent color, and every other mode gets
        // a plain copy in a dim color.
        return m == this.mode
                ? class_2561.method_43470("› ").method_10852(body).method_27693(" ‹")
                        .method_27692(m.story() ? class_124.field_1068 : class_124.field_1061)
                : body.method_27661().method_27692(class_124.field_1063);
    }

    private class_2561 diffLabel(PenumbraDifficulty d) {
        class_2561 body = class_2561.method_43471("penumbra.menu.difficulty." + d.id());
        return d == this.difficulty
                ? class_2561.method_43470("› ").method_10852(body).method_27693(" ‹")
                : body.method_27661().method_27692(class_124.field_1063);
    }

    /** Redraws every caption (cursor + highlight follow the current choice). */
    private void refresh() {
        // Captions are looked up by ordinal, so this needs init to have filled both lists in enum
        // order.
        for (GameMode m : GameMode.values()) this.modeButtons.get(m.ordinal()).method_25355(this.label(m));
        for (PenumbraDifficulty d : PenumbraDifficulty.values()) this.diffButtons.get(d.ordinal()).method_25355(this.diffLabel(d));
    }

    /**
     * Selects a mode and difficulty without confirming; a null argument
     * keeps the current value.
     */
    public void select(GameMode m, PenumbraDifficulty d) {
        if (m != null) this.mode = m;
        if (d != null) this.difficulty = d;
        // Before init runs, the button lists are empty and the ordinal lookups in refresh would
        // throw, so only the fields are set. Init later captions the buttons from those fields.
        if (!this.modeButtons.isEmpty()) this.refresh();
    }

    /** Selects and confirms at once. */
    public void pick(GameMode m, PenumbraDifficulty d) {
        this.select(m, d);
        this.confirm();
    }

    private void confirm() {
        ModeClient.choose(this.mode, this.difficulty);
        this.method_25419();
    }

    @Override
    public void method_25393() {
        this.age++;
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return true;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // near-black base with random specks
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF040305);
        // The number of specks grows with screen area: 480×270 gives 1440 specks per frame.
        int specks = this.field_22789 * this.field_22790 / 90;
        for (int i = 0; i < specks; i++) {
            int x = this.rnd.nextInt(Math.max(1, this.field_22789));
            int y = this.rnd.nextInt(Math.max(1, this.field_22790));
            // Most specks get a grey level between 0x14 and 0x31. About one in twelve can reach up
            // to 0x6D, which gives occasional brighter dots.
            int v = 0x14 + this.rnd.nextInt(this.rnd.nextInt(12) == 0 ? 0x5A : 0x1E);
            ctx.method_25294(x, y, x + 1, y + 1, 0x90000000 | v << 16 | v << 8 | v);
        }
        // scanlines + a moving sync band
        for (int y = 0; y < this.field_22790; y += 3) ctx.method_25294(0, y, this.field_22789, y + 1, 0x30000000);
        double t = this.age + delta;
        // The band travels 0.6 pixels per tick over a span of height + 40 pixels, shifted up by
        // 20. It starts above the screen and leaves below it before wrapping, so at a height of
        // 300 one pass takes about 567 ticks.
        int band = (int) ((t * 0.6) % (this.field_22790 + 40)) - 20;
        ctx.method_25294(0, band, this.field_22789, band + 14, 0x0CFFFFFF);
        ctx.method_25294(0, band + 4, this.field_22789, band + 6, 0x10FFFFFF);
        // darkened top and bottom edges
        ctx.method_25296(0, 0, this.field_22789, this.field_22790 / 4, 0xC0000000, 0x00000000);
        ctx.method_25296(0, this.field_22790 - this.field_22790 / 4, this.field_22789, this.field_22790, 0x00000000, 0xC0000000);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // flickering PENUMBRA title: a slow wave plus rare drops
        double t = this.age + delta;
        // The sine wave keeps the brightness between 0.55 and 0.95. A 1-in-40 drop of 0.5 can push
        // it to about 0.05, and the clamp on the next line then raises the alpha to 30.
        float flick = (float) (0.75 + 0.20 * Math.sin(t * 0.13) + (this.rnd.nextInt(40) == 0 ? -0.5 : 0.0));
        int alphaByte = Math.max(30, Math.min(255, (int) (flick * 255)));
        ctx.method_51448().method_22903();
        // After the translation to the top-center and the 2× scale, text positions are in
        // half-size units, so an x of -tw/2 centers the title.
        ctx.method_51448().method_46416(this.field_22789 / 2f, this.top + 8, 0);
        ctx.method_51448().method_22905(2.0f, 2.0f, 1.0f);
        class_2561 title = class_2561.method_43470("PENUMBRA");
        int tw = this.field_22793.method_27525(title);
        int jitter = this.rnd.nextInt(30) == 0 ? this.rnd.nextInt(3) - 1 : 0; // occasional one-pixel shake
        // The ghost uses a third of the main alpha, so it stays fainter than the main title even
        // at full brightness.
        ctx.method_51439(this.field_22793, title, -tw / 2 + jitter + 1, 0, ((alphaByte / 3) << 24) | 0x7A1010, false); // red ghost offset by one pixel
        ctx.method_51439(this.field_22793, title, -tw / 2 + jitter, 0, (alphaByte << 24) | 0xD8D2C8, false);
        ctx.method_51448().method_22909();

        this.center(ctx, class_2561.method_43471("penumbra.mode.question"), this.top + 36, 0xA8A098);

        // description column under each mode button
        for (GameMode m : GameMode.values()) {
            int x = this.colX(m.ordinal());
            int y = this.top + 80;
            boolean on = m == this.mode;
            int col = on ? MODE_COLOR[m.ordinal()] : 0x5A5650;
            // frame around the selected mode
            if (on) {
                // The frame spans from just above the button to top + 134 and encloses the
                // description lines below it.
                frame(ctx, x - 3, this.top + 53, x + BTN_W + 3, y + 54, 0x90000000 | MODE_COLOR[m.ordinal()]);
            }
            List<class_5481> lines = this.field_22793.method_1728(
                    class_2561.method_43471("penumbra.mode." + m.id() + ".desc"), BTN_W - 4);
            // Descriptions are wrapped to 146 pixels, and only the first five lines are drawn.
            // Further lines are dropped.
            for (int i = 0; i < Math.min(5, lines.size()); i++) {
                ctx.method_51430(this.field_22793, lines.get(i), x + 2, y + i * 10, 0xFF000000 | col, false);
            }
        }

        // difficulty description, story or terror variant
        this.center(ctx, class_2561.method_43471("penumbra.mode.difficulty"), this.top + 140, 0x8A847C);
        // Story modes use the base difficulty key, and every other mode appends ".terror".
        class_2561 dd = class_2561.method_43471("penumbra.mode.difficulty." + this.difficulty.id()
                + (this.mode.story() ? "" : ".terror"));
        // The wrap width is capped at 320 and keeps a 16-pixel margin on each side on narrow
        // screens. Only two lines are drawn, and each is centered on its own width.
        List<class_5481> dl = this.field_22793.method_1728(dd, Math.min(this.field_22789 - 32, 320));
        for (int i = 0; i < Math.min(2, dl.size()); i++) {
            int w = this.field_22793.method_30880(dl.get(i));
            ctx.method_51430(this.field_22793, dl.get(i), this.field_22789 / 2 - w / 2, this.top + 178 + i * 10, 0xFF6E6862, false);
        }
    }

    private void center(class_332 ctx, class_2561 t, int y, int rgb) {
        ctx.method_51439(this.field_22793, t, this.field_22789 / 2 - this.field_22793.method_27525(t) / 2, y, 0xFF000000 | rgb, false);
    }

    /**
     * Draws four 1-pixel edges inside the rectangle from x0,y0 to x1,y1, which leaves the inside
     * unfilled.
     */
    private static void frame(class_332 ctx, int x0, int y0, int x1, int y1, int argb) {
        ctx.method_25294(x0, y0, x1, y0 + 1, argb);
        ctx.method_25294(x0, y1 - 1, x1, y1, argb);
        ctx.method_25294(x0, y0, x0 + 1, y1, argb);
        ctx.method_25294(x1 - 1, y0, x1, y1, argb);
    }
}
