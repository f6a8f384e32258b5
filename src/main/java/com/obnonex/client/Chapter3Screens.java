/*
 * Draws the finale's screens: a helper for large, swaying, shadowed text centred on the screen; a
 * white choice screen whose two buttons send 1 or 2 to FinaleClient.choose; and a dark credits
 * screen. The credits screen owns a core Credits flow built from the kept flag. Each tick advances
 * that flow, plays sounds when its phase changes, keeps music playing while flow.music() is 1,
 * fires a one-time stinger during WHISPER, and closes the screen once the flow is done. Rendering
 * only reads the flow's phase, time, scroll, alpha, tracking and card state, so all timing
 * decisions stay inside the flow.
 */
package com.obnonex.client;

import com.obnonex.client.rig.Rigs;
import com.obnonex.core.lore.Chapter3Sounds;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Floating text, the ending choice screen, and the rolling credits. */
final class Chapter3Screens {

    /**
     * Private constructor: the class only holds static members and nested screens.
     */
    private Chapter3Screens() {}

    /** Jumpscare face and the painting shown in the credits list. */
    static final class_2960 SCARE = class_2960.method_60655("penumbra", "textures/gui/kailan_scare.png");
    /**
     * Drawn by IMAGE credit items at 128 by 64.
     */
    static final class_2960 FIVE = class_2960.method_60655("penumbra", "textures/painting/kailan_five.png");

    /** Large, scaled, shadowed text centered on the screen at y, with a
     *  slight jitter; no background box. */
    static void floating(class_332 ctx, class_327 tr, class_2561 text, int w,
                         int y, float alpha, double t) {
        // Returns before doing any work when the text is close to invisible.
        if (alpha < 0.03f) return;
        float scale = 1.7f;
        // The wrap width is in unscaled font units because the 1.7 scale is applied afterwards;
        // for example w = 400 gives (400 - 60) / 1.7 = 200.
        int maxW = (int) ((w - 60) / scale);
        List<class_5481> lines = tr.method_1728(text, maxW);
        // The alpha byte never drops below 4; for example alpha 0.5 gives round(127.5) = 128.
        int a = Math.max(4, Math.round(alpha * 255.0f));
        ctx.method_51448().method_22903();
        // Sideways jitter is a slow sine sway of up to ±0.6, plus a random kick of up to ±1.0 on
        // about 5% of frames.
        double jx = Math.sin(t * 0.7) * 0.6 + ((Math.random() < 0.05)
                ? (Math.random() - 0.5) * 2.0 : 0.0);
        // Moves the origin to the horizontal centre, with a slow vertical bob of ±2 around y.
        ctx.method_51448().method_22904(w / 2f + jx, y + Math.sin(t * 0.09) * 2.0, 0.0);
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        // Starts above the anchor so the block sits roughly centred on y: with two lines, ly
        // starts at -12 and the second line lands at -1.
        int ly = -lines.size() * 6;
        for (class_5481 l : lines) {
            int lw = tr.method_30880(l);
            // The shadow is drawn first, one unit down and to the right, in a lighter colour at a
            // third of the alpha; the main text is then drawn over it.
            ctx.method_51430(tr, l, -lw / 2 + 1, ly + 1, (a / 3 << 24) | 0x6a6070, false);
            ctx.method_51430(tr, l, -lw / 2, ly, (a << 24) | 0x2a2630, false);
            ly += 11;
        }
        // Restores the transform saved before the translate and scale, so they do not carry over
        // into later drawing.
        ctx.method_51448().method_22909();
    }

    /** Ending choice screen: give or keep. */
    static final class Choice extends class_437 {
        /**
         * Counts ticks since the screen opened; render adds the partial tick so the animation runs
         * smoothly between ticks.
         */
        private int age;
        /**
         * When true, the screen shows only the text, the pulsing waiting line and the item, with
         * no buttons.
         */
        final boolean waiting;

        Choice() { this(false); }

        /** waiting = show a waiting line instead of the buttons */
        Choice(boolean waiting) {
            super(class_2561.method_43471("penumbra.lore.ending.title"));
            this.waiting = waiting;
        }

        @Override
        protected void method_25426() {
            // A waiting screen adds no buttons, so no choice can be made from it.
            if (waiting) return;
            int bw = 130;
            // Buttons sit 46 below the centre, under the text anchored at -60 and the item
            // anchored at +30.
            int y = field_22790 / 2 + 46;
            // "give" goes left of centre and "keep" mirrors it on the right, with 40-pixel gaps
            // around the centre line; they report 1 and 2.
            method_37063(class_4185.method_46430(
                    class_2561.method_43471("penumbra.lore.ending.give"),
                    b -> FinaleClient.choose(1))
                    .method_46434(field_22789 / 2 - bw - 40, y, bw, 20).method_46431());
            method_37063(class_4185.method_46430(
                    class_2561.method_43471("penumbra.lore.ending.keep"),
                    b -> FinaleClient.choose(2))
                    .method_46434(field_22789 / 2 + 40, y, bw, 20).method_46431());
        }

        @Override public void method_25393() { age++; }
        @Override public boolean method_25421() { return false; }
        @Override public boolean method_25422() { return false; }

        @Override
        public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
            // plain white backdrop
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFFFFFFFF);
        }

        @Override
        public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
            super.method_25394(ctx, mouseX, mouseY, delta);
            // The partial tick delta is added to the tick count so motion does not step once per
            // tick.
            double t = age + delta;
            // Text alpha starts at 0.7 and reaches 1.0 after 18 ticks (0.7 + 18/60); the +3000
            // offset shifts the phase of floating's sway and bob.
            floating(ctx, field_22793, class_2561.method_43471("penumbra.lore.ending.text2"),
                    field_22789, field_22790 / 2 - 60,
                    (float) Math.min(1.0, 0.7 + t / 60.0), t + 3000.0);
            if (waiting) {
                // pulsing waiting line
                class_2561 w = class_2561.method_43471("penumbra.lore.ending.waiting");
                // Alpha swings between 100 and 220 as the sine moves from -1 to 1.
                int a = (int) (160.0 + 60.0 * Math.sin(t * 0.06));
                ctx.method_51439(field_22793, w, (field_22789 - field_22793.method_27525(w)) / 2,
                        field_22790 / 2 + 52, (a << 24) | 0x5A5560, false);
            }
            // large bobbing item under the text
            ctx.method_51448().method_22903();
            // The second translate of -8, -8 is in scaled units, so a 16-unit item lands centred
            // on the anchor below the text; z is 100.
            float s = 3.2f;
            ctx.method_51448().method_46416(field_22789 / 2f,
                    field_22790 / 2f + 30 + (float) Math.sin(t * 0.08) * 3, 100f);
            ctx.method_51448().method_22905(s, s, s);
            ctx.method_51448().method_46416(-8, -8, 0);
            ctx.method_51427(new class_1799(class_1802.field_8840), 0, 0);
            ctx.method_51448().method_22909();
        }
    }

    /** Rolling credits screen, driven by the core credits flow; client-side. */
    static final class Credits extends class_437 {
        /**
         * The flow owns the phase, time, scroll and fade state; this screen only advances it and
         * reads from it.
         */
        private final com.obnonex.core.lore.Credits flow;
        private final boolean seen;
        /**
         * Phase seen on the previous tick. It starts null, so the first tick counts as a phase
         * change and plays that phase's sound.
         */
        private com.obnonex.core.lore.Credits.Phase last;
        /**
         * The music sound instance currently tracked, or null; it is kept so it can be stopped or
         * checked for still playing.
         */
        private class_1113 music;
        private long lastNanos;
        /**
         * Ensures the WHISPER stinger fires only once.
         */
        private boolean stung;

        /**
         * kept is handed to the flow; seen allows ESC to skip and hides the speed-up hint.
         */
        Credits(boolean kept, boolean seen) {
            super(class_2561.method_43470("Penumbra"));
            this.flow = new com.obnonex.core.lore.Credits(kept);
            this.seen = seen;
        }

        @Override
        public void method_25393() {
            class_310 mc = class_310.method_1551();
            long win = mc.method_22683().method_4490();
            // Speed-up applies only while SPACE is held, the phase is at or before FADE in
            // declaration order, and the phase is not STUTTER.
            boolean fast = class_3675
                    .method_15987(win, 32)      // holding SPACE speeds it up
                    && flow.phase().ordinal()
                        <= com.obnonex.core.lore.Credits.Phase.FADE.ordinal()
                    && flow.phase() != com.obnonex.core.lore.Credits.Phase.STUTTER;
            // Advances the flow by 0.05 per tick.
            flow.tick(0.05, fast);
            if (flow.phase() != last) {
                last = flow.phase();
                String ev = com.obnonex.core.lore.Credits.sound(last);
                // Entering WHISPER plays a breath sound in addition to the phase's own sound.
                if (last == com.obnonex.core.lore.Credits.Phase.WHISPER)
                    play(Chapter3Sounds.breathEnder(1), 1.0f);
                // SCARE's sound is not played by this path even when one is defined.
                if (ev != null && last != com.obnonex.core.lore.Credits.Phase.SCARE)
                    play(ev, 1.0f);
                // On any phase change where the flow no longer asks for music, the tracked music
                // is stopped and forgotten.
                if (flow.music() != 1 && music != null) {
                    mc.method_1483().method_4870(music);
                    music = null;
                }
            }
            // one-time stinger partway into the whisper
            if (!stung && flow.phase()
                    == com.obnonex.core.lore.Credits.Phase.WHISPER
                    && flow.time() >= 1.8299999999999998) {
                stung = true;
                JumpscareClient.stinger(mc, "kailan",
                        PenumbraClient.config().jumpscare ? 1.0f : 0.5f);
            }
            // Starts the music again whenever it is missing or has stopped, so it loops for as
            // long as music() is 1.
            if (flow.music() == 1 && (music == null
                    || !mc.method_1483().method_4877(music)))
                music = play("credits_music", 0.8f);
            // Closing goes through the override below, which also stops the music.
            if (flow.done()) method_25419();
        }

        /**
         * Builds a sound for the given event id in the penumbra namespace, starts it, and returns
         * the instance so callers can track it.
         */
        private class_1113 play(String ev,
                                float vol) {
            var s = class_1109.method_4757(
                    class_3414.method_47908(
                            class_2960.method_60655("penumbra", ev)), 1.0f, vol);
            class_310.method_1551()
                    .method_1483().method_4873(s);
            return s;
        }

        @Override
        public void method_25419() {
            // Stops the music first so it does not outlive the screen.
            if (music != null)
                class_310.method_1551()
                        .method_1483().method_4870(music);
            super.method_25419();
        }

        @Override
        public boolean method_25404(int key, int scan, int mods) {
            // ESC is always consumed, so the default key handling never sees it; on a first
            // viewing it does nothing at all.
            if (key == 256) {       // ESC: skips only if already seen
                if (seen) flow.skip();
                return true;
            }
            return super.method_25404(key, scan, mods);
        }

        @Override public boolean method_25421() { return false; }
        @Override public boolean method_25422() { return false; }

        @Override
        public void method_25420(
                class_332 ctx, int mx, int my, float d) {
            // plain dark fill instead of the default background
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFF050407);
        }

        @Override
        public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
            // Draws its own background and does not call the superclass render.
            method_25420(ctx, mouseX, mouseY, delta);
            com.obnonex.core.lore.Credits.Phase ph = flow.phase();
            double t = flow.time();

            // a faint scanline rolling down the screen
            int band = (int) (System.nanoTime() / 3E07 % (field_22790 + 40)) - 20;
            ctx.method_25294(0, band, field_22789, band + 5, 0x10FFFFFF);

            if (flow.listShown()) drawList(ctx);

            // tracking noise: random bright lines, stronger as tracking rises
            double tr = flow.tracking();
            if (tr > 0) {
                for (int i = 0; i < 4; i++) {
                    int y = (int) (Math.random() * field_22790);
                    ctx.method_25294(0, y, field_22789, y + 2 + (int) (Math.random() * 6),
                            ((int) (tr * 160) << 24) | 0xD8D8E0);
                }
            }

            // the "kept" line, fading in during LINE
            if (ph == com.obnonex.core.lore.Credits.Phase.LINE
                    || ph == com.obnonex.core.lore.Credits.Phase.WHISPER) {
                // During LINE the text fades in over 0.8 time units of the flow; during WHISPER it
                // stays fully opaque.
                float a = (float) Math.min(1.0,
                        ph == com.obnonex.core.lore.Credits.Phase.LINE
                        ? t / 0.8 : 1.0);
                class_2561 l = class_2561.method_43471("penumbra.c3.credits.kept");
                int lw = field_22793.method_27525(l);
                ctx.method_51439(field_22793, l, (field_22789 - lw) / 2, field_22790 / 2 - 4,
                        ((int) (a * 255f) << 24) | 0xE8E0F0, false);
            }

            if (ph == com.obnonex.core.lore.Credits.Phase.SCARE)
                scare(ctx, t);

            // speed-up hint, first viewing only
            if (ph == com.obnonex.core.lore.Credits.Phase.ROLL && !flow.kept()
                    && !seen) {
                class_2561 sp = class_2561.method_43471("penumbra.c3.credits.speed");
                ctx.method_51439(field_22793, sp, field_22789 - field_22793.method_27525(sp) - 6,
                        field_22790 - 12, 0x60E8E4DC, false);
            }
        }

        private void scare(class_332 ctx, double t) {
            boolean on = PenumbraClient.config().jumpscare;
            // With jumpscares on, the face appears at full strength and shakes up to ±9 pixels per
            // frame; with them off, it fades in over 1 time unit and stays still.
            float a = on ? 1f : (float) Math.min(1.0, t / 1.0);
            int sh = on ? (int) (Math.random() * 18 - 9) : 0;
            int sv = on ? (int) (Math.random() * 18 - 9) : 0;
            // The face overfills the screen at 1.1 times the larger side, so for example 854 × 480
            // gives 939, and the shake offsets never show an edge.
            int size = (int) (Math.max(field_22789, field_22790) * 1.1);
            int x = (field_22789 - size) / 2 + sh, y = (field_22790 - size) / 2 + sv;
            // Tint alpha is applied for the face, then reset to opaque so later drawing is not
            // faded.
            ctx.method_51422(1, 1, 1, a);
            ctx.method_25290(SCARE, x, y, 0, 0, size, size, size, size);
            ctx.method_51422(1, 1, 1, 1);
        }

        /** Draws the visible part of the scrolling credits list. */
        private void drawList(class_332 ctx) {
            // Items stack downward from mid - scroll, with each item's top being the sum of the
            // earlier heights; scroll 0 puts the first item at the screen's middle.
            double scroll = flow.scroll();
            int cx = field_22789 / 2;
            int mid = field_22790 / 2;
            float alpha = (float) flow.alpha();
            double y = mid - scroll;
            for (int i = 0; i < com.obnonex.core.lore.Credits.ITEMS.size(); i++) {
                var it = com.obnonex.core.lore.Credits.ITEMS.get(i);
                int top = (int) Math.round(y);
                y += it.height();
                // y is advanced before the visibility check, so skipped items still push the later
                // items down.
                if (top > field_22790 || top + it.height() < 0) continue;
                int a = Math.round(alpha * 255f);
                int warm = (a << 24) | 0xF2E6D2;
                switch (it.kind()) {
                    case TITLE ->
                            big(ctx, class_2561.method_43471("penumbra.c3.credits.title"),
                                    cx, top + 18, 3f, warm);
                    case LINE ->
                            center(ctx, class_2561.method_43471(
                                    "penumbra.c3.credits." + it.id()), cx, top + 10, warm);
                    case CREATOR ->
                            big(ctx, class_2561.method_43471("penumbra.c3.credits.creator"),
                                    cx, top + 20, 2f, warm);
                    case NOTE -> {
                        // The note wraps to at most 320 pixels, or to the screen width less 40 on
                        // narrow screens.
                        var lines = field_22793.method_1728(
                                class_2561.method_43471("penumbra.c3.credits.note"),
                                Math.min(320, field_22789 - 40));
                        int ly = top + 8;
                        for (var l : lines) {
                            ctx.method_51430(field_22793, l,
                                    cx - field_22793.method_30880(l) / 2, ly,
                                    (a << 24) | 0xC8BEB0, false);
                            ly += 11;
                        }
                    }
                    case THANKS ->
                            big(ctx, class_2561.method_43471("penumbra.c3.credits.thanks"),
                                    cx, top + 16, 1.6f, warm);
                    case PLAYER -> {
                        // Reads the local player's name and inserts it into the translated line.
                        String name = class_310
                                .method_1551().method_1548().method_1676();
                        center(ctx, class_2561.method_43469(
                                "penumbra.c3.credits.player", name), cx, top + 22, warm);
                    }
                    case CARD -> card(ctx, it.id(), cx, top, a);
                    case IMAGE -> {
                        // A 2:1 painting shown at 128 × 64, 20 below the item top.
                        int iw = 128, ih = 64;  // the painting is 2:1
                        ctx.method_51422(1, 1, 1, alpha);
                        ctx.method_25290(FIVE, cx - iw / 2, top + 20, 0, 0,
                                iw, ih, iw, ih);
                        ctx.method_51422(1, 1, 1, 1);
                    }
                }
            }
        }

        /** One credits card: portrait (kailan) or skin face, name and
         *  nickname; an emptied slot gets no picture, a struck-through
         *  name and no nickname. */
        private void card(class_332 ctx, String id, int cx, int top, int a) {
            // position among the five; -1 for anyone else
            int idx = Arrays.asList(com.obnonex.core.lore.Credits.FIVE).indexOf(id);
            boolean kailan = id.equals("kailan");
            // Only cards in FIVE can be emptied; any other id always keeps its picture and
            // nickname.
            boolean empty = idx >= 0 && flow.empty(idx);
            // A 64-pixel picture sits 8 below the top, inside a 3-pixel outer border and a 1-pixel
            // dark inner border.
            int px = cx - 32, py = top + 8, size = 64;
            ctx.method_25294(px - 3, py - 3, px + size + 3, py + size + 3, (a << 24) | 0x3A3440);
            ctx.method_25294(px - 1, py - 1, px + size + 1, py + size + 1, (a << 24) | 0x0C0A10);
            if (!empty) {
                // Brightness pulses between 0.6 and 1.0.
                float glow = 0.8f + 0.2f
                        * (float) Math.sin(System.nanoTime() / 400_000_000.0 + idx);
                ctx.method_51422(glow, glow, glow, a / 255f);
                // The portrait texture name takes the frame number reported by the flow.
                if (kailan) {      // frame comes straight from the flow
                    class_2960 f = class_2960.method_60655("penumbra",
                            "textures/gui/kailan_portrait_" + flow.kailanFrame() + ".png");
                    ctx.method_25290(f, px, py, 0, 0, size, size, size, size);
                } else {
                    class_2960 skin = class_2960.method_60655("penumbra",
                            "textures/entity/human_" + id + ".png");
                    // Takes the 8 × 8 face region at (8, 8) of the 64 × 64 skin and scales it up
                    // to 64.
                    ctx.method_25293(skin, px, py, size, size, 8, 8, 8, 8, 64, 64);
                }
                ctx.method_51422(1, 1, 1, 1);
            }
            class_2561 name = class_2561.method_43471("penumbra.c3.name." + id);
            int nw = field_22793.method_27525(name);
            ctx.method_51439(field_22793, name, cx - nw / 2, py + size + 6,
                    (a << 24) | 0xF2E6D2, false);
            // The strike-through is a one-pixel bar, 2 pixels wider than the name on each side,
            // about mid-height of the text.
            if (empty)      // strike through the name
                ctx.method_25294(cx - nw / 2 - 2, py + size + 10, cx + nw / 2 + 2,
                        py + size + 11, (a << 24) | 0xF2E6D2);
            // The portrait card switches to a different nickname key while the flow reports frame
            // 2.
            String nick = kailan && flow.kailanFrame() == 2 ? "kailan_b" : id;
            if (!empty)
                center(ctx, class_2561.method_43471("penumbra.c3.credits." + nick),
                        cx, py + size + 18, (a << 24) | 0xB0A8B8);
        }

        private void center(class_332 ctx, class_2561 t, int cx, int y, int color) {
            ctx.method_51439(field_22793, t, cx - field_22793.method_27525(t) / 2,
                    y, color, false);
        }

        /**
         * Scales around (cx, y); drawing at -4 puts the text roughly centred vertically on y.
         */
        private void big(class_332 ctx, class_2561 t, int cx, int y, float s, int color) {
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(cx, y, 0);
            ctx.method_51448().method_22905(s, s, 1.0f);
            ctx.method_51439(field_22793, t, -field_22793.method_27525(t) / 2, -4, color, false);
            ctx.method_51448().method_22909();
        }
    }

    /**
     * Passes the name straight to Rigs.tex.
     */
    static class_2960 rig(String n) { return Rigs.tex(n); }
}
