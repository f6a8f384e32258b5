package com.obnonex.client;

import com.obnonex.client.screen.VhsOsd;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.Journal;
import com.obnonex.core.lore.LoreStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5489;

/**
 * Journal reader: one page per collected entry (each may carry extra lines appended to
 * its text); the last page is a TODO page. Page text is wrapped to the inner page width.
 */
final class JournalScreen extends class_437 {

    private record Page(class_2561 title, class_2561 body, boolean todo) {}

    private final List<Page> pages = new ArrayList<>();
    /**
     * Unseeded; it drives only the per-frame noise, so the grain changes every frame.
     */
    private final Random rnd = new Random();

    private int index;
    /**
     * Placeholder until the first layoutPage call in method_25426.
     */
    private class_5489 lines = class_5489.field_26528;
    /**
     * Null until method_25426 creates them, which is why layoutPage checks for null.
     */
    private class_4185 prev, next;

    private final double opened = StoryClient.now();
    /**
     * Starts far in the past, so no turn animation plays when the screen opens.
     */
    private double turned = -100;
    private int turnDir = 1;

    JournalScreen(LoreStage stage, int seen, int chapterLimit, boolean unread) {
        super(class_2561.method_43471("penumbra.journal.title"));
        List<Journal.Entry> entries = Journal.entries(stage, seen);
        for (Journal.Entry e : entries) {
            class_5250 body = class_2561.method_43471("penumbra.journal.entry." + e.id() + ".text");
            // Each extra line is appended after a blank line, following the entry's main text.
            for (String extra : Journal.extraLines(e, seen))
                body.method_27693("\n\n").method_10852(class_2561.method_43471(extra));
            pages.add(new Page(class_2561.method_43471("penumbra.journal.entry." + e.id() + ".title"),
                    body, false));
        }
        class_5250 todo = class_2561.method_43471(Journal.todo(stage, seen, chapterLimit).key());
        String extra = Journal.todoExtra(stage, seen);
        if (extra != null) todo.method_27693("\n\n").method_10852(class_2561.method_43471(extra));
        pages.add(new Page(class_2561.method_43471("penumbra.journal.todo.header"), todo, true));
        index = unread ? Math.max(0, entries.size() - 1) : pages.size() - 1;
    }

    /**
     * Capped at 320, otherwise 20 pixels of margin per side: a 300-wide screen gives 260.
     */
    private int panelW() { return Math.min(320, field_22789 - 40); }

    @Override
    protected void method_25426() {
        int pw = panelW();
        int bottom = field_22790 / 2 + 92;
        prev = method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> turn(-1))
                .method_46434(field_22789 / 2 - pw / 2, bottom, 24, 20).method_46431());
        next = method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> turn(1))
                .method_46434(field_22789 / 2 + pw / 2 - 24, bottom, 24, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("penumbra.journal.close"),
                        b -> method_25419()).method_46434(field_22789 / 2 - 40, bottom, 80, 20).method_46431());
        layoutPage();
    }

    private void layoutPage() {
        // Wrap width is the panel width minus 24, matching the 12-pixel inset where render draws
        // the text at x0 + 12.
        lines = class_5489.method_30890(field_22793, pages.get(index).body(), panelW() - 24);
        // Turns the buttons off at the ends so they cannot step past the first or last page.
        if (prev != null) prev.field_22763 = index > 0;
        if (next != null) next.field_22763 = index < pages.size() - 1;
    }

    private void turn(int d) {
        // Clamped, so turning at either end yields ni == index and returns before any sound, pulse
        // or animation.
        int ni = Math.max(0, Math.min(pages.size() - 1, index + d));
        if (ni == index) return;
        index = ni;
        turned = StoryClient.now();
        turnDir = d > 0 ? 1 : -1;
        layoutPage();
        if (field_22787 != null)
            field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 1f));
        CrtEffects.pulse(0.12f, 5);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Left arrow, A, Page Up
        if (keyCode == 263 || keyCode == 65 || keyCode == 266) { turn(-1); return true; }
        // Right arrow, D, Page Down
        if (keyCode == 262 || keyCode == 68 || keyCode == 267) { turn(1); return true; }
        // Pressing the journal key again closes the screen.
        if (StoryClient.matchesJournalKey(keyCode, scanCode)) { method_25419(); return true; }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Keep the world visible through a dark veil (no GUI blur).
        ctx.method_25294(0, 0, field_22789, field_22790, 0xE00A090B);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta); // widgets + background first
        double t = StoryClient.now() - opened;

        int pw = panelW();
        int x0 = field_22789 / 2 - pw / 2;
        int y0 = field_22790 / 2 - 96;
        int y1 = field_22790 / 2 + 86;

        // Page (dark; text is drawn without shadow).
        ctx.method_25294(x0, y0, x0 + pw, y1, 0xF0141215);
        ctx.method_25294(x0, y0, x0 + pw, y0 + 1, 0x40D8D0C0);
        ctx.method_25294(x0, y1 - 1, x0 + pw, y1, 0x40D8D0C0);
        // The 11-pixel rule spacing matches the line height passed when drawing the text.
        for (int y = y0 + 34; y < y1 - 6; y += 11)
            ctx.method_25294(x0 + 10, y, x0 + pw - 10, y + 1, 0x0FD8D0C0); // ruled lines

        Page p = pages.get(index);
        // Fades everything in over the first 0.4 s after opening.
        float fade = (float) Math.min(1, t / 0.4);
        int a = Math.max(4, (int) (fade * 255)) << 24;
        double since = StoryClient.now() - turned;
        // For 0.28 s after a turn, text opacity restarts at 15% and rises along smooth, never
        // above the open fade; at since = 0.14, smooth gives 0.5, so 0.575.
        float textFade = since < 0.28
                ? (float) Math.min(fade, 0.15 + 0.85 * smooth(since / 0.28)) : fade;
        int ta = Math.max(4, (int) (textFade * 255)) << 24;
        // Text slides in from 4 pixels on the turn side and eases to 0; at since = 0.14 it is
        // round(0.5 × 4) = 2.
        int dx = since < 0.28 ? Math.round((1 - smooth(since / 0.28)) * 4 * turnDir) : 0;

        // Header: retro OSD + page counter.
        VhsOsd.draw(ctx, "PLAY ▶", x0 + 6, y0 - 14, 1, a | 0xD8D0C0);
        // For example, the first of 5 pages reads "PG 01/05".
        String counter = String.format(Locale.ROOT, "PG %02d/%02d", index + 1, pages.size());
        // Right-aligned by subtracting the counter's measured width from the panel's right edge.
        VhsOsd.draw(ctx, counter, x0 + pw - 6 - VhsOsd.width(counter, 1), y0 - 14, 1, a | 0xD8D0C0);

        class_2561 title = p.title().method_27661().method_27692(p.todo() ? class_124.field_1067 : class_124.field_1056);
        ctx.method_51448().method_22903();
        // Translate before scaling so the 1.4x title grows from its own corner, not the screen
        // origin.
        ctx.method_51448().method_46416(x0 + 12 + dx, y0 + 12, 0);
        ctx.method_51448().method_22905(1.4f, 1.4f, 1f);
        ctx.method_51439(field_22793, title, 0, 0,
                ta | (p.todo() ? 0xE0C890 : 0xD8D0C0), false);
        ctx.method_51448().method_22909();

        lines.method_30896(ctx, x0 + 12 + dx, y0 + 36, 11, ta | 0xB8B0A4);

        if (p.todo()) // key hint
            ctx.method_51439(field_22793,
                    class_2561.method_43469("penumbra.journal.keyhint", new Object[]{StoryClient.keyName()})
                            .method_27692(class_124.field_1056),
                    x0 + 12 + dx, y1 - 14, ta | 0x6A6470, false);

        // CRT EFFECTS (over the text): film grain + a slow scanning roll line + rare dropout.
        for (int i = 0; i < field_22789 * field_22790 / 400; i++) {
            int gx = rnd.nextInt(field_22789), gy = rnd.nextInt(field_22790);
            ctx.method_25294(gx, gy, gx + 1, gy + 1, ((20 + rnd.nextInt(40)) << 24)
                    | (rnd.nextBoolean() ? 0xFFFFFF : 0x000000));
        }
        // Band moves down 40 pixels per time unit of StoryClient.now() and wraps over height + 40,
        // starting 20 above the top, so it enters and leaves fully.
        int band = (int) (StoryClient.now() * 40 % (field_22790 + 40)) - 20;
        ctx.method_25294(0, band, field_22789, band + 12, 0x18000000);
        // About one frame in 25 adds a bright full-width dropout line.
        if (rnd.nextInt(25) == 0) {
            int ly = rnd.nextInt(field_22790);
            ctx.method_25294(0, ly, field_22789, ly + 1, 0x50D8D8D8);
        }
    }

    /**
     * Smoothstep 3k² - 2k³ after clamping k to 0..1; smooth(0.5) = 0.5, with zero slope at both
     * ends.
     */
    private static float smooth(double k) {
        k = Math.max(0, Math.min(1, k));
        return (float) (k * k * (3 - 2 * k));
    }

    @Override public boolean method_25421() { return false; }
}
