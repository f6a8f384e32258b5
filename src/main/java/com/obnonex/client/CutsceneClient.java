package com.obnonex.client;

import com.obnonex.core.lore.CutsceneScript;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.net.PenumbraPayloads;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_5819;

/**
 * Client side of the scripted cutscenes. The server sends a start packet and a stream of tick
 * updates, and this class plays the script back from its own copy of the data.
 *
 * Playing it, the local player is the sitter. Watching it, another player is the sitter and the
 * local player only looks on. The spectator flag is what tells the two apart.
 */
public final class CutsceneClient {

    private static boolean active;
    private static CutsceneScript script = ReunionCutscene.SCRIPT;
    private static int tick;
    private static int tomId = -1;
    private static int crawlerId = -1;
    /** Whose scene this is. The local player while playing; the watched player while spectating. */
    private static int sitterId = -1;
    private static boolean spectator;
    private static class_243 center = class_243.field_1353;
    /** Eye position: sent by the server at the start, then taken from the player each camera frame. */
    private static class_243 eye = class_243.field_1353;
    private static int escHeld;
    private static boolean skipSent;
    private static boolean savedHud;
    /** The sitter's head, smoothed per frame before it is drawn. */
    private static float headYaw;
    private static float headPitch;
    private static long headFrame;
    /** Field of view in degrees, written from outside this class. */
    public static double gameFov;

    /** Where the player was looking when the scene started, so the turn-out starts from it
     *  instead of jumping. */
    private static float startYaw;
    private static float startPitch;

    /** Ticks the camera takes to turn from the player's starting look toward the pair. */
    static final double TURN_IN = 16;

    /** Close-up framing, set from outside: {target (below 0.5 is Tom, else the crawler), distance,
     *  height, yaw offset, optional camera height}. Null for the scripted camera. */
    public static double[] closeup;

    private CutsceneClient() {}

    /**
     * Handle one cutscene packet from the server.
     */
    public static void onPacket(PenumbraPayloads.Cutscene c) {
        class_310 mc = class_310.method_1551();
        switch (c.kind()) {
            case PenumbraPayloads.Cutscene.START -> {
                // Save the player's setting only on the first START; a START during a running
                // scene would otherwise save the hidden state and restore that at the end.
                if (!active) savedHud = mc.field_1690.field_1842;
                active = true;
                script = CutsceneScript.of(c.scene());
                tick = c.tick();
                tomId = c.tomId();
                crawlerId = c.crawlerId();
                // The sitter is whoever we are watching. Absence is the player; being someone else
                // means we are watching rather than playing.
                sitterId = c.sitter() >= 0 ? c.sitter() : (mc.field_1724 != null ? mc.field_1724.method_5628() : -1);
                spectator = mc.field_1724 != null && sitterId != mc.field_1724.method_5628();
                center = new class_243(c.cx(), c.cy(), c.cz());
                eye = new class_243(c.ex(), c.ey(), c.ez());
                headPitch = 0;
                headYaw = 0;
                headFrame = 0;
                class_1297 sitter = sitter(mc);
                if (sitter != null) {
                    startYaw = sitter.method_36454();
                    startPitch = sitter.method_36455();
                }
                escHeld = 0;
                skipSent = false;
                CutsceneCamera.reset();
                mc.field_1690.field_1842 = true;
            }
            // Only moves forward, so a late or repeated skip packet never rewinds the scene and
            // replays cues.
            case PenumbraPayloads.Cutscene.SKIP -> tick = Math.max(tick, c.tick());
            // Anything else: put back the HUD and let go.
            default -> stop(mc);
        }
    }

    private static void stop(class_310 mc) {
        // Restore only when a scene was running, so a stop while inactive cannot overwrite the
        // setting with a stale saved value.
        if (active) mc.field_1690.field_1842 = savedHud;
        active = false;
        // Clearing the ids makes isTom, inScene and form false for everyone once stopped.
        sitterId = crawlerId = tomId = -1;
        spectator = false;
    }

    /** Watching rather than being somebody. */
    public static boolean spectator() { return active && spectator; }

    /** The watched player, or the local player when not watching or when the sitter is not loaded. */
    static class_1297 sitter(class_310 mc) {
        class_1297 e = spectator && mc.field_1687 != null ? mc.field_1687.method_8469(sitterId) : null;
        return e != null ? e : mc.field_1724;
    }

    private static boolean isSitter(class_1297 e) {
        class_310 mc = class_310.method_1551();
        return e != null && (spectator ? e.method_5628() == sitterId : e == mc.field_1724);
    }

    public static void onTick(class_310 mc) {
        if (!active) return;
        // The world or the player went away mid-scene, so the scene ends and the HUD is restored.
        if (mc.field_1687 == null || mc.field_1724 == null) { stop(mc); return; }
        // Freeze while the game is paused.
        if (mc.method_1493()) return;
        tick++;
        for (ReunionCutscene.Cue cue : script.cues()) {
            // Cues fire on the exact tick. A START or SKIP that jumps the tick forward never plays
            // the cues it passes over.
            if (cue.tick() != tick) continue;
            class_2960 id = class_2960.method_60655("penumbra", cue.event());
            class_3414 ev = class_3414.method_47908(id);
            // Speaker 0 is sound at the pair. Speaker 2 is the crawler. Speaker 3 is Tom together
            // with the crawler. Any other value is Tom alone. Entities not loaded here are null.
            if (cue.speaker() == 0) {
                // No speaker: played on the master channel at the pair's position.
                class_243 at = pairPos(mc, 1f).method_1031(0, 1, 0);
                mc.method_1483().method_4873(new class_1109(ev, class_3419.field_15250, 1f, 1f,
                        class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350));
            } else {
                class_1297 tom = mc.field_1687.method_8469(tomId);
                class_1297 gui = mc.field_1687.method_8469(crawlerId);
                class_1297 a = cue.speaker() == 2 ? gui : tom;
                class_1297 b = cue.speaker() == 3 ? gui : null;
                mc.method_1483().method_4873(new CutsceneVoice(ev, a, b, center));
            }
        }
        // The scene has a definite end. Stop there instead of holding a frozen camera forever.
        if (tick > script.length() + 40) { stop(mc); return; }
        // Skip: hold ESC for the script's skipHold ticks. A player may only skip before skipTo;
        // a watcher can always leave.
        boolean esc = class_3675.method_15987(mc.method_22683().method_4490(), 256);
        // Any release resets the count, so the hold must be unbroken.
        escHeld = esc ? escHeld + 1 : 0;
        // skipSent limits the request to one per scene, and START clears it. Outside this check,
        // escHeld keeps counting while ESC is held.
        if (escHeld >= script.skipHold() && !skipSent && (spectator || tick < script.skipTo())) {
            skipSent = true;
            // The request is only sent when the server accepts it; a watcher still leaves locally
            // either way.
            if (ClientPlayNetworking.canSend(PenumbraPayloads.CutsceneSkip.ID)) {
                ClientPlayNetworking.send(new PenumbraPayloads.CutsceneSkip(tick));
            }
            // A watcher stops its own playback.
            if (spectator) stop(mc);
        }
    }

    /**
     * The current line of dialogue, drawn near the bottom for as long as it is being said, plus the
     * watching notice and the skip prompt near the top.
     */
    public static void renderLine(class_332 ctx) {
        if (!active) return;
        class_310 mc = class_310.method_1551();
        // While we are watching, say so for the first ticks. It only shows while the skip prompt
        // does not, so the top of the screen is never two things at once.
        if (spectator && escHeld < 10 && tick < 100) {
            class_1297 who = sitter(mc);
            class_2561 watching = class_2561.method_43469("penumbra.cutscene.watching",
                    who == null ? "" : who.method_5477().getString());
            int wx = (ctx.method_51421() - mc.field_1772.method_27525(watching)) / 2;
            // Fades in over ticks 0 to 10 and out over ticks 90 to 100, peaking at 200. At tick 5,
            // 5/10 gives an alpha of 100.
            int wa = (int) (200 * Math.min(1, Math.min(tick, 100 - tick) / 10.0));
            // Alpha goes in the top byte; below 8 it is not drawn.
            if (wa > 8) ctx.method_51439(mc.field_1772, watching, wx, 14, (wa << 24) | 0xE8E4DC, false);
        }
        // Once ESC has been held a moment, a bar fills toward the skip.
        if (escHeld >= 10 && !skipSent && (spectator || tick < script.skipTo())) {
            // Progress runs from 0 at 10 held ticks to 1 at skipHold. With skipHold 40, 25 held
            // ticks give 15/30 = 0.5. The max(1, …) keeps the divisor positive when skipHold is 10
            // or less.
            float k = Math.min(1f, (escHeld - 10f) / Math.max(1, script.skipHold() - 10));
            // A watcher's ESC leaves; a player's skips.
            class_2561 p = class_2561.method_43471(spectator ? "penumbra.cutscene.leave" : "penumbra.cutscene.skip");
            int pw = mc.field_1772.method_27525(p);
            int px = (ctx.method_51421() - pw) / 2;
            int py = 14;
            ctx.method_25294(px - 4, py - 3, px + pw + 4, py + 11, 0x80000000);
            // The fill line spans the bottom pixel row of the backing box and grows with k.
            ctx.method_25294(px - 4, py + 10, px - 4 + Math.round((pw + 8) * k), py + 11, 0xC0E8E4DC);
            ctx.method_51439(mc.field_1772, p, px, py, 0xFFE8E4DC, false);
        }

        ReunionCutscene.Cue c = script.lineAt(tick);
        if (c == null) return;
        class_2561 text = class_2561.method_43471(c.line());
        int age = tick - c.tick();
        int left = c.tick() + c.lineTicks() - tick;
        // Each line fades in over its first 6 ticks and out over its last 6. At age 3, alpha is
        // 255 * 3/6 = 127.
        int a = (int) (255 * Math.min(1, Math.min(age, left) / 6.0));
        if (a < 8) return;
        Subtitle.draw(ctx, mc.field_1772, text, ctx.method_51443() - 48, a, 0xE8E4DC);
    }

    /** Id of the current script. */
    public static int sceneId() { return script.id(); }

    /**
     * The game's field of view setting, in degrees.
     */
    public static double lensFov() {
        // Casting to int drops the fractional part of the setting.
        return (int) class_310.method_1551().field_1690.method_41808().method_41753();
    }

    // ----------------------------------------------------------------------------------- playback

    public static boolean active() { return active || FinaleClient.active(); }

    /** Position on the script's timeline at this frame. */
    public static double time(float tickDelta) {
        return script.timeline(tick + tickDelta);
    }

    /** Who is speaking as this is drawn, or 0 when no scene is playing. */
    public static int speaker() {
        // Uses this frame's partial tick, so the speaker changes in step with what is drawn.
        return active ? script.speakerAt(rawTime(class_310.method_1551().method_60646().method_60637(false))) : 0;
    }

    /** Ticks into the scene, including the partial tick. */
    public static double rawTime(float tickDelta) { return tick + tickDelta; }

    /**
     * Camera position and angles {x, y, z, yaw, pitch}, or null when there is none.
     */
    public static double[] camera(float tickDelta) {
        if (!active) {
            return FinaleClient.camera(tickDelta);
        }
        if (class_310.method_1551().field_1687 == null || class_310.method_1551().field_1724 == null) return null;
        class_310 mc = class_310.method_1551();
        double t = time(tickDelta);

        class_1297 a = mc.field_1687.method_8469(tomId);
        class_1297 b = mc.field_1687.method_8469(crawlerId);

        // A close-up overrides the scripted camera while its target is loaded.
        if (closeup != null) {
            // Below 0.5 selects Tom, otherwise the crawler. If the chosen one is not loaded, the
            // scripted camera below is used.
            class_1297 tg = closeup[0] < 0.5 ? a : b;
            if (tg != null) {
                class_243 at = tg.method_30950(tickDelta).method_1031(0, closeup[2], 0);
                // Bearing from the target's body rotation plus the close-up's own offset.
                double ang = Math.toRadians(class_3532.method_17821(tickDelta,
                                tg instanceof class_1309 l ? l.field_6220 : tg.field_5982,
                                tg instanceof class_1309 l2 ? l2.field_6283 : tg.method_36454())
                        + closeup[3]);
                // Offsets by the distance along (-sin, cos) of the bearing. At bearing 0 with
                // distance 2, the camera sits 2 blocks toward +z. The optional fifth value shifts
                // it vertically on top of that.
                class_243 cam = at.method_1031(-Math.sin(ang) * closeup[1], closeup.length > 4 ? closeup[4] : 0, Math.cos(ang) * closeup[1]);
                class_243 d = at.method_1020(cam);
                // Yaw is atan2(-dx, dz) and pitch is negative when looking up, matching the
                // bearing convention used above.
                return new double[]{cam.field_1352, cam.field_1351, cam.field_1350, Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)), -Math.toDegrees(Math.atan2(d.field_1351, Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350)))};
            }
        }
        double[] c = CutsceneCamera.place(mc, script, a, b, center, t, tickDelta);
        // The player's current eye position.
        class_1297 sitter = sitter(mc);
        eye = sitter.method_30950(tickDelta).method_1031(0, sitter.method_5751(), 0);

        // How far the view is blended toward the player's eyes; the handheld shake fades as it is.
        double k = script.camera(t).eyes();
        // Shake amplitude shrinks as k grows and is zero once the view is fully at the eyes.
        double[] hh = ReunionCutscene.handheld(t, 0.8 * (1 - k));
        // Treat a near-zero blend as none, so the eye look below is skipped entirely.
        if (k <= 0.001) {
            // Scripted camera only.
            return new double[]{ c[0] + hh[2], c[1] + hh[3], c[2] + hh[4], c[3] + hh[0], c[4] + hh[1] };
        }

        // After the rise, look exactly where the player is looking.
        float eyeYaw, eyePitch;
        if (t >= script.riseStart()) {
            eyeYaw = sitter.method_5705(tickDelta);
            eyePitch = sitter.method_5695(tickDelta);
        } else {
            // Before it, look at the pair, easing out of the player's starting look over TURN_IN ticks.
            class_243 to = CutsceneCamera.pairLook(a, b, center, tickDelta, script, t).method_1020(eye);
            eyeYaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
            eyePitch = (float) -Math.toDegrees(Math.atan2(to.field_1351, Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));

            // Uses raw ticks, not timeline time, with a smoothstep ease. At tick 4 of 16, 0.25
            // becomes 0.156.
            double turn = Math.min(1, rawTime(tickDelta) / TURN_IN);
            turn = turn * turn * (3 - 2 * turn);
            // Yaw lerps around the circle; pitch does not wrap, so a plain lerp is used.
            eyeYaw = class_3532.method_17821((float) turn, startYaw, eyeYaw);
            eyePitch = (float) lerp(startPitch, eyePitch, turn);
        }
        // Shortest way around, or the camera spins the long way whenever the player faced away.
        float w = (float) k;
        // Yaw is blended around the circle; pitch uses a straight blend.
        double yaw = class_3532.method_17821(w, (float) (c[3] + hh[0]), eyeYaw);
        double pitch = class_3532.method_16439(w, (float) (c[4] + hh[1]), eyePitch);
        // Position moves in a straight line from the scripted camera to the eye by k.
        return new double[]{ lerp(c[0], eye.field_1352, k), lerp(c[1], eye.field_1351, k), lerp(c[2], eye.field_1350, k), yaw, pitch };
    }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    /** The point between the pair, whichever of them is loaded, or the scene center. */
    private static class_243 pairPos(class_310 mc, float tickDelta) {
        class_1297 a = mc.field_1687 == null ? null : mc.field_1687.method_8469(tomId);
        class_1297 b = mc.field_1687 == null ? null : mc.field_1687.method_8469(crawlerId);
        if (a != null && b != null) {
            // Midpoint of the two positions.
            return a.method_30950(tickDelta).method_1019(b.method_30950(tickDelta)).method_1021(0.5);
        }
        if (b != null) return b.method_30950(tickDelta);
        if (a != null) return a.method_30950(tickDelta);
        return center;
    }

    /**
     * Fear at this moment, from the scene time and the player's distance to the crawler.
     */
    public static float fear(float tickDelta) {
        class_310 mc = class_310.method_1551();
        // Acts as "far away" when the crawler or the sitter is not loaded.
        double d = 99;
        class_1297 g = mc.field_1687 == null ? null : mc.field_1687.method_8469(crawlerId);
        class_1297 sitter = sitter(mc);
        if (g != null && sitter != null) d = Math.sqrt(g.method_5858(sitter));
        return (float) script.fear(time(tickDelta), d);
    }

    /**
     * Where the sitter is looking: at whoever is speaking, otherwise at the pair.
     *
     * @return {headYaw, headPitch} in radians, relative to the body, or null for hands off.
     */
    public static float[] headLook(class_1297 e, float tickDelta) {
        class_310 mc = class_310.method_1551();
        if (!active || !isSitter(e) || mc.field_1687 == null || !(e instanceof class_1309 le)) return null;

        int sp = script.speakerAt(rawTime(tickDelta));
        class_1297 tom = mc.field_1687.method_8469(tomId);
        class_1297 gui = mc.field_1687.method_8469(crawlerId);
        // Scene 2 puts its speakers at different heights.
        boolean kevDean = script.id() == 2;

        class_243 target;
        if (sp == 1 && tom != null) target = tom.method_30950(tickDelta).method_1031(0, kevDean ? 0.55 : 1.7, 0);
        else if (sp == 2 && gui != null) target = gui.method_30950(tickDelta).method_1031(0, kevDean ? 1.6 : 0.9, 0);
        else target = pairPos(mc, tickDelta).method_1031(0, 1.3, 0);

        // A fixed height of 0.9 above the feet is used here rather than the entity's own eye
        // height.
        class_243 eye = le.method_30950(tickDelta).method_1031(0, 0.9, 0);
        double dx = target.field_1352 - eye.field_1352, dy = target.field_1351 - eye.field_1351, dz = target.field_1350 - eye.field_1350;
        float body = class_3532.method_17821(tickDelta, le.field_6220, le.field_6283);
        // Relative to the interpolated body yaw, wrapped to -180..180, then limited to ±70 so the
        // head never turns past the shoulders.
        float want = class_3532.method_15393((float) Math.toDegrees(Math.atan2(-dx, dz)) - body);
        want = class_3532.method_15363(want, -70F, 70F);
        float wantPitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        // Limited to 45 up and 30 down.
        wantPitch = class_3532.method_15363(wantPitch, -45F, 30F);

        // Eased per frame, so the head does not snap between ticks.
        long now = System.nanoTime();
        // The first frame uses dt 1, which gives k 1 and puts the head straight on target. Later
        // frames cap dt at 0.1, so k is at most 0.5 after a stall; at 60 fps dt is about 0.0167
        // and k about 0.083.
        double dt = headFrame == 0 ? 1 : Math.min(0.1, (now - headFrame) / 1.0E9);
        headFrame = now;
        float k = (float) Math.min(1, dt * 5);
        // The wrapped difference turns the head the short way across the ±180 seam.
        headYaw += class_3532.method_15393(want - headYaw) * k;
        headPitch += (wantPitch - headPitch) * k;
        return new float[] { (float) Math.toRadians(headYaw), (float) Math.toRadians(headPitch) };
    }

    /** Whether to render the player's own model for the scene. */
    public static boolean thirdPerson(float tickDelta) {
        if (!active) return FinaleClient.thirdPerson(tickDelta);
        // Below 0.6 eye blend, the camera is far enough out to show the player's model.
        return script.camera(time(tickDelta)).eyes() < 0.6;
    }

    /**
     * The sitter's pose, keyed on scene time; 0 for anyone else.
     */
    public static float lie(class_1297 e, float tickDelta) {
        if (!active) return FinaleClient.lie(e);
        if (!isSitter(e)) return 0;
        return (float) script.sit(time(tickDelta));
    }

    /** The puppet stance for an entity's shape at this moment, or null when it is not cast in the scene. */
    public static ReunionCutscene.Form form(class_1297 e) {
        if (!active || e == null) return null;
        int id = e.method_5628();
        // Time at partial tick 0, so the stance steps once per tick.
        return id == tomId || id == crawlerId ? script.form(time(0)) : null;
    }

    public static CutsceneScript script() { return script; }

    /** Whether the small scene (id 2) is playing. */
    public static boolean kevDean() { return active && script.id() == 2; }

    /** The script's hush at the current tick, or 0 when no scene is playing. */
    public static double hush() { return active ? script.hush(time(0)) : 0; }

    public static boolean isTom(class_1297 e) {
        return active && e != null && e.method_5628() == tomId;
    }

    /** The other one of the pair. Null once either is out of the world. */
    public static class_1297 partner(class_1297 e) {
        if (!inScene(e) || mc().field_1687 == null) return null;
        // If e is Tom, returns the crawler; otherwise returns Tom.
        return mc().field_1687.method_8469(e.method_5628() == CutsceneClient.tomId ? crawlerId : tomId);
    }

    public static boolean inScene(class_1297 e) {
        return active && e != null && (e.method_5628() == tomId || e.method_5628() == crawlerId);
    }

    private static class_310 mc() { return class_310.method_1551(); }

}
