package com.obnonex.client;

import com.obnonex.core.Blink;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.crawler.CrawlerEntity;
import com.obnonex.glimpse.GlimpseEntity;
import com.obnonex.lore.DeanEntity;
import com.obnonex.lore.KailanEntity;
import com.obnonex.lore.KevEntity;
import com.obnonex.lore.TomEntity;
import com.obnonex.net.PenumbraPayloads;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1569;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3959;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Blinks (piscadas): owns the shared {@link com.obnonex.core.Blink} clock,
 * requests blinks on fast turns, on watched things passing through view and
 * when a jumpscare ends, and draws the eyelids over the screen.
 */
public final class BlinkClient {
    private BlinkClient() {}

    /** How far around the player things are watched. */
    static final double RANGE = 24.0;
    /** Range for ordinary hostile mobs; special entities count out to RANGE. */
    static final double MOB_RANGE = 12.0;
    /** Ticks before the same entity can cause another pass blink. */
    static final int PER_THING_GAP = 80;

    /** Last tick's position of every watched thing, by id. */
    private static final Map<Integer, class_243> PREV = new HashMap<>();
    /**
     * Tick of each entity's last pass blink, by id; trimmed once it holds more than 64 entries.
     */
    private static final Map<Integer, Long> LAST_PASS = new HashMap<>();
    private static final com.obnonex.core.Blink.TurnDetector TURN = new com.obnonex.core.Blink.TurnDetector();
    private static class_243 prevEye;
    private static boolean wasScare;
    private static class_638 lastWorld;
    private static long tickNo;

    public static void register() {
        Blink.game().addListener(new Blink.Listener() {
            @Override public void starting(Blink.Reason r) {
                // Tell the server why the eyes closed, when it can hear it.
                class_310 m = class_310.method_1551();
                if (m.field_1724 != null
                        && ClientPlayNetworking.canSend(PenumbraPayloads.Blinked.ID)) {
                    ClientPlayNetworking.send(new PenumbraPayloads.Blinked(r.ordinal()));
                }
                if (SelfTest.active()) {
                    PenumbraClient.LOG.info("Penumbra: piscada ({})",
                            r.name().toLowerCase(Locale.ROOT));
                }
            }
        });
    }

    private static boolean on() {
        PenumbraConfig c = PenumbraClient.config();
        return c.blink;
    }

    /** One visual frame: feed the turn detector unless blocked, then step
     *  the lid; a blocked frame gets no natural blinks. */
    static void frame(double dt, double yaw, double pitch, boolean blocked) {
        Blink b = Blink.game();
        if (!on()) {
            b.reset();
            TURN.reset();
            return;
        }
        if (Double.isNaN(yaw) || blocked) {
            TURN.reset();
        } else if (TURN.feed(dt, yaw, pitch)) {
            b.request(Blink.Reason.TURN);
        }
        b.step(dt, blocked ? 0.0 : PenumbraClient.config().blinkNatural);
    }

    /** A blink after a scare. */
    public static void scare() {
        if (on()) Blink.game().request(Blink.Reason.SCARE);
    }

    public static void onTick(class_310 mc) {
        class_638 w = mc.field_1687;
        class_746 pl = mc.field_1724;
        // Also fires when leaving a world, because w becomes null, and it runs before the null
        // check below.
        if (w != lastWorld) {
            // A new world: entity ids and positions start over.
            lastWorld = w;
            PREV.clear();
            LAST_PASS.clear();
            Blink.game().reset();
            TURN.reset();
            prevEye = null;
        }
        // Blink once a jumpscare ends.
        boolean scare = com.obnonex.client.JumpscareClient.active();
        // Tracked before the early return, so a scare that ends while paused or off is still
        // noticed; scare() itself checks on().
        if (wasScare && !scare) scare();
        wasScare = scare;
        if (w == null || pl == null || mc.method_1493() || !on()) return;
        // Counts only unpaused in-world ticks with blinks on, so PER_THING_GAP is measured in
        // these ticks.
        tickNo++;
        // No pass blinks while a cutscene, a screen, a jumpscare, a memory
        // or the finale owns the view; positions are still tracked.
        boolean blocked = CutsceneClient.active()
                || mc.field_1755 != null
                || scare
                || com.obnonex.client.Chapter2Client.memoryPlaying()
                || com.obnonex.client.Chapter3Client.memoryPlaying()
                || HouseMemoryClient.playing()
                || FinaleClient.active();
        // Last tick's eye position, for the sweep angle.
        class_243 eye = pl.method_33571();
        class_243 look = pl.method_5828(1f);
        // On the first tick the previous eye is taken as the current one.
        class_243 pe = prevEye == null ? eye : prevEye;
        prevEye = eye;
        Map<Integer, class_243> now = new HashMap<>();
        // Half the field of view plus a margin, capped at 75 degrees.
        double half = Math.min(75.0, mc.field_1690.method_41808().method_41753() * 0.5 + 10.0);
        boolean fired = false;
            for (class_1297 e : w.method_8333(pl,
                    new class_238(pl.method_24515()).method_1014(RANGE), BlinkClient::watched)) {
                // Aims at 60% of the entity's height, e.g. 1.08 above the feet for a 1.8-tall mob.
                class_243 at = e.method_19538().method_1031(0, e.method_17682() * 0.6, 0);
                double d = at.method_1022(eye);
                if (e instanceof class_1569
                        && !special(e) && d > MOB_RANGE) continue;
                now.put(e.method_5628(), at);
                class_243 was = PREV.get(e.method_5628());
                // The labelled block lets a too-recent entity skip only the blink test; its
                // position is already recorded. The fired check allows at most one pass blink per
                // tick.
                If: if (!fired && !blocked && was != null) {
                    Long lp = LAST_PASS.get(e.method_5628());
                    if (lp != null && tickNo - lp < PER_THING_GAP) break If;
                    double angNow = angle(look, at.method_1020(eye));
                    double angPrev = angle(look, was.method_1020(eye));
                    // The entity's own sweep as seen by the eye: from the previous eye to its
                    // previous spot, against the current eye to its current spot.
                    double sweep = angle(was.method_1020(pe), at.method_1020(eye));
                    double moved = at.method_1022(was);
                    // The order matters: the raycast runs only when the geometry passes, and the
                    // request comes last, so LAST_PASS is stamped only when Blink accepts the
                    // blink.
                    if (com.obnonex.core.Blink.PassDetector.passes(
                            angNow, angPrev, sweep, d, moved, half, true)
                            && clear(w, eye, at, pl)
                            && Blink.game().request(Blink.Reason.PASS)) {
                        LAST_PASS.put(e.method_5628(), tickNo);
                        fired = true;
                        if (SelfTest.active()) {
                            PenumbraClient.LOG.info("Penumbra: piscada: {} passou na vista",
                                    e.method_5864().method_35050());
                        }
                    }
                }
            }
        // Only entities seen this tick survive, so one that leaves range loses its previous
        // position.
        PREV.clear();
        PREV.putAll(now);
        if (LAST_PASS.size() > 64) {
            // Entries older than the gap no longer hold anything back.
            LAST_PASS.entrySet().removeIf(x -> tickNo - x.getValue() > PER_THING_GAP);
        }
    }

    private static boolean special(class_1297 e) {
        return e instanceof GlimpseEntity || e instanceof TomEntity
                || e instanceof CrawlerEntity || e instanceof DeanEntity
                || e instanceof KevEntity || e instanceof KailanEntity;
    }

    private static boolean watched(class_1297 e) {
        if (!e.method_5805() || e.method_5767()) return false;
        // A hidden crawler is not watched.
        if (e instanceof CrawlerEntity c) return !c.hidden();
        return special(e) || e instanceof class_1569;
    }

    private static double angle(class_243 a, class_243 b) {
        double la = a.method_1033();
        double lb = b.method_1033();
        // A zero-length vector yields 0 degrees instead of NaN.
        if (la < 1e-6 || lb < 1e-6) return 0;
        // Clamped because rounding can push the cosine just outside [-1, 1], which makes acos NaN.
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, a.method_1026(b) / (la * lb)))));
    }

    private static boolean clear(class_638 w, class_243 from, class_243 to, class_1297 viewer) {
        class_239 r = w.method_17742(
                new class_3959(from, to,
                        class_3959.class_3960.field_23142,
                        class_3959.class_242.field_1348, viewer));
        // Clear when nothing is hit, or when the hit lies within 1 block of the target (squared
        // distance under 1).
        return r.method_17783() == class_239.class_240.field_1333
                || r.method_17784().method_1025(to) < 1.0;
    }


    /** Vertical strips across the width: a curtain, not a quad. */
    private static final int STRIPS = 160;
    /** Where the eyelids meet as the lid closes, as a fraction of the height. */
    private static final double MEET = 0.7;
    private static final int LID = 0x070302, SKIN = 0x2A0E08;

    /** Two eyelids drawn in strips, each edge fading softly, over a dimming
     *  of the world behind them. */
    public static void render(class_332 ctx) {
        double closure = Blink.game().closure();
        if (closure <= 0.001 || !on()) return;
        class_310 mc = class_310.method_1551();
        float gs = (float) mc.method_22683().method_4495();
        int w = mc.method_22683().method_4489();
        int h = mc.method_22683().method_4506();
        class_4587 ms = ctx.method_51448();
        ms.method_22903();
        // Undoes the GUI scale so the strips are laid out in framebuffer pixels, matching w and h.
        ms.method_22905(1f / gs, 1f / gs, 1f);
        // Smoothstep: a closure of 0.25 gives about 0.156, and 0.5 gives 0.5.
        double eased = closure * closure * (3 - 2 * closure);
        // The world goes dark behind the lid.
        int dim = (int) Math.round(255 * 0.5 * eased);
        if (dim > 0) ctx.method_25294(0, 0, w, h, dim << 24 | SKIN);
        // Each strip gets its own openness, so the opening is narrower
        // towards the screen's sides.
        double feather = h * (0.11 + 0.06 * (1 - closure));
        double open = 1 - eased;
        // The meeting line moves down towards MEET as the lid closes.
        double centre = h * (0.5 + (MEET - 0.5) * eased);
        double halfMax = h * 0.5 + feather;
        // At least 2 pixels wide; a 1920-pixel width gives 12-pixel strips, 160 of them.
        int sw = Math.max(2, (int) Math.ceil(w / (double) STRIPS));
        for (int x0 = 0; x0 < w; x0 += sw) {
            int x1 = Math.min(w, x0 + sw);
            // 0 at the middle of the screen, 1 at its sides.
            double u = (((x0 + x1) * 0.5) - w * 0.5) / (w * 0.5);
            // 1 at the middle; at the sides (1 - 0.38)^0.9 ≈ 0.65, so the opening narrows there.
            double shape = Math.pow(Math.max(0, 1 - 0.38 * u * u), 0.9);
            // Goes negative as open nears 0, down to -1.25 × feather, so the lids overrun the
            // meeting line and cover it fully.
            double half = (halfMax * open * (0.82 + 0.18 * shape)
                    - feather * 1.25 * (1 - open));
            // The upper lid travels further than the lower one.
            double top = centre - half * 1.4 * 0.9;
            double bot = centre + half * (2 - 1.4) * 0.9;
            lid(ctx, x0, x1, top, -1, feather, h);
            lid(ctx, x0, x1, bot, 1, feather * 0.80, h);
        }
        ms.method_22909();
    }

    /** One lid edge of one strip: solid away from the edge, fading to clear at it. */
    private static void lid(class_332 ctx, int x0, int x1, double edge,
                            int dir, double feather, int h) {
        // The LID colour at alpha FF, B0 and 00.
        int solid = 0xFF070302, half = 0xB0070302, clear = 0x070302;
        if (dir < 0) { // the upper lid: dark at the top, clear at the meeting edge
            int outer = (int) Math.round(edge - feather), mid = (int) Math.round(edge - feather * 0.45), inner = (int) Math.round(edge);
            // Each band is clipped to [0, h] and drawn only when it is non-empty after clipping.
            if (outer > 0) ctx.method_25294(x0, 0, x1, Math.min(h, outer), solid);
            if (mid > Math.max(0, outer)) ctx.method_25296(x0, Math.max(0, outer), x1, Math.min(h, mid), solid, half);
            if (inner > Math.max(0, mid)) ctx.method_25296(x0, Math.max(0, mid), x1, Math.min(h, inner), half, clear);
        } else { // the lower lid: opposite
            int outer = (int) Math.round(edge + feather), mid = (int) Math.round(edge + feather * 0.45), inner = (int) Math.round(edge);
            if (outer < h) ctx.method_25294(x0, Math.max(0, outer), x1, h, solid);
            if (outer > Math.max(0, mid)) ctx.method_25296(x0, Math.max(0, mid), x1, Math.min(h, outer), half, solid);
            if (mid > Math.max(0, inner)) ctx.method_25296(x0, Math.max(0, inner), x1, Math.min(h, mid), clear, half);
        }
    }
}
