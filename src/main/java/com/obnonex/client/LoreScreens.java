/*
 * Holds the two end-game screens. The warning wraps a body text under a red bold title and has one
 * button that closes it. The ending advances an EndingFlow by real frame time on each draw and
 * reacts once to each new phase with sounds and CRT pulses. It then draws whatever the current
 * phase asks for: the white fill, floating text, scrolling credits or the jumpscare. A choice made
 * with its two buttons is sent to the server as a LoreChoice (1 give, 2 keep), and closing without
 * a choice outside credits-only mode sends 0.
 */
package com.obnonex.client;

import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.EndingFlow;
import com.obnonex.net.PenumbraPayloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_5489;

/**
 * The two end-game screens: the warning and the ending sequence.
 */
final class LoreScreens {
    private LoreScreens() {}

    /**
     * Texture for the jumpscare phase; its 256×256 source is stretched over a square larger than
     * the screen.
     */
    static final class_2960 JUMPSCARE =
            class_2960.method_60655("penumbra", "textures/gui/kailan_jumpscare.png");

    /**
     * Number of credit lines (keys penumbra.credits.1 to .22). It also sizes the ending's scroll
     * length at 14 pixels per line.
     */
    static final int CREDIT_LINES = 22;

    /** Warning shown before the ending; closed with its button or Esc. */
    static final class Warning extends class_437 {
        /**
         * A static placeholder of the text type until method_25426 builds the real text for the
         * current width.
         */
        private class_5489 body = class_5489.field_26528;

        Warning() {
            super(class_2561.method_43471("penumbra.lore.warning.title"));
        }

        @Override
        protected void method_25426() {
            // Wraps at 320 pixels or the width minus 40, whichever is smaller: a 300-wide screen
            // gives min(320, 260) = 260.
            body = class_5489.method_30890(field_22793,
                    class_2561.method_43471("penumbra.lore.warning.body"),
                    Math.min(320, field_22789 - 40));
            // A 150-wide button, centred and 60 pixels below the middle; pressing it closes the
            // screen.
            method_37063(class_4185.method_46430(class_2561.method_43471("penumbra.lore.warning.ok"),
                            b -> method_25419())
                    .method_46434(field_22789 / 2 - 75, field_22790 / 2 + 60, 150, 20)
                    .method_46431());
        }

        @Override
        public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
            super.method_25394(ctx, mouseX, mouseY, delta);
            // Title styled red and bold, 70 pixels above centre; the body follows 48 above centre
            // with 11-pixel line steps.
            ctx.method_27534(field_22793,
                    field_22785.method_27661().method_27695(class_124.field_1079, class_124.field_1067),
                    field_22789 / 2, field_22790 / 2 - 70, 0xFFFFFF);
            body.method_30889(ctx, field_22789 / 2, field_22790 / 2 - 48, 11, 0xD8D0D0);
        }

        @Override
        public boolean method_25421() {
            return true;
        }
    }

    /**
     * The ending: text, the choice, then credits that scroll and rewind, and the jumpscare.
     * EndingFlow decides the timing (scroll position and phase); this screen draws accordingly.
     */
    static final class Ending extends class_437 {
        /**
         * Owns all timing; this screen only feeds it frame time and reads phase, scroll, alpha,
         * shake, white and time from it.
         */
        private final EndingFlow flow = new EndingFlow();
        private final Random rnd = new Random();
        private final boolean creditsOnly;
        /**
         * Nano time of the previous frame; -1 until the first draw, so the first tick gets dt 0.
         */
        private long last = -1L;
        /**
         * Last phase passed to entered(); comparing against it makes each phase's entry sounds run
         * once, not every frame.
         */
        private EndingFlow.Phase shown = EndingFlow.Phase.IDLE;

        private class_4185 give;
        private class_4185 keep;
        /**
         * Set by the first accepted choice or by credits-only mode; it blocks a second choice and
         * stops closing from sending 0.
         */
        private boolean chose;

        Ending(boolean creditsOnly, int choice) {
            super(class_2561.method_43471("penumbra.lore.ending.title"));
            this.creditsOnly = creditsOnly;
            if (creditsOnly) {
                // Passes true for every choice value except 2.
                flow.skipToCredits(choice != 2);
                chose = true;
            } else {
                flow.start();
            }
        }

        @Override
        protected void method_25426() {
            // One screen height plus 22 lines of 14 plus 40. On a 240-high screen that is 588, and
            // at that scroll the last line sits at 240 − 588 + 21·14 = −54, past the −20 cull.
            flow.setCreditsLength(field_22790 + CREDIT_LINES * 14 + 40);
            give = method_37063(class_4185.method_46430(
                            class_2561.method_43471("penumbra.lore.ending.give"),
                            b -> choose(true))
                    .method_46434(field_22789 / 2 - 154, field_22790 / 2 + 40, 150, 20).method_46431());
            keep = method_37063(class_4185.method_46430(
                            class_2561.method_43471("penumbra.lore.ending.keep"),
                            b -> choose(false))
                    .method_46434(field_22789 / 2 + 4, field_22790 / 2 + 40, 150, 20).method_46431());
            // Visibility is taken from the flow at layout time; the draw method re-applies it
            // every frame and hides both buttons once chose is set.
            give.field_22764 = keep.field_22764 = flow.showButtons();
        }

        private void choose(boolean gave) {
            // Ignores repeat clicks and any choice that the flow's choose() rejects.
            if (chose || !flow.choose(gave)) {
                return;
            }
            chose = true;
            give.field_22764 = keep.field_22764 = false;
            // Sends only if the LoreChoice channel can be sent on; otherwise the choice is still
            // recorded locally.
            if (ClientPlayNetworking.canSend(PenumbraPayloads.LoreChoice.ID)) {
                ClientPlayNetworking.send(new PenumbraPayloads.LoreChoice(gave ? 1 : 2));
            }
        }

        @Override
        public boolean method_25421() {
            // Whether the ending pauses comes from the client config.
            return PenumbraClient.config().loreFreeze;
        }

        @Override
        public boolean method_25422() {
            return false; // Esc does not close the ending.
        }

        /**
         * The default background is left out because the draw method paints its own fill, with an
         * alpha taken from the flow.
         */
        @Override
        public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
            // nothing: every frame draws its own white fill.
        }

        @Override
        public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
            long nowN = class_156.method_648();
            // Seconds since the last frame, capped at 0.1, so a 2-second stall advances the flow
            // by only 0.1 s.
            double dt = last < 0 ? 0 : Math.min(0.1, (nowN - last) / 1_000_000_000d);
            last = nowN;
            flow.tick(dt);

            EndingFlow.Phase ph = flow.phase();
            // Phase changes are noticed here at draw time, so entry effects fire on the first
            // frame drawn in the new phase.
            if (ph != shown) {
                entered(ph);
            }
            if (give != null) {
                // give is null before the first layout; keep is assigned alongside it, so one
                // check covers both.
                give.field_22764 = keep.field_22764 = flow.showButtons() && !chose;
            }
            // DONE closes before anything is drawn, and the close sends 0 if no choice was made.
            if (ph == EndingFlow.Phase.DONE) {
                method_25419();
                return;
            }

            float shake = flow.shake();
            // The push lets the shake move the fill and content, and the pop before super's draw
            // leaves the buttons unshaken.
            ctx.method_51448().method_22903();
            if (shake > 0f) {
                // Moves x and y each by up to ±shake/2 pixels, re-rolled every frame.
                ctx.method_51448().method_46416((rnd.nextFloat() - .5f) * shake,
                        (rnd.nextFloat() - .5f) * shake, 0f);
            }
            // white() in 0..1 becomes the alpha byte: 0.5 gives 127, so the colour is 0x7FFFFFFF.
            int white = (int) (flow.white() * 255);
            // The fill reaches 20 pixels past every edge, so shaking never uncovers a border.
            ctx.method_25294(-20, -20, field_22789 + 20, field_22790 + 20, (white << 24) | 0xFFFFFF);

            switch (ph) {
                case SHAKE -> {
                    // About one frame in six fires a pulse whose strength rises from 0.2 to 0.6 as
                    // the white fill grows.
                    if (rnd.nextInt(6) == 0) {
                        CrtEffects.pulse(0.2f + 0.4f * flow.white(), 4);
                    }
                }
                case TEXT1 -> floating(ctx, class_2561.method_43471("penumbra.lore.ending.text1"),
                        flow.textAlpha(), 0);
                // The second text sits 20 pixels higher and stays up through CHOICE, above the
                // buttons.
                case TEXT2, CHOICE -> floating(ctx, class_2561.method_43471("penumbra.lore.ending.text2"),
                        flow.textAlpha(), -20);
                case CREDITS, REWIND -> credits(ctx, ph == EndingFlow.Phase.REWIND);
                case JUMPSCARE -> jumpscare(ctx);
                default -> { }
            }
            ctx.method_51448().method_22909();

            super.method_25394(ctx, mouseX, mouseY, delta);
        }

        // --- phase entry: sounds and effects -------------------------------------

        private void entered(EndingFlow.Phase ph) {
            // Recording the phase here is what keeps the draw method from calling this again for
            // the same phase.
            shown = ph;
            class_310 mc = class_310.method_1551();
            switch (ph) {
                case SHAKE -> play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "ending_freeze")),
                        1f, 1f);
                case TEXT1 -> play(mc, class_3417.field_43154, 0.8f, 1f);
                case CREDITS -> play(mc, class_3417.field_26980, 0.7f, 0.8f);
                case REWIND -> {
                    mc.method_1483().method_4881(); // stop every sound before the rewind
                    play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "tinnitus")), 1f, 0.8f);
                }
                case JUMPSCARE -> {
                    // Cuts whatever is still playing, such as the rewind tone, before the two
                    // jumpscare sounds start.
                    mc.method_1483().method_4881();
                    play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "jumpscare")), 1f, 1f);
                    play(mc, class_3414.method_47908(class_2960.method_60655("penumbra", "crawler_shriek")),
                            0.8f, 0.45f);
                    CrtEffects.pulse(1f, 46);
                }
                // Silences everything on the way out.
                case DONE -> mc.method_1483().method_4881();
                default -> { }
            }
        }

        /**
         * Builds a sound instance from the event with the given pitch and volume, in that order,
         * and plays it through the client's sound manager.
         */
        private static void play(class_310 mc, class_3414 ev, float pitch, float volume) {
            mc.method_1483().method_4873(class_1109.method_4757(ev, pitch, volume));
        }

        // --- rendering: each function says WHAT to draw; the flow already says WHEN --

        private void floating(class_332 ctx, class_2561 text, float alpha, int dy) {
            // Near-zero alpha skips drawing entirely.
            if (alpha <= 0.02f) {
                return;
            }
            // Wraps at 300 pixels before the 1.5× scale, so a drawn line can reach 450 pixels
            // wide.
            List<class_5481> lines = field_22793.method_1728(text, Math.min(300, field_22789 - 60));
            // The text does not stand still: it drifts with time.
            double time = class_156.method_648() / 1_000_000_000.0;
            // Wall-clock bob of ±3 pixels with a period of 2π/1.1 ≈ 5.7 s, independent of the
            // flow.
            float bob = (float) Math.sin(time * 1.1) * 3f;

            // The alpha byte is floored at 4; with the 0.02 cutoff above, the smallest value that
            // gets here is already about 5.
            int alphaBits = Math.max(4, (int) (alpha * 255));
            ctx.method_51448().method_22903();
            // Centres horizontally and lifts the block 12 pixels per line, then adds dy and the
            // bob; lines step 11 units in the scaled space.
            ctx.method_51448().method_46416(field_22789 / 2f, field_22790 / 2f - (lines.size() * 12) + dy + bob, 0f);
            ctx.method_51448().method_22905(1.5f, 1.5f, 1f);
            for (int i = 0; i < lines.size(); i++) {
                class_5481 line = lines.get(i);
                ctx.method_51430(field_22793, line, -field_22793.method_30880(line) / 2, i * 11,
                        (alphaBits << 24) | 0x2B2733, false);
            }
            ctx.method_51448().method_22909();
        }

        private void credits(class_332 ctx, boolean rewind) {
            List<class_2561> lines = creditLines();
            // A scroll of 0 puts the first line at the bottom edge; each unit of scroll moves all
            // lines up one pixel.
            double base = field_22790 - flow.scroll();
            for (int i = 0; i < lines.size(); i++) {
                double y = base + i * 14;
                // Lines more than 20 pixels off-screen are skipped.
                if (y < -20 || y > field_22790 + 20) {
                    continue;
                }
                int x = field_22789 / 2;
                if (rewind) {
                    // In rewind each visible line jitters sideways by up to ±5·time pixels,
                    // re-rolled every frame: ±10 at time 2.
                    x += (int) ((rnd.nextFloat() - 0.5f) * 10f * flow.time());
                }
                class_2561 line = lines.get(i);
                ctx.method_27534(field_22793, line, x, (int) y,
                        i == 0 ? 0x3A2A55 : 0x2B2733);
            }
            if (rewind && rnd.nextInt(4) == 0) {
                // About a quarter of rewind frames pulse, at strength 0.2 + time/6, capped at 0.9
                // from time 4.2 on.
                CrtEffects.pulse((float) Math.min(0.9, 0.2 + flow.time() / 6.0), 3);
            }
        }

        /**
         * Keys penumbra.credits.1 through .22 in order; index 0 is the line that credits() colours
         * apart.
         */
        static List<class_2561> creditLines() {
            List<class_2561> out = new ArrayList<>();
            for (int i = 1; i <= CREDIT_LINES; i++) {
                out.add(class_2561.method_43471("penumbra.credits." + i));
            }
            return out;
        }

        private void jumpscare(class_332 ctx) {
            // A black field and the image, larger than the screen, growing over time.
            int size = Math.max(field_22789, field_22790) + 40;
            // Grows 15% per unit of flow time: on a 480-wide screen the 520 square becomes 676 at
            // time 2.
            float zoom = 1f + (float) flow.time() * 0.15f;
            int s = (int) (size * zoom);
            // Centred, then jittered by −4 to +4 pixels on each axis every frame.
            int x = (field_22789 - s) / 2 + rnd.nextInt(9) - 4;
            int y = (field_22790 - s) / 2 + rnd.nextInt(9) - 4;
            // The black fill covers the white fill drawn earlier in the same frame.
            ctx.method_25294(0, 0, field_22789, field_22790, 0xFF000000);
            // Draws the whole 256×256 texture scaled to s×s.
            ctx.method_25293(JUMPSCARE, x, y, s, s, 0f, 0f, 256, 256, 256, 256);
        }

        /** Closing before a choice was made sends choice 0 to the server. */
        @Override
        public void method_25419() {
            // Credits-only mode or a choice already made suppresses the 0.
            if (!chose && !creditsOnly && ClientPlayNetworking.canSend(PenumbraPayloads.LoreChoice.ID)) {
                ClientPlayNetworking.send(new PenumbraPayloads.LoreChoice(0));
            }
            super.method_25419();
        }
    }
}
