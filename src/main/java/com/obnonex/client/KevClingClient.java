package com.obnonex.client;

import com.obnonex.core.KevHandsPose;
import com.obnonex.lore.KevClingEntity;
import com.obnonex.lore.KevClingServer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

/**
 * Client side of the ceiling drop: detects when the cling is holding the local player and latches the
 * hands-overlay onset and offset so the overlay can animate the hands in and back out.
 */
public final class KevClingClient {

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private KevClingClient() {}

    /**
     * Last tick's result of onMe; grab and release are detected as changes against it.
     */
    private static boolean holding;
    /** Hands overlay timing: onset once no jumpscare is playing, offset on release. */
    private static double handsAt = -1;
    /**
     * Release time in seconds, or -1 while held or idle. handsAt is -1 whenever the overlay is
     * off.
     */
    private static double outAt = -1;
    /**
     * Set on grab and cleared once the hands start or the player is released, so the onset fires
     * at most once per grab.
     */
    private static boolean waitingFace;
    /**
     * World time captured at the grab (0 when there is no world), so one grab keeps the same pose
     * variation throughout.
     */
    private static long seed;

    public static void register() {
        EntityRendererRegistry.register(KevClingServer.TYPE, KevClingRenderer::new);
        ClientTickEvents.END_CLIENT_TICK.register(PerfClient.tick("KevClingClient", KevClingClient::onTick));
    }

    /**
     * Seconds from a monotonic clock. Only differences between two calls are used, never the
     * absolute value.
     */
    static double now() { return System.nanoTime() / 1e9; }

    /**
     * True only while a cling targeting this player is in CLING. One still leaping in DROP passes
     * the filter but does not count as holding.
     */
    static boolean onMe(class_310 mc) {
        class_746 pl = mc.field_1724;
        if (pl == null || mc.field_1687 == null) return false;
        for (KevClingEntity k : mc.field_1687.method_8390(KevClingEntity.class, pl.method_5829().method_1014(4.0),
                e -> e.victimId() == pl.method_5628()
                        && (e.state() == KevClingEntity.CLING || e.state() == KevClingEntity.DROP)))
            if (k.state() == KevClingEntity.CLING) return true;       // holding on to this player
        return false;
    }

    /**
     * Order matters: grab, then onset, then release, then expiry. With no jumpscare running, the
     * hands start on the same tick as the grab.
     */
    private static void onTick(class_310 mc) {
        boolean on = onMe(mc);
        if (on && !holding) {                                         // just grabbed
            holding = true;
            KevMotion.latched();
            waitingFace = true;                                       // the hands come in once no jumpscare is playing
            // Clears timing left from an earlier grab, so a regrab during the 0.38 s fade-out
            // starts the hands over.
            outAt = -1;
            handsAt = -1;
            seed = mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
            if (SelfTest.active()) PenumbraClient.LOG.info("Penumbra: Kev do teto nas minhas costas");
        }
        if (holding && waitingFace && !JumpscareClient.active()) {
            waitingFace = false;
            handsAt = now();
            BlinkClient.scare();        // a glitch blink as the hands come in
        }
        if (!on && holding) {                                         // released
            holding = false;
            // Only a release after the hands came in animates them out. A release during a
            // jumpscare leaves handsAt at -1, so there is no blink and nothing to fade.
            if (handsAt >= 0) { outAt = now(); BlinkClient.scare(); }
            waitingFace = false;
            if (SelfTest.active()) PenumbraClient.LOG.info("Penumbra: Kev do teto soltou");
        }
        // The overlay stays drawn for 0.38 s after release, then both times reset and hands()
        // turns false.
        if (!holding && outAt >= 0 && now() - outAt > 0.38) { outAt = -1; handsAt = -1; }
    }

    public static boolean hands() { return handsAt >= 0; }

    /**
     * Draws the hands overlay. Everything is eased on the in/out timeline of the two latched onsets, written by
     * {@link #onTick}.
     */
    public static void renderHands(class_332 ctx) {
        if (handsAt < 0) return;
        class_310 mc = class_310.method_1551();
        if (!mc.field_1690.method_31044().method_31034()) return;     // first person only
        double t = now() - handsAt;
        // out stays -1 while held, so the pose knows the hands have not started leaving.
        double out = outAt < 0 ? -1 : now() - outAt;
        double pres = KevHandsPose.presence(t, out);
        if (pres <= 0.001) return;

        int w = ctx.method_51421(), h = ctx.method_51443();
        double aspect = (double) w / h;
        // Alpha out of 255 in the top byte of black. For example, pres 0.5 gives 70, and the
        // gradient runs to fully transparent at a third of the height.
        int a = (int) Math.round(140 * pres);
        ctx.method_25296(0, 0, w, h / 3, a << 24, 0);                 // darken the top of the screen, fading down
        for (int side = 0; side < 2; side++)
            drawHand(ctx, KevHandsPose.pose(side, t, out, aspect, seed), w, h);
    }

    /** Draws one hand: sleeve, palm, thumb and four fingers, each built from tapering segments. */
    private static void drawHand(class_332 ctx, KevHandsPose.Hand hand, int w, int h) {
        // The wrist comes as fractions of the screen and is scaled to pixels here.
        float wx = (float) (hand.wristX * w), wy = (float) (hand.wristY * h);
        // Angle a points along (sin a, cos a) in screen pixels. This matches seg's beam after its
        // rotation by -a, so the endpoints computed here land on the drawn segments.
        double palmA = hand.palm;                                     // up the frame is 0
        // sleeve
        seg(ctx, wx, wy, palmA + Math.PI, (float) (0.55 * h), (float) (0.11 * h), (float) (0.14 * h), EDGE, SKIN);
        float pl = (float) (KevHandsPose.PALM * h), pw = (float) (KevHandsPose.PALM_W * h);
        float ex = wx + (float) (Math.sin(palmA) * pl), ey = wy + (float) (Math.cos(palmA) * pl);
        // thumb: lifts off the palm side near the wrist
        float tx = wx + (float) (Math.sin(palmA) * pl * 0.45), ty = wy + (float) (Math.cos(palmA) * pl * 0.45);
        finger(ctx, tx, ty, palmA + hand.thumb, hand.thumb * 0.4, (float) (KevHandsPose.THUMB * h),
                (float) (KevHandsPose.FINGER_W * h * 1.15));
        // palm: narrower at the wrist, wider at the knuckles
        seg(ctx, wx, wy, palmA, pl, pw * 0.72f, pw, EDGE, SKIN);
        for (int i = 0; i < 4; i++) {
            // For i = 0..3 this gives -0.36, -0.12, 0.12 and 0.36 of the palm width, along (cos,
            // -sin), which is perpendicular to the palm direction.
            double off = (i - 1.5) / 1.5 * 0.36;                      // spread the finger bases across the knuckle line
            float bx = ex + (float) (Math.cos(palmA) * off * pw), by = ey - (float) (Math.sin(palmA) * off * pw);
            float len = (float) (KevHandsPose.FINGER_1 * h
                    * (i == 0 || i == 3 ? 0.82 : 1.0));   // outer fingers are shorter
            finger(ctx, bx, by, palmA + hand.spread[i], hand.curl[i], len,
                    (float) (KevHandsPose.FINGER_W * h));
        }
    }

    private static void finger(class_332 ctx, float x, float y, double angle, double curl, float len, float wid) {
        seg(ctx, x, y, angle, len, wid * 1.08f, wid * 0.95f, EDGE, SKIN);             // base phalanx
        float mx = x + (float) (Math.sin(angle) * len), my = y + (float) (Math.cos(angle) * len);
        knuckle(ctx, mx, my, wid * 0.62f);
        double a2 = angle + curl;
        float len2 = len * 0.7894737f;
        seg(ctx, mx, my, a2, len2, wid * 0.92f, wid * 0.7f, EDGE, SKIN);              // tip phalanx tapers
        float cx = mx + (float) (Math.sin(a2) * len2), cy = my + (float) (Math.cos(a2) * len2);
        // The nail bends a further 0.6·curl past the tip. With NAIL as both edge and skin, seg
        // draws only its outer fill.
        seg(ctx, cx, cy, a2 + curl * 0.6, wid * 1.3f, wid * 0.5f, wid * 0.08f, NAIL, NAIL);   // long claw nail
        // The needle starts 1.1·wid along the 1.3·wid nail, so the two overlap and leave no gap.
        float tx = cx + (float) (Math.sin(a2 + curl * 0.6) * wid * 1.1f), ty = cy + (float) (Math.cos(a2 + curl * 0.6) * wid * 1.1f);
        seg(ctx, tx, ty, a2 + curl * 0.6, wid * 0.3f, wid * 0.14f, wid * 0.02f, NAIL_TIP, NAIL_TIP);   // the needle point
    }

    /**
     * Packed ARGB. The values are negative because the alpha byte's high bit is set.
     */
    private static final int EDGE = -14473953, SKIN = -12499651, LIT = -10919856, KNUCKLE = -13421009, NAIL = -15461361, NAIL_TIP = -6514556;

    private static void knuckle(class_332 ctx, float x, float y, float r) {
        class_4587 m = ctx.method_51448();
        m.method_22903();
        m.method_46416(x, y, 0.0f);
        // At quarter scale the integer fill coordinates give quarter-unit resolution. For example,
        // r = 1.5 gives q = 6, a square 3 units wide.
        m.method_22905(0.25f, 0.25f, 1.0f);                           // GUI units ↔ fill pixels
        int q = Math.max(1, Math.round(r * 4));
        ctx.method_25294(-q, -q, q, q, KNUCKLE);
        // Must pair with the push above, or later GUI drawing inherits this transform.
        m.method_22909();
    }

    /** A tapering pixel beam from (x,y) pointing {@code angle} (0 = up the frame), drawn with an edge, skin fill and lit side. */
    private static void seg(class_332 ctx, float x, float y, double angle, float len, float startWidth, float endWidth,
                            int edge, int skin) {
        class_4587 m = ctx.method_51448();
        m.method_22903();
        m.method_46416(x, y, 0.0f);
        m.method_22907(class_7833.field_40718.rotation((float) -angle));   // +y is down the frame, so tilt the other way
        m.method_22905(0.25f, 0.25f, 1.0f);
        int steps = 6;
        float L = len * 4;
        for (int i = 0; i < steps; i++) {
            // Width is sampled at each step's midpoint, so the taper runs evenly between
            // startWidth and endWidth.
            float k = (i + 0.5f) / steps;
            float wd = (startWidth + (endWidth - startWidth) * k) * 4;
            // The +1 makes each step overlap the next, so rounding never leaves a gap. For
            // example, L = 40 gives step 0 rows 0..8 and step 1 rows 7..15.
            int y0 = Math.round(L * i / steps), y1 = Math.round(L * (i + 1) / steps) + 1;
            int hw = Math.max(1, Math.round(wd / 2));
            ctx.method_25294(-hw, y0, hw, y1, edge);
            // Single-colour parts, and beams with a half-width of 3 or less, get only the edge
            // fill.
            if (skin == edge || hw <= 3) continue;
            // The inner fill is at least 2 and about 78% of the half-width, leaving the edge
            // colour as a border. The lit strip covers the left third of the inner fill.
            int in = Math.max(2, Math.round(hw * 0.78f));
            ctx.method_25294(-in, y0, in, y1, skin);
            ctx.method_25294(-in, y0, -in + Math.max(1, in / 3), y1, LIT);               // lit side
        }
        m.method_22909();
    }
}
