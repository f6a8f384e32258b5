package com.obnonex.client;

import com.obnonex.PenumbraMain;
import com.obnonex.client.rig.KailanRig;
import com.obnonex.client.rig.Rigs;
import com.obnonex.core.lore.CameraRoom;
import com.obnonex.core.lore.Chapter3Sounds;
import com.obnonex.core.lore.DialoguePacer;
import com.obnonex.core.lore.Finale;
import com.obnonex.core.lore.FreezeLook;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.lore.ReunionCutscene;
import com.obnonex.core.lore.ShotRig;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.net.PenumbraPayloads;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_3959;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_7833;

/**
 * The finale on the client: the scene, the choice, the chosen ending and the credits, played
 * around the anchor and yaw the server sent.
 */
public final class FinaleClient {
    private FinaleClient() {
    }

    /**
     * Null means the finale is inactive.
     */
    private static Stage stage;
    // The scene's origin in the world; figures are placed relative to it and the yaw
    private static class_243 anchor = class_243.field_1353;
    private static float yaw;
    private static boolean seen;
    private static int tick;

    /** The smoothed camera position of the previous frame, {@code null} to snap. */
    private static class_243 smoothCam;
    /** Whether the choice screen shows the waiting state. */
    private static boolean waiting;
    /** Scene time of the chosen ending, counted from the moment of the choice. */
    private static int endTick;
    /**
     * 0 before the choice, 1 for ending A, 2 for ending B.
     */
    private static int choice;
    /** Ticks Esc has been held; reaching 40 skips ahead. */
    private static int escHeld;
    /** Real ticks played in the scene, before pacing. */
    private static int rt;
    /** Real ticks played in the ending, before pacing. */
    private static int re;
    /** The looping ambience, stopped on every exit. */
    private static class_1113 loop;
    /**
     * The hidden-HUD option as it was before the finale forced it on, restored by stop().
     */
    private static boolean savedHud;

    static final class_2960 HUMAN_KAILAN = Rigs.tex("human_kailan");
    static final class_2960 HUMAN_KAILAN_GLOW = Rigs.tex("human_kailan_glow");
    private static HumanFormModel human;
    // The side offset that last framed clearly, tried first on the next frame
    private static double sideOffset;

    public static boolean active() {
        return stage != null;
    }

    /**
     * Starts the finale. {@code data} carries the yaw (low 9 bits), whether the scene was seen
     * before, the waiting flag and, for a finale already decided, the choice.
     */
    static void start(PenumbraPayloads.LoreEvent ev) {
        class_310 mc = class_310.method_1551();
        // Only the first start saves the option, so a restart does not save the value this mode
        // forced and later restore it.
        if (stage == null) {
            savedHud = mc.field_1690.field_1842;
        }
        anchor = new class_243(ev.x(), ev.y(), ev.z());
        // The payload layout is yaw in bits 0-8 (0 to 511 degrees), 0x200 seen, 0x400 decided,
        // bits 11-12 the choice, and 0x2000 waiting.
        yaw = ev.data() & 0x1ff;
        seen = (ev.data() & 0x200) != 0;
        waiting = (ev.data() & 0x2000) != 0;
        tick = 0;
        endTick = 0;
        rt = 0;
        re = 0;
        choice = 0;
        escHeld = 0;
        smoothCam = null;
        // Stage must be SCENE before the decided branch, or chosen() would ignore the call.
        stage = Stage.SCENE;
        mc.field_1690.field_1842 = true;
        if (mc.field_1755 != null) {
            mc.method_1507(null);
        }
        // Joining a finale that was already decided lands on the decision
        if ((ev.data() & 0x400) != 0) {
            tick = Finale.CHOICE;
            rt = Finale.PACE.realTick(Finale.CHOICE);
            // Bits 11-12 give 0 to 3, and chosen() plays A only for 1, so 0, 2 and 3 all land on
            // B.
            chosen(ev.data() >> 11 & 3);
        }
        PenumbraMain.LOG.info("Penumbra[cap3] cena final (cliente) em {}", anchor);
    }

    /**
     * The player decided. A = 1; anything else plays B. Closes the choice screen and switches to
     * the ending's clock.
     */
    static void chosen(int c) {
        // A repeated call is ignored once the ending runs, so the ending's clock is not reset to
        // zero.
        if (stage != Stage.SCENE && stage != Stage.CHOICE) {
            return;
        }
        choice = c == 1 ? 1 : 2;
        stage = Stage.ENDING;
        endTick = 0;
        re = 0;
        // Both clocks only move forward, so a choice that arrives before the scene reaches CHOICE
        // jumps ahead to it and never rewinds.
        tick = Math.max(tick, Finale.CHOICE);
        rt = Math.max(rt, Finale.PACE.realTick(Finale.CHOICE));
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof Chapter3Screens.Choice) {
            mc.method_1507(null);
        }
        stopLoop(mc);
    }

    /**
     * Updates the waiting flag and, while the choice is open, reopens the screen with it.
     */
    static void chooser(int data) {
        waiting = data != 0;
        class_310 mc = class_310.method_1551();
        if (stage == Stage.CHOICE) {
            mc.method_1507(new Chapter3Screens.Choice(waiting));
        }
    }

    /**
     * Tells the server, if it can be reached, and applies the choice here straight away — see
     * {@link #chosen}.
     */
    static void choose(int c) {
        // When the channel is not available the choice is still applied locally.
        if (ClientPlayNetworking.canSend(PenumbraPayloads.LoreChoice.ID)) {
            ClientPlayNetworking.send(new PenumbraPayloads.LoreChoice(c));
        }
        chosen(c);
    }

    /**
     * The debug showcase has taken over. This mode's own screens are closed with it, since
     * nothing else would close them once the finale has stopped.
     */
    static void showcaseAbort(class_310 mc) {
        if (stage == null) {
            return;
        }
        // Stopping first restores the HUD and silences the loop even if no screen needs closing.
        stop(mc);
        if (mc.field_1755 instanceof Chapter3Screens.Choice
                || mc.field_1755 instanceof Chapter3Screens.Credits) {
            mc.method_1507(null);
        }
    }

    private static void stop(class_310 mc) {
        // Restores only while active, so a second stop cannot apply a stale saved value.
        if (stage != null) {
            mc.field_1690.field_1842 = savedHud;
        }
        stage = null;
        FreezeLook.set(0.0);
        stopLoop(mc);
    }

    private static void stopLoop(class_310 mc) {
        if (loop != null) {
            mc.method_1483().method_4870(loop);
        }
        loop = null;
    }

    static void onTick(class_310 mc) {
        if (stage == null) {
            return;
        }
        // A lost world or player ends the finale and restores the HUD.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            stop(mc);
            return;
        }
        switch (stage) {
            case SCENE -> {
                // Cues fire for ticks in (prev, rt], so each fires exactly once while rt advances
                // by one.
                int prev = rt;
                rt++;
                // Scene time runs through the pacer, not one to one with real ticks
                tick = (int) Finale.PACE.scene(rt);
                cues(mc, Finale.PACED, prev, rt, false);
                // Room tone after the freeze, restarted every 400 ticks until the white
                if (tick > Finale.FREEZE + 40
                        && (loop == null || (tick - Finale.FREEZE) % 400 == 0)
                        && tick < Finale.INTO_WHITE) {
                    loop = play(mc, "freeze_room_tone", mc.field_1724.method_33571(), 0.5F);
                }
                // Esc is read from the window directly (256 is the GLFW key code for Escape)
                boolean esc = class_3675.method_15987(mc.method_22683().method_4490(), 256);
                // Holding Esc skips ahead, only once the scene has been seen before
                escHeld = esc && seen && tick < Finale.SKIP_TO ? escHeld + 1 : 0;
                // 40 held ticks is two seconds at 20 ticks per second; releasing Esc resets the
                // count.
                if (escHeld >= 40) {
                    tick = Finale.SKIP_TO;
                    // Jumping rt forward means the next window starts past the skipped cues, so
                    // none of them play.
                    rt = Finale.PACE.realTick(Finale.SKIP_TO);
                    escHeld = 0;
                    stopLoop(mc);
                }
                if (Finale.choice(tick)) {
                    stage = Stage.CHOICE;
                    loop = play(mc, "egg_float_loop", mc.field_1724.method_33571(), 0.6F);
                    mc.method_1507(new Chapter3Screens.Choice(waiting));
                }
            }
            case CHOICE -> {
                // Keeps the choice screen open and in step with the waiting flag
                if (!(mc.field_1755 instanceof Chapter3Screens.Choice ch) || ch.waiting != waiting) {
                    mc.method_1507(new Chapter3Screens.Choice(waiting));
                }
            }
            case ENDING -> {
                int prev = re;
                re++;
                endTick = (int) endPace().scene(re);
                cues(mc, choice == 1 ? Finale.PACED_A : Finale.PACED_B, prev, re, true);
                // The ending's length is in scene time, so it is converted to real ticks before
                // comparing with re.
                int len = endPace().realTick(choice == 1 ? Finale.END_A : Finale.END_B);
                if (re >= len) {
                    stage = Stage.CREDITS;
                    mc.method_1507(new Chapter3Screens.Credits(choice == 2, seen));
                }
            }
            case CREDITS -> {
                // Ends once the credits screen has been closed
                if (!(mc.field_1755 instanceof Chapter3Screens.Credits)) {
                    stop(mc);
                    return;
                }
            }
        }
        // The grey grade: ending A's own curve, none under the credits, the scene's otherwise
        FreezeLook.set(
                stage == Stage.ENDING && choice == 1 ? Finale.greyA(endTick)
                        : stage == Stage.CREDITS ? 0.0 : Finale.grey(tick));
    }

    /** The pace of the chosen ending. */
    private static DialoguePacer.Warp endPace() {
        return choice == 1 ? Finale.PACE_A : Finale.PACE_B;
    }

    /** Scene time for a frame, in the scene or in the ending. */
    private static double sceneTime(boolean ending, float td) {
        // td is the partial tick between 0 and 1, so scene time advances smoothly between ticks.
        return ending ? endPace().scene(re + td) : Finale.PACE.scene(rt + td);
    }

    /** Real (unpaced) time for a frame, used to find the line being spoken. */
    private static double realTime(boolean ending, float td) {
        return ending ? (double) (re + td) : rt + td;
    }

    /** The paced lines of the part being played. */
    private static List<Finale.Cue> pacedCues(boolean ending) {
        return ending ? choice == 1 ? Finale.PACED_A : Finale.PACED_B : Finale.PACED;
    }

    private static void cues(class_310 mc, List<Finale.Cue> cues,
                             int from, int to, boolean ending) {
        for (Finale.Cue c : cues) {
            if (c.tick() > from && c.tick() <= to) {
                class_243 at = where(c.who(), ending ? (double) endTick : tick, ending);
                play(mc, c.event(), at, 1.0F);
            }
        }
    }

    /**
     * Plays a sound at a position; spoken lines go to the voice category, the rest to ambient.
     */
    private static class_1113 play(class_310 mc, String event, class_243 at, float v) {
        class_1113 s = new class_1109(
                class_3414.method_47908(class_2960.method_60655("penumbra", event)),
                Chapter3Sounds.lineKey(event) != null ? class_3419.field_15246 : class_3419.field_15250,
                v, 1.0F, class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350);
        mc.method_1483().method_4873(s);
        return s;
    }

    // ---------------------------------------------------------------- placing the shot on this room

    /**
     * Places a point of the scene's space in the world, rotated by the scene's yaw about the anchor.
     */
    static class_243 world(double x, double y, double z) {
        // With yaw 0, scene x maps to world +x and scene z to world +z. With yaw 90, scene z = 1
        // lands at world x - 1, the direction a Minecraft yaw of 90 faces.
        double r = Math.toRadians(yaw);
        double fx = -Math.sin(r);
        double fz = Math.cos(r);
        double rx = Math.cos(r);
        double rz = Math.sin(r);
        return new class_243(
                anchor.field_1352 + rx * x + fx * z, anchor.field_1351 + y, anchor.field_1350 + rz * x + fz * z);
    }

    /** The figures of the scene, or of the chosen ending. */
    static List<Finale.Fig> figures(double t, boolean ending) {
        if (!ending) {
            return Finale.figures(t);
        }
        return choice == 1 ? Finale.figuresA(t) : Finale.figuresB(t);
    }

    private static class_243 where(Finale.Who who, double t, boolean ending) {
        class_310 mc = class_310.method_1551();
        if (who == Finale.Who.NONE || who == Finale.Who.ALL) {
            // NONE and ALL voice from two blocks in front of the player's eyes.
            return mc.field_1724.method_33571().method_1019(mc.field_1724.method_5720().method_1021(2.0));
        }
        for (Finale.Fig f : figures(t, ending)) {
            if (f.who() == who) {
                return world(f.x(), f.y() + 1.6, f.z());
            }
        }
        // A speaker no longer in the scene voices from above the anchor
        return anchor.method_1031(0.0, 1.6, 0.0);
    }

    /**
     * How tall a figure is for framing, by form and pose.
     */
    private static double height(Finale.Fig f) {
        // Kailan is tall unless in light form, kneeling or hugging; Kevin is shorter than the
        // rest.
        if (f.form() == Finale.Form.SPARK) {
            return 0.4;
        }
        if (f.who() == Finale.Who.KAI && f.form() != Finale.Form.LIGHT) {
            return f.pose() == Finale.Pose.KNEEL || f.pose() == Finale.Pose.HUG ? 2.3 : 3.3;
        }
        return f.who() == Finale.Who.KEV ? 1.55 : 1.8;
    }

    /**
     * The camera for a frame as {x, y, z, yaw, pitch}, or {@code null} when the finale does not
     * drive it. Framed by {@link ShotRig#frame} on the figures of the current shot.
     */
    static double[] camera(float td) {
        if (stage == null || stage == Stage.CREDITS) {
            return null;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return null;
        }
        boolean ending = stage == Stage.ENDING;
        // Scene time is held at CHOICE, so frames between the choice and the ending keep the last
        // pose.
        double t = ending ? sceneTime(true, td) : Math.min(sceneTime(false, td), Finale.CHOICE);

        // Uses the interpolated position plus standing eye height, so the camera tracks the player
        // smoothly between ticks.
        class_243 eye = mc.field_1724.method_30950(td).method_1031(0.0, mc.field_1724.method_5751(), 0.0);

        // Before the freeze the player's own eyes look up at the anchor, shaking
        if (!ending && t < Finale.FREEZE) {
            double sh = Finale.shake(t) * 0.06;
            class_243 look = anchor.method_1031(0.0, 4.0, 0.0).method_1020(eye);
            // Minecraft yaw is atan2(-x, z): looking along +z gives 0, along +x gives -90.
            float y = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
            float p = (float) -Math.toDegrees(Math.atan2(look.field_1351,
                    Math.hypot(look.field_1352, look.field_1350)));
            return new double[] {
                    eye.field_1352 + (Math.random() - 0.5) * sh, eye.field_1351 + (Math.random() - 0.5) * sh,
                    eye.field_1350,
                    y + (Math.random() - 0.5) * 40.0 * sh, p + (Math.random() - 0.5) * 40.0 * sh };
        }

        // The ending has a single fixed shot; the scene takes its shots from the screenplay
        List<Finale.Fig> figs = figures(t, ending);
        Finale.Shot shot = ending
                ? new Finale.Shot(
                        ShotRig.Shot.cut(0, 3, 0, 25.0, 45.0, 4.2, 5.0, 0.6, 1.2, 0.0),
                        Finale.Who.KAI, Finale.Who.ALL)
                : Finale.shot(t);

        double[] a = pos(figs, shot.a());
        double[] b = pos(figs, shot.b());
        double ha = ht(figs, shot.a());
        double hb = ht(figs, shot.b());
        class_243 pl = mc.field_1724.method_30950(td);
        double[] p = { pl.field_1352, pl.field_1351, pl.field_1350 };
        // Who is speaking is judged in real time, against the paced lines
        double rtd = realTime(ending, td);
        double[] speaker = {
                Finale.speaking(pacedCues(ending), rtd, shot.a()) ? 1.0 : 0.0,
                Finale.speaking(pacedCues(ending), rtd, shot.b()) ? 1.0 : 0.0 };
        List<ShotRig.Shot> shots = ending ? List.of(shot.shot()) : Finale.rigShots();
        // The ending's blend time stops at 300, so its single shot settles and stays.
        ShotRig.Blend bl = ShotRig.blend(shots, ending ? Math.min(t, 300.0) : t, speaker);
        // The height is floored at 1 so a zero-height window does not divide by zero.
        double aspect = (double) mc.method_22683().method_4489()
                / Math.max(1, mc.method_22683().method_4506());
        // Searches side offsets (last good one first) at shrinking distances for a frame that is
        // roomy and sees both subjects
        double[] c = null;
        // The last good offset comes first, so a framing that worked stays put instead of hopping
        // between sides.
        double[] tries = { sideOffset, 0.0, 35.0, -35.0, 70.0, -70.0, 110.0, -110.0, 150.0 };
        CameraRoom.Solid solid = solid(mc);
        // The distance factors shrink the framing distance; the first factor that yields a clear
        // frame wins.
        for (double k : new double[] { 1.0, 0.75, 0.55 }) {
            for (double off : tries) {
                double[] f = ShotRig.frame(bl, a, ha, b, hb, p,
                        1.0, CutsceneClient.lensFov(), aspect, off, k, 0.0);
                if (clear(mc, solid, f, a, ha, b, hb)) {
                    c = f;
                    sideOffset = off;
                    break;
                }
            }
            if (c != null) {
                break;
            }
        }
        // If nothing is clear, the centred, full-distance frame is used anyway, and pullIn still
        // moves it out of blocks.
        if (c == null) {
            c = ShotRig.frame(bl, a, ha, b, hb, p, 1.0,
                    CutsceneClient.lensFov(), aspect, 0.0, 1.0, 0.0);
        }
        class_243 look = new class_243(c[3], c[4], c[5]);
        // Pulls the camera along the line towards the look target until it is out of solid blocks
        double[] in = CameraRoom.pullIn(solid, new double[] { c[3], c[4], c[5] },
                new double[] { c[0], c[1], c[2] }, 0.45);
        class_243 cam = new class_243(in[0], in[1], in[2]);
        // Snaps on a shot cut or a jump of more than 12 blocks, glides otherwise
        boolean cut = !ending && ShotRig.cutAt(shots, t - 1.5, t);
        if (smoothCam != null && !cut && !(smoothCam.method_1022(cam) > 12.0)) {
            double[] g = CameraRoom.glide(solid,
                    new double[] { smoothCam.field_1352, smoothCam.field_1351, smoothCam.field_1350 }, in,
                    0.25, 0.45);
            smoothCam = new class_243(g[0], g[1], g[2]);
        } else {
            smoothCam = cam;
        }
        // Elements 0-1 are added to yaw and pitch, and 2-4 to the position.
        double[] hh = ReunionCutscene.handheld(t, 0.6);
        class_243 d = look.method_1020(smoothCam);
        return new double[] { smoothCam.field_1352 + hh[2], smoothCam.field_1351 + hh[3],
                smoothCam.field_1350 + hh[4],
                Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)) + hh[0],
                -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350))) + hh[1] };
    }

    /**
     * Whether a candidate frame has room around the camera and an unblocked line to the look
     * target and to both subjects.
     */
    private static boolean clear(class_310 mc, CameraRoom.Solid solid,
                                  double[] f, double[] a, double ha, double[] b, double hb) {
        if (!CameraRoom.roomy(solid, f[0], f[1], f[2], 0.45)) {
            return false;
        }
        class_243 cam = new class_243(f[0], f[1], f[2]);
        class_243 look = new class_243(f[3], f[4], f[5]);
        // Subjects are checked at 70% of their height, roughly head and shoulders, not at their
        // feet.
        class_243[] targets = {
                look,
                new class_243(a[0], a[1] + ha * 0.7, a[2]),
                new class_243(b[0], b[1] + hb * 0.7, b[2]) };
        for (class_243 tg : targets) {
            // The ray uses collision shapes, ignores fluids and skips the player; any block hit
            // rejects the frame.
            if (mc.field_1687.method_17742(
                    new class_3959(cam, tg,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348, mc.field_1724)).method_17783()
                    != class_239.class_240.field_1333) {
                return false;
            }
        }
        return true;
    }

    /**
     * A block lookup for {@link CameraRoom}: solid where the block has a collision shape. One
     * mutable position is reused for every probe.
     */
    private static CameraRoom.Solid solid(class_310 mc) {
        // The lookup reuses one mutable position, so it must not be shared across threads.
        class_2338.class_2339 bp = new class_2338.class_2339();
        return (x, y, z) -> {
            bp.method_10103(x, y, z);
            return !mc.field_1687.method_8320(bp)
                    .method_26220(mc.field_1687, bp)
                    .method_1110();
        };
    }

    private static double[] pos(List<Finale.Fig> figs, Finale.Who who) {
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        int n = 0;
        // ALL averages everyone but Kailan; any other who is that figure alone
        for (Finale.Fig f : figs) {
            // ALL averages every figure except Kailan; any other who takes only its own figures.
            if (who == Finale.Who.ALL ? f.who() == Finale.Who.KAI : f.who() != who) {
                continue;
            }
            class_243 w = world(f.x(), f.y(), f.z());
            x += w.field_1352;
            y += w.field_1351;
            z += w.field_1350;
            n++;
        }
        // With no matching figure, the anchor is the fallback target.
        if (n == 0) {
            return new double[] { anchor.field_1352, anchor.field_1351, anchor.field_1350 };
        }
        return new double[] { x / n, y / n, z / n };
    }

    private static double ht(List<Finale.Fig> figs, Finale.Who who) {
        for (Finale.Fig f : figs) {
            // ALL takes the height of the first figure that is not Kailan; no match gives 2.0.
            if (f.who() == who || (who == Finale.Who.ALL && f.who() != Finale.Who.KAI)) {
                return height(f);
            }
        }
        return 2.0;
    }

    /**
     * Third person from the freeze on, through the choice and the ending; not under the credits.
     */
    static boolean thirdPerson(float td) {
        return stage != null && stage != Stage.CREDITS
                && (stage != Stage.SCENE || tick >= Finale.FREEZE);
    }

    static float lie(class_1297 e) {
        // Applies only to the local player, and only while the finale runs outside the credits.
        return stage != null && stage != Stage.CREDITS
                && e == class_310.method_1551().field_1724 ? 1.0F : 0.0F;
    }

    // ---------------------------------------------------------------- drawing the people

    /**
     * Draws the figures and the egg. Kailan, unless in light form, uses her own body; every other
     * figure is drawn by {@link #drawHuman}.
     */
    static void renderWorld(class_4587 m, class_4597 vc, class_243 cam, float td) {
        if (stage == null || stage == Stage.CREDITS || vc == null) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // The model is baked on first draw and kept for later frames.
        if (human == null) {
            human = new HumanFormModel(mc.method_31974().method_32072(HumanFormModel.LAYER));
        }
        boolean ending = stage == Stage.ENDING;
        double t = ending ? sceneTime(true, td) : Math.min(sceneTime(false, td), Finale.CHOICE);
        // Scene figures are skipped 40 ticks after INTO_WHITE.
        if (!ending && t >= Finale.INTO_WHITE + 40) {
            return; // the screen is white by now
        }

        for (Finale.Fig f : figures(t, ending)) {
            // Nearly invisible figures are skipped entirely.
            if (f.alpha() <= 0.02) {
                continue;
            }
            class_243 at = world(f.x(), f.y(), f.z());
            // Facing relative to the scene's yaw
            float wy = yaw + (float) f.yaw();

            m.method_22903();
            m.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351,
                    at.field_1350 - cam.field_1350);
            if (f.who() == Finale.Who.KAI && f.form() != Finale.Form.LIGHT) {
                KailanBody body = KailanBody.get();
                body.pose(kailanMode(f.pose()), (float) t, (float) (t % 200.0),
                        Finale.speaking(pacedCues(ending), realTime(ending, td), Finale.Who.KAI) ? 1.0F : 0.0F,
                        0.0F);
                class_2960 skin = f.form() == Finale.Form.HALF
                        ? KailanRig.HALF
                        : KailanRig.SKIN;
                // 15728880 packs full block and sky light, so her body ignores the room's
                // lighting.
                body.draw(m, vc, skin, KailanRig.EYES, 15728880, wy, (float) f.alpha(), 0.35F);
            } else {
                drawHuman(m, vc, cam, f, at, wy, t);
            }
            m.method_22909();
        }

        // The egg, drawn as a spinning dragon egg block
        {
            class_243 egg = eggAt(t, ending, td);
            if (egg != null) {
                m.method_22903();
                m.method_22904(egg.field_1352 - cam.field_1352, egg.field_1351 - cam.field_1351,
                        egg.field_1350 - cam.field_1350);
                // Spins 2 degrees per scene tick, one turn every 180 ticks.
                m.method_22907(class_7833.field_40716.rotationDegrees((float) (t * 2.0)));
                // the block model starts at its corner; centre it on the spin axis
                m.method_22904(-0.5, 0.0, -0.5);
                mc.method_1541().method_3353(class_2246.field_10081.method_9564(),
                        m, vc, 15728880, class_4608.field_21444);
                m.method_22909();
            }
        }
    }

    private static class_243 eggAt(double t, boolean ending, float td) {
        class_243 portal = world(0.0, 1.2, -3.2);
        if (!ending) {
            return Finale.eggShown(t) ? portal.method_1031(0.0, Math.sin(t * 0.05) * 0.1, 0.0) : null;
        }
        class_310 mc = class_310.method_1551();
        // k ramps linearly from 0 to 1 over the first 50 ticks of the ending.
        double k = Math.min(1.0, t / 50.0);
        if (choice == 1) {
            // Ending A: into her hands, then set down after A_PUT_EGG
            class_243 hands = world(0.0, 1.9, 0.35);
            if (t < Finale.A_PUT_EGG) {
                // This is a smoothstep: k = 0.25 gives about 0.16, and k = 0.5 gives 0.5.
                return portal.method_35590(hands, k * k * (3.0 - 2.0 * k));
            }
            // After A_PUT_EGG, the egg moves over 40 ticks to the floor just ahead of the anchor.
            double d = Math.min(1.0, (t - Finale.A_PUT_EGG) / 40.0);
            return hands.method_35590(world(0.0, 0.0, 0.9), d);
        }
        // Ending B: flies to the player and is gone after 60 ticks
        if (t > 60.0) {
            return null;
        }
        // The egg reaches one block above the player at tick 50, holds there, and vanishes after
        // 60.
        return portal.method_35590(mc.field_1724.method_30950(td).method_1031(0.0, 1.0, 0.0), k);
    }

    private static KailanBody.Mode kailanMode(Finale.Pose p) {
        return switch (p) {
            case KNEEL -> KailanBody.Mode.KNEEL;
            case HUG -> KailanBody.Mode.HUG;
            case HOLD -> KailanBody.Mode.HOLD;
            case WAVE -> KailanBody.Mode.WAVE;
            case TALK -> KailanBody.Mode.TALK;
            // Poses without a body mode of their own look up.
            default -> KailanBody.Mode.LOOK_UP;
        };
    }

    private static void drawHuman(class_4587 m, class_4597 vc, class_243 cam,
                                   Finale.Fig f, class_243 at, float wy, double t) {
        class_2960 skin;
        class_2960 glow;
        switch (f.who()) {
            case TOM -> {
                skin = Rigs.tex("human_tom");
                glow = Rigs.tex("human_tom_glow");
            }
            case GUI -> {
                skin = Rigs.tex("human_guilberte");
                glow = Rigs.tex("human_guilberte_glow");
            }
            case KEV -> {
                skin = Rigs.tex("human_kev");
                glow = Rigs.tex("human_kev_glow");
            }
            case DEAN -> {
                skin = Rigs.tex("human_dean");
                glow = Rigs.tex("human_dean_glow");
            }
            default -> {
                skin = HUMAN_KAILAN;
                glow = HUMAN_KAILAN_GLOW;
            }
        }
        // The seed depends on the order of Finale.Who, so reordering that enum changes each
        // figure's idle motion.
        int seed = f.who().ordinal() + 11;

        human.ground = BodyPoser.Ground.FLAT;
        float talk = f.pose() == Finale.Pose.TALK ? 1.0F : 0.0F;
        switch (f.pose()) {
            case KNEEL -> human.memoryPose(
                    MemoryScenes.Pose.KNEEL, (float) t, 0.0, talk, seed);
            case HUG -> human.memoryPose(
                    MemoryScenes.Pose.HANDSHAKE, (float) t, 0.0, talk, seed);
            case HOLD, REACH, HAND_CHEST -> human.pose((float) t, 0.0F, 0.0F, 1.0F, talk, 0.0F, seed);
            case WAVE -> human.pose((float) t, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, seed);
            case HANDS_HIPS -> human.memoryPose(
                    MemoryScenes.Pose.PROUD, (float) t, 0.0, talk, seed);
            case POINT -> human.memoryPose(
                    MemoryScenes.Pose.POINT, (float) t, 0.0, talk, seed);
            case SHRUG -> human.memoryPose(
                    MemoryScenes.Pose.LAUGH, (float) t, 0.0, talk, seed);
            case ARMS_CROSSED -> human.pose((float) t, 0.0F, 0.25F, 0.35F, 0.0F, 0.0F, seed);
            default -> human.pose((float) t, 0.0F, 0.0F, 0.0F, talk, 0.0F, seed);
        }

        // Kevin is drawn smaller, a spark much smaller
        float s = 0.9375F * (f.who() == Finale.Who.KEV ? 0.86F : 1.0F)
                * (f.form() == Finale.Form.SPARK ? 0.18F : 1.0F);
        // This is the same flip and 1.501 drop the vanilla living-entity renderer uses, so a
        // Y-down model stands with its feet on the point.
        m.method_22907(class_7833.field_40716.rotationDegrees(180.0F - wy));
        m.method_22905(-s, -s, s);
        m.method_46416(0.0F, -1.501F, 0.0F);

        double dist = at.method_1022(cam);
        GlowPerson.draw(human, m, vc, skin, glow,
                f.form() == Finale.Form.SPARK ? 1.6 : 0.8 * f.alpha(), dist);
    }

    // ---------------------------------------------------------------- words, over the world

    static void renderHud(class_332 ctx) {
        if (stage == null || stage == Stage.CREDITS) {
            return;
        }
        class_310 mc = class_310.method_1551();
        int w = ctx.method_51421();
        int h = ctx.method_51443();
        float td = mc.method_60646().method_60637(false);
        boolean ending = stage == Stage.ENDING;
        double t = sceneTime(ending, td);

        // In the ending, white starts full and fades out over 60 ticks.
        double white = ending ? Math.max(0.0, 1.0 - t / 60.0) : Finale.white(t);
        if (!ending && t < Finale.FULL_WHITE && t >= Finale.SHAKE_FROM) {
            // White closing in from the four edges
            int edge = (int) (Math.min(w, h) / 2.0 * white);
            // Alpha reaches full at white ≈ 0.71; at white = 0.5 it is 178.
            int a = (int) (Math.min(1.0, white * 1.4) * 255.0) << 24 | 0xFFFFFF;
            ctx.method_25294(0, 0, w, edge, a);
            ctx.method_25294(0, h - edge, w, h, a);
            ctx.method_25294(0, 0, edge, h, a);
            ctx.method_25294(w - edge, 0, w, h, a);
        } else if (white > 0.002) {
            ctx.method_25294(0, 0, w, h, ((int) (Math.min(1.0, white) * 255.0) << 24) | 0xFFFFFF);
        }
        // The end of an ending fades to black: gradually for A, at once for B
        if (ending) {
            int len = choice == 1 ? Finale.END_A : Finale.END_B;
            if (choice == 1 && t > len - 100) {
                // Ending A darkens over 80 ticks from 100 before its end, so it is fully black for
                // its last 20.
                ctx.method_25294(0, 0, w, h, (int) (Math.min(1.0, (t - (len - 100)) / 80.0) * 255.0) << 24);
            } else if (choice != 1 && t > len - 2) {
                // Ending B cuts to black only in its last 2 ticks.
                ctx.method_25294(0, 0, w, h, 0xFF000000);
            }
        }

        // Floating text over the scene
        double[] tx = ending ? new double[] { 0.0, 0.0 } : Finale.text(t);
        // tx[0] picks the key, with 1 for text1 and any other positive value for text2.
        if (tx[0] > 0.0 && stage == Stage.SCENE) {
            class_2561 text = class_2561.method_43471(
                    tx[0] == 1.0 ? "penumbra.lore.ending.text1" : "penumbra.lore.ending.text2");
            Chapter3Screens.floating(ctx, mc.field_1772, text, w, h / 2 - 20, (float) tx[1], t);
        }

        // Subtitle of the current line, faded in and out
        double rnow = realTime(ending, td);
        Finale.Cue c = Finale.lineAt(pacedCues(ending), rnow);
        if (c != null && white < 0.6) {
            // The subtitle fades in over 6 ticks from the cue and out over 6 ticks before lineLen
            // + 20 runs out; at age 3 the alpha is 127.
            int age = (int) (rnow - c.tick());
            int left = (int) (c.tick() + Finale.lineLen(c.event()) + 20 - rnow);
            int a = (int) (255.0 * Math.max(0.0, Math.min(1.0, Math.min(age, left) / 6.0)));
            // Near-zero alphas are skipped rather than drawn.
            if (a > 8) {
                Subtitle.draw(ctx, mc.field_1772, class_2561.method_43471(c.line()),
                        h - 48, a, 0xE8E4DC);
            }
        }

        // Skip prompt with a bar that fills while Esc is held
        if (escHeld >= 6 && seen) {
            // Fills at the same 40 ticks that trigger the skip in onTick.
            float k = Math.min(1.0F, escHeld / 40.0F);
            class_2561 p = class_2561.method_43471("penumbra.c3.skip");
            int pw = mc.field_1772.method_27525(p);
            int px = (w - pw) / 2;
            int py = 14;
            ctx.method_25294(px - 4, py - 3, px + pw + 4, py + 11, 0x80000000);
            ctx.method_25294(px - 4, py + 10, px - 4 + Math.round((pw + 8) * k), py + 11, 0xC0E8E4DC);
            ctx.method_51439(mc.field_1772, p, px, py, 0xFFE8E4DC, false);
        }
    }

    public static int tick() {
        // While the ending plays this reports the ending's clock, otherwise scene time.
        return stage == Stage.ENDING ? endTick : tick;
    }

    public static String stageName() {
        return stage == null ? "-" : stage.name().toLowerCase(Locale.ROOT);
    }

    /** 1 or 2 once a choice is made, 0 before. */
    static int choice() {
        return choice;
    }

    static double clamp(double v) {
        return class_3532.method_15350(v, 0.0, 1.0);
    }

    enum Stage {
        /** The scene before the choice. */
        SCENE,
        /** The choice screen. */
        CHOICE,
        /** One of the two endings. */
        ENDING,
        /** The credits. */
        CREDITS
    }
}
