/*
 * Plays one house memory scene on the client from shared static state. A start event decodes the
 * payload into a scene, a house frame and flags, and when props are client-only it saves the real
 * blocks under them before staging. Each client tick advances the tick counter, fires cues and
 * effects once each, stops cut sounds, restages props and sheds motes, then stops at the scene's
 * length. Each frame the world pass poses the figures first and records their grips, so the things
 * drawn after them can follow this frame's hands. The HUD pass draws the washes and the spoken
 * line, and stop puts the saved blocks back and clears everything.
 */
package com.obnonex.client;

import com.obnonex.client.rig.RigWorld;
import com.obnonex.client.rig.Rigs;
import com.obnonex.core.lore.HouseMemories;
import com.obnonex.core.lore.HouseProps;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.core.rig.Skeleton;
import com.obnonex.lore.HouseRooms;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_7923;

import org.joml.Vector3f;

/**
 * Client half of {@link com.obnonex.lore.HouseMemoryServer}: plays one house memory in the house
 * frame the server sent. Cues sound (voices from their figure), effects burst at their tick, the
 * figures walk their keys with their hands on the charted reaches, the things stand, fly or hang
 * from a hand, and the warm, dusk and dark washes and the spoken line go over the HUD. When the
 * server left the real props alone, they are staged on the client and put back at the end.
 */
public final class HouseMemoryClient {
    private HouseMemoryClient() {}

    static final class_2960 TOM_SKIN = Rigs.tex("human_tom");
    static final class_2960 GUI_SKIN = Rigs.tex("human_guilberte");
    /** Glow colours of the two and their body tint: the warm gold of the house light. */
    static final int TOM_RGB = 0xFFC27A, GUI_RGB = 0xFFDCA0, TINT = 0xFFEAD2;
    /**
     * Full-bright packed light, used for every figure, block and stick drawn here.
     */
    static final int LIGHT = 0xF000F0;

    private static final Random RND = new Random();
    /**
     * Built lazily on the first world render and shared by every figure.
     */
    private static HumanFormModel model;

    private static HouseMemories.Scene scene;
    private static MemoryProps.Frame frame;
    private static HouseRooms.Place place;
    /**
     * Set when the props are staged on the client only; they are then restaged each tick and
     * restored on stop.
     */
    private static boolean overlay;
    /**
     * Gates cues, effects and figures through their when() condition, so the same scene can play
     * differently after the reunion.
     */
    private static boolean after;
    /**
     * -1 when idle; start sets it to 0, and onTick moves it forward one per client tick.
     */
    private static int tick = -1;
    /** The real blocks under props staged on the client, put back on stop. */
    private static final Map<class_2338, class_2680> saved = new LinkedHashMap<>();
    /** Sounds of cut cues, with the tick they are cut at. */
    private static final Map<class_1113, Integer> cuts = new HashMap<>();
    /** Where each figure's hands and waist were last drawn. */
    private static final Map<HouseMemories.Who, Grip> grips = new EnumMap<>(HouseMemories.Who.class);
    /** Where the held lantern was last drawn (for LANTERN_OUT without a spot). */
    private static class_243 lantern;
    /**
     * Cache of default block states by id, filled on first use.
     */
    private static final Map<String, class_2680> STATES = new HashMap<>();

    private record Grip(class_243 right, class_243 left, class_243 waist, float yaw) {
        class_243 at(int hand) {
            // Hand index 0 is the right hand, 1 the left, and any other value is the waist.
            return hand == 0 ? right : hand == 1 ? left : waist;
        }
    }

    public static boolean playing() {
        return scene != null;
    }

    public static void onEvent(PenumbraPayloads.LoreEvent ev) {
        class_310 mc = class_310.method_1551();
        switch (ev.kind()) {
            case LoreEvent.HOUSE_MEMORY_START -> start(mc, ev);
            case LoreEvent.HOUSE_MEMORY_STOP -> stop(mc);
            case LoreEvent.HOUSE_FX -> {
                HouseMemories.FxKind[] kinds = HouseMemories.FxKind.values();
                // The index is range-checked against FxKind, so an unknown kind is dropped and
                // never thrown on.
                if (mc.field_1687 != null && ev.data() >= 0 && ev.data() < kinds.length)
                    fx(mc.field_1687, kinds[ev.data()], new class_243(ev.x(), ev.y(), ev.z()));
            }
            // A data value of 1 is passed to the map screen as true; any other value as false.
            case LoreEvent.HOUSE_MAP -> mc.method_1507(new HouseMapScreen(ev.data() == 1));
            default -> {
            }
        }
    }

    /** Data: bits 0-2 scene, 3-6 frame axes, 128 replay, 256 props on the client only, 512 after the reunion, facing from bit 10. */
    private static void start(class_310 mc, PenumbraPayloads.LoreEvent ev) {
        // Stopping first restores any props and cuts any sounds left by a scene that was still
        // playing.
        stop(mc);
        int d = ev.data();
        scene = HouseMemories.scene(d & 7);
        // The y is nudged up by 0.01 before it becomes a block position, so a height sent just
        // below a whole number still lands on the intended block.
        class_2338 o = class_2338.method_49637(ev.x(), ev.y() + 0.01, ev.z());
        // Example: data 1301 is 5 + (2 << 3) + 256 + (1 << 10), so it gives scene 5, axes 2, props
        // on the client, not after, and facing index 1.
        frame = MemoryProps.Frame.of(o.method_10263(), o.method_10264(), o.method_10260(), new int[3], d >> 3 & 0xF);
        place = new HouseRooms.Place(frame, horizontal(d >> 10 & 3));
        overlay = (d & 256) != 0;
        after = (d & 512) != 0;
        tick = 0;
        if (overlay && mc.field_1687 != null) {
            for (HouseProps.Spot sp : HouseProps.of(scene.index())) {
                class_2338 p = place.pos(sp.cell());
                // The real states are read before HouseRooms.apply overwrites them. A cell listed
                // twice just stores the same real state again.
                saved.put(p, mc.field_1687.method_8320(p));
            }
            HouseRooms.apply(mc.field_1687, place, scene.index(), 0);
        }
        PenumbraClient.LOG.info("Penumbra[casa] lembrança {} no cliente{}{}", scene.id(),
                (d & 128) != 0 ? " (revendo)" : "", overlay ? " (objetos só no cliente)" : "");
        // Range (-1, 0] fires the cues and effects set at tick 0 right away.
        step(mc, -1, 0);
    }

    private static void stop(class_310 mc) {
        // Runs before saved is cleared, so the staged props revert to what was there at start.
        if (mc.field_1687 != null) saved.forEach((p, s) -> mc.field_1687.method_8652(p, s, HouseRooms.FLAGS));
        saved.clear();
        cuts.keySet().forEach(s -> mc.method_1483().method_4870(s));
        cuts.clear();
        grips.clear();
        lantern = null;
        scene = null;
        tick = -1;
    }

    private static class_2350 horizontal(int i) {
        // Matches by horizontal index. An index with no match falls back to field_11043.
        for (class_2350 d : class_2350.values()) if (d.method_10161() == i) return d;
        return class_2350.field_11043;
    }

    // ---- ticks ------------------------------------------------------------------------------

    static void onTick(class_310 mc) {
        if (scene == null) return;
        // A lost world or player ends the memory, which also restores any staged blocks.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            stop(mc);
            return;
        }
        // Each tick hands step the range (prev, tick], so every cue tick is fired exactly once
        // even though ticks are counted from 0.
        int prev = tick++;
        step(mc, prev, tick);
        cuts.entrySet().removeIf(e -> {
            // A sound is stopped on the first tick at or past its cut tick, then dropped from the
            // map.
            if (e.getValue() > tick) return false;
            mc.method_1483().method_4870(e.getKey());
            return true;
        });
        if (overlay)
            HouseRooms.apply(mc.field_1687, place, scene.index(), HouseMemories.sceneTime(scene.index(), tick));
        // A figure leaving sheds motes over its fade
        for (HouseMemories.Fig f : scene.figs()) {
            // Motes come only on even ticks within the figure's fade window [out, out + fade], and
            // only for figures shown in this playthrough.
            if (tick < f.out() || tick > f.out() + f.fade() || tick % 2 != 0 || !f.when().holds(after)) continue;
            MemoryScenes.State st = HouseMemories.at(scene, f, tick);
            if (st == null) continue;
            // The height is random up to the part of the body not yet faded. At fadeFromFeet 0.5
            // that is up to 0.9 blocks above the feet.
            class_243 p = point(st.x(), st.y(), st.z()).method_1031(RND.nextGaussian() * 0.2,
                    (1 - st.fadeFromFeet()) * 1.8 * RND.nextDouble(), RND.nextGaussian() * 0.2);
            mc.field_1687.method_8406(class_2398.field_23956, p.field_1352, p.field_1351, p.field_1350, 0, -0.02, 0);
        }
        // Checked after the tick's cues, so cues on the last tick still sound before stop cuts
        // them.
        if (tick >= scene.length()) stop(mc);
    }

    /** Cues and effects on the ticks (prev, to]. */
    private static void step(class_310 mc, int prev, int to) {
        for (HouseMemories.Cue c : scene.cues()) {
            if (c.tick() <= prev || c.tick() > to || !c.when().holds(after)) continue;
            class_243 at = where(mc, c);
            class_1113 s = new class_1109(class_3414.method_47908(class_2960.method_60654(c.id())),
                    c.line() != null ? class_3419.field_15246 : class_3419.field_15256, c.vol(), c.pitch(),
                    class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350);
            mc.method_1483().method_4873(s);
            // Cues with a cut tick of zero or more are tracked so onTick can stop them early.
            if (c.cut() >= 0) cuts.put(s, c.cut());
        }
        for (HouseMemories.Fx f : scene.fx()) {
            if (f.tick() <= prev || f.tick() > to || !f.when().holds(after)) continue;
            class_243 at = f.at() != null ? point(f.at())
                    : lantern != null ? lantern : class_243.method_24953(place.pos(scene.focus()));
            fx(mc.field_1687, f.kind(), at);
        }
    }

    /** A cue sounds at its spot, else from its figure, else at the player. */
    private static class_243 where(class_310 mc, HouseMemories.Cue c) {
        if (c.at() != null) return point(c.at());
        for (HouseMemories.Fig f : scene.figs()) {
            if (f.who() != c.who() || !f.when().holds(after)) continue;
            // The figure is sampled at the cue tick, or at its entry tick if the cue comes
            // earlier, and the sound is lifted 1.5 blocks to about head height.
            MemoryScenes.State st = HouseMemories.at(scene, f, Math.max(c.tick(), f.in()));
            if (st != null) return point(st.x(), st.y(), st.z()).method_1031(0, 1.5, 0);
        }
        // The 1.4-block lift puts the fallback near the player's head.
        return mc.field_1724.method_19538().method_1031(0, 1.4, 0);
    }

    private static void fx(class_638 w, HouseMemories.FxKind k, class_243 p) {
        switch (k) {
            case WAKE -> dust(w, p, 0xFFD966, 16, 0.4, 0.04);
            case WATER -> dust(w, p, 0x6FA8FF, 24, 0.25, -0.3);
            case DRIPS -> dust(w, p, 0x6FA8FF, 4, 0.15, -0.2);
            case SPARKS, LAMP_FLICKER -> {
                for (int i = 0; i < 6; i++)
                    w.method_8406(class_2398.field_29644, p.field_1352, p.field_1351, p.field_1350,
                            RND.nextGaussian() * 0.04, 0.05, RND.nextGaussian() * 0.04);
                dust(w, p, k == HouseMemories.FxKind.SPARKS ? 0xE8E2D6 : 0xFFE7A0, 3, 0.05, -0.02);
            }
            case SNAP -> dust(w, p, 0xF0EAD8, 10, 0.3, 0.1);
            case SPLASH -> dust(w, p, 0x8FC4FF, 14, 0.3, 0.25);
            case LANTERN_OUT -> {
                for (int i = 0; i < 6; i++)
                    w.method_8406(class_2398.field_11251, p.field_1352, p.field_1351, p.field_1350, 0, 0.03, 0);
            }
            case ROPE_TUG -> dust(w, p, 0x8A6A44, 3, 0.1, -0.05);
            case LAMP_SWING -> dust(w, p, 0xB0A898, 3, 0.1, -0.1);
            case TAG_GLOW -> dust(w, p, 0xFFE27A, 10, 0.15, 0.02);
        }
    }

    /**
     * Spawns n coloured dust particles of size 0.8, scattered by a Gaussian of the given spread
     * around p. Each gets only a vertical speed vy, so negative values drift down like water.
     */
    private static void dust(class_638 w, class_243 p, int rgb, int n, double spread, double vy) {
        class_2390 d = new class_2390(new Vector3f((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f,
                (rgb & 255) / 255f), 0.8f);
        for (int i = 0; i < n; i++)
            w.method_8406(d, p.field_1352 + RND.nextGaussian() * spread, p.field_1351 + RND.nextGaussian() * spread,
                    p.field_1350 + RND.nextGaussian() * spread, 0, vy, 0);
    }

    /** A plan point (house cells, x/z centred by +0.5) in the world. */
    private static class_243 point(double x, double y, double z) {
        return HouseRooms.point(frame, x, y, z);
    }

    private static class_243 point(double[] p) {
        return HouseRooms.point(frame, p);
    }

    // ---- world ------------------------------------------------------------------------------

    static void renderWorld(class_4587 m, class_4597 vc, class_243 cam, float td) {
        if (scene == null || vc == null) return;
        if (model == null)
            model = new HumanFormModel(class_310.method_1551().method_31974().method_32072(HumanFormModel.LAYER));
        // The fractional time t lets figures and things move smoothly between ticks.
        double t = tick + td;
        HouseMemories.Cue line = HouseMemories.lineAt(scene, after, t);
        for (HouseMemories.Fig f : scene.figs()) {
            MemoryScenes.State st = f.when().holds(after) ? HouseMemories.at(scene, f, t) : null;
            // A figure that is absent now loses its grip, so things held by it stop drawing
            // instead of hanging at a stale hand.
            if (st == null) grips.remove(f.who());
            else figure(m, vc, cam, f, st, t, line != null && line.who() == f.who());
        }
        // Things are drawn after every figure so held things and lines use this frame's grips. An
        // until below zero means the thing never leaves.
        for (HouseMemories.Thing th : scene.things())
            if (t >= th.from() && (th.until() < 0 || t < th.until())) thing(m, vc, cam, th, t);
    }

    /** Poses and draws one figure, and keeps where its hands and waist are. */
    private static void figure(class_4587 m, class_4597 vc, class_243 cam, HouseMemories.Fig f,
            MemoryScenes.State st, double t, boolean talking) {
        HouseMemories.Who who = f.who();
        boolean shade = who == HouseMemories.Who.SHADE;
        class_243 at = point(st.x(), st.y(), st.z());
        float yaw = (float) frame.yaw(st.yaw());
        // The shade is stretched to 1.35 times the height and posed on flat ground, while the
        // others stand on the real terrain through RigWorld.
        float s = 0.9375f, stretch = shade ? 1.35f : 1f;
        RigWorld rw = new RigWorld(class_310.method_1551().field_1687, at, yaw, s, stretch);
        model.ground = shade ? BodyPoser.Ground.FLAT : rw;
        model.scale = s * stretch;
        HouseMemories.Reach r = HouseMemories.reach(scene, who, t);
        // Only a right-hand reach with motion 1 cranks; the left hand always holds its point
        // still.
        model.handTargets[0] = r == null ? null : hand(rw, r.right(), r.motion() == 1 ? t : -1);
        model.handTargets[1] = r == null ? null : hand(rw, r.left(), -1);
        int seed = who.ordinal() + 1;
        float talk = talking ? 1f : 0f;
        float drop;
        // a change of pose blends over its first 7 ticks
        if (st.from() != st.pose() && st.since() < Chapter2Client.POSE_BLEND) {
            // The state sampled just before the pose change supplies the distance already walked
            // in the old pose, so the blend does not jump the walk cycle.
            MemoryScenes.State before = HouseMemories.at(scene, f, t - st.since() - 0.01);
            drop = model.memoryBlend(st.from(), before == null ? 0 : before.travelled(), st.pose(),
                    st.travelled(), st.since() / Chapter2Client.POSE_BLEND, (float) t, talk, seed);
        } else {
            drop = model.memoryPose(st.pose(), (float) t, st.travelled(), talk, seed);
        }
        Skeleton sk = model.skeleton();
        BodyPoser p = model.lastPoser();
        // Grips are stored even when the figure ends up invisible below, so things held by a faded
        // figure keep following its hands.
        grips.put(who, new Grip(world(rw, sk.pos(p.hand[0]), drop), world(rw, sk.pos(p.hand[1]), drop),
                world(rw, sk.pos(p.pelvis), drop), yaw));

        double alpha = st.alpha() * (1 - st.fadeFromFeet());
        // gone near the camera: whole from 2.3 blocks, nothing at 0.9
        double near = MemoryScenes.clamp01((at.method_1031(0, 1, 0).method_1022(cam) - Chapter2Client.NEAR_GONE) / 1.4);
        alpha *= MemoryScenes.smooth(near) * Chapter2Client.flicker(t, who.ordinal());
        if (alpha < 0.01) return;
        m.method_22903();
        // The body is drawn relative to the camera and lowered by the drop the pose returned,
        // matching the grips above.
        m.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351 - drop,
                at.field_1350 - cam.field_1350);
        m.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
        if (shade) m.method_22905(1f, stretch, 1f);
        // The negative x and y scale flips model space into world space, and the -1.501 shift then
        // moves the model origin onto the feet.
        m.method_22905(-s, -s, s);
        m.method_46416(0, -1.501f, 0);
        class_2960 tex = who == HouseMemories.Who.TOM ? TOM_SKIN : shade ? Chapter2Client.TOM_GHOST : GUI_SKIN;
        int rgb = who == HouseMemories.Who.TOM ? TOM_RGB : shade ? Chapter2Client.TOM_RGB : GUI_RGB;
        int tint = shade ? Chapter2Client.TOM_TINT : TINT;
        if (GlimpseRenderer.IrisShadow.shaders()) { // with shaders: the body only, at half strength
            model.render(m, vc.getBuffer(class_1921.method_23026(tex)), LIGHT, class_4608.field_21444,
                    GlowPerson.scaled(tint, alpha * Chapter2Client.SHADER_GHOST));
        } else {
            // Without shaders the alpha rides in the top byte of the tint on a translucent layer,
            // then two pulsing shells are drawn over the body.
            int a = (int) Math.round(255 * Math.min(1.0, alpha));
            model.render(m, vc.getBuffer(class_1921.method_23689(tex)), LIGHT, class_4608.field_21444,
                    (a << 24) | tint);
            // The pulse swings between 0.5 and 1.0, with a phase that differs for each figure.
            float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.09 + who.ordinal());
            GlowPerson.shells(model, m, vc, tex, GlowPerson.scaled(rgb, alpha * 0.9 * pulse),
                    GlowPerson.scaled(rgb, alpha * 0.35 * pulse));
        }
        m.method_22909();
    }

    /** A reach point as a hand target; a crank turns it in a small circle. */
    private static double[] hand(RigWorld rw, double[] p, double crank) {
        if (p == null) return null;
        // The crank moves the point on a circle of radius 0.18 in the y–z plane of the plan at 0.6
        // rad per tick, one turn in about 10.5 ticks.
        double[] q = crank < 0 ? p
                : new double[]{p[0], p[1] + 0.18 * Math.sin(crank * 0.6), p[2] + 0.18 * Math.cos(crank * 0.6)};
        return rw.toModel(point(q));
    }

    private static class_243 world(RigWorld rw, double[] mp, float drop) {
        // Model-space points go to world space and are then lowered by the pose's drop, the same
        // drop applied to the drawn body.
        return rw.toWorld(mp[0], mp[1], mp[2]).method_1031(0, -drop, 0);
    }

    // ---- things -----------------------------------------------------------------------------

    private static void thing(class_4587 m, class_4597 vc, class_243 cam, HouseMemories.Thing th, double t) {
        switch (th.kind()) {
            case BARREL -> block(m, vc, cam, "barrel", point(th.at()), (float) frame.yaw(th.yaw()), 1, 1, 1);
            case LADDER -> block(m, vc, cam, "ladder", point(th.at()), (float) frame.yaw(th.yaw()), 1, 1, 1);
            case ZE -> ze(m, vc, cam, point(th.at()), (float) frame.yaw(th.yaw()), t);
            case ARM -> {
                // flies from a to b in 10 ticks, then swings to rest over 14
                double k = HouseMemories.flight(th, t);
                class_243 a = point(th.at()), b = point(th.to());
                // The arc peaks at 0.6 blocks at mid-flight (k = 0.5) and is zero at both ends.
                double arc = Math.sin(Math.PI * Math.min(1, k));
                class_243 c = a.method_35590(b, Math.min(1, k)).method_1031(0, 0.6 * arc, 0);
                // In flight the arm spins twice (4π over k 0..1). Afterwards it swings up to 40
                // degrees, with an amplitude that shrinks linearly to zero at k = 2.
                double turn = k < 1 ? 4 * Math.PI * k : Math.toRadians(40 * Math.sin((k - 1) * 3 * Math.PI) * (2 - k));
                class_243 h = b.method_1020(a).method_18805(1, 0, 1).method_1029();
                // d is a half-length of 0.22 along the horizontal flight direction, tilted by the
                // turn, so the stick is 0.44 long and centred on c.
                class_243 d = new class_243(h.field_1352 * Math.cos(turn), Math.sin(turn), h.field_1350 * Math.cos(turn))
                        .method_1021(0.22);
                stick(m, vc, cam, "oak_planks", c.method_1020(d), c.method_1019(d), 0.08f);
            }
            case LINE -> {
                // With a spot, the line runs from that spot to the holder's hand; without one it
                // runs between two figures' hands. It is skipped if either hand is absent.
                class_243 a = th.at() != null ? point(th.at()) : grip(th.holder(), th.hand());
                class_243 b = th.at() != null ? grip(th.holder(), th.hand()) : grip(th.holder2(), th.hand2());
                if (a != null && b != null) stick(m, vc, cam, "white_wool", a, b, 0.03f);
            }
            default -> held(m, vc, cam, th);
        }
    }

    /** ROD, FISH and LANTERN: in a figure's hand, or at their spot. */
    private static void held(class_4587 m, class_4597 vc, class_243 cam, HouseMemories.Thing th) {
        Grip g = th.holder() == null ? null : grips.get(th.holder());
        // The holder's hand wins over the thing's own spot. A thing with neither is not drawn.
        class_243 h = g != null ? g.at(th.hand()) : th.at() != null ? point(th.at()) : null;
        if (h == null) return;
        float yaw = g != null ? g.yaw() : (float) frame.yaw(th.yaw());
        switch (th.kind()) {
            case ROD -> {
                // held out in front, tip raised
                double r = Math.toRadians(yaw);
                // The direction (-sin, cos) of the yaw puts the tip 1.15 blocks ahead and 0.8 up.
                class_243 tip = h.method_1031(-Math.sin(r) * 1.15, 0.8, Math.cos(r) * 1.15);
                stick(m, vc, cam, "oak_planks", h, tip, 0.05f);
            }
            case FISH -> block(m, vc, cam, "clay", h.method_1031(0, -0.32, 0), yaw, 0.12f, 0.3f, 0.08f);
            default -> {
                // The point 0.3 below the hand is kept for LANTERN_OUT effects that have no spot.
                lantern = h.method_1031(0, -0.3, 0);
                block(m, vc, cam, "lantern", h.method_1031(0, -0.45, 0), yaw, 0.6f, 0.6f, 0.6f);
            }
        }
    }

    private static class_243 grip(HouseMemories.Who who, int hand) {
        Grip g = who == null ? null : grips.get(who);
        return g == null ? null : g.at(hand);
    }

    /** Zé: a post on a base, arms that stretch and lose one, a pumpkin head and, at the end, a hat. */
    private static void ze(class_4587 m, class_4597 vc, class_243 cam, class_243 base, float yaw, double t) {
        block(m, vc, cam, "smooth_stone_slab", base, yaw, 0.7f, 0.2f, 0.7f);
        stick(m, vc, cam, "oak_planks", base, base.method_1031(0, 1.35, 0), 0.1f);
        // The arm reach runs from 0.1 by 0.4 times zeArms, so it is 0.5 when zeArms gives 1.
        double r = Math.toRadians(yaw), reach = 0.1 + 0.4 * HouseMemories.zeArms(t);
        // side lies along (cos, 0, sin) of the yaw, across the facing used for the rod, so the
        // arms stick out sideways at shoulder height 1.15.
        class_243 side = new class_243(Math.cos(r), 0, Math.sin(r)), sh = base.method_1031(0, 1.15, 0);
        stick(m, vc, cam, "oak_planks", sh.method_1019(side.method_1021(0.05)), sh.method_1019(side.method_1021(reach)), 0.08f);
        if (!HouseMemories.zeArmGone(t))
            stick(m, vc, cam, "oak_planks", sh.method_1019(side.method_1021(-0.05)), sh.method_1019(side.method_1021(-reach)), 0.08f);
        block(m, vc, cam, "carved_pumpkin", base.method_1031(0, 1.35, 0), yaw, 0.45f, 0.45f, 0.45f);
        float hat = (float) HouseMemories.zeHat(t);
        if (hat > 0.01f) block(m, vc, cam, "black_wool", base.method_1031(0, 1.8, 0), yaw, 0.55f * hat, 0.12f * hat, 0.55f * hat);
    }

    /** A vanilla block, its bottom centred on {@code at}, turned and scaled. */
    private static void block(class_4587 m, class_4597 vc, class_243 cam, String id, class_243 at, float yaw,
            float sx, float sy, float sz) {
        m.method_22903();
        m.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351, at.field_1350 - cam.field_1350);
        m.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
        m.method_22905(sx, sy, sz);
        // The shift comes after the scale, so it is in scaled units and keeps the block centred on
        // at at any size.
        m.method_46416(-0.5f, 0, -0.5f);
        class_310.method_1551().method_1541().method_3353(state(id), m, vc, LIGHT, class_4608.field_21444);
        m.method_22909();
    }

    /** A thin bar of a vanilla block from a to b. */
    private static void stick(class_4587 m, class_4597 vc, class_243 cam, String id, class_243 a, class_243 b, float th) {
        class_243 d = b.method_1020(a);
        double len = d.method_1033();
        // Near-zero lengths are skipped, since the tilt below divides by len.
        if (len < 1e-4) return;
        m.method_22903();
        m.method_22904(a.field_1352 - cam.field_1352, a.field_1351 - cam.field_1351, a.field_1350 - cam.field_1350);
        m.method_22907(class_7833.field_40716.rotation((float) Math.atan2(d.field_1352, d.field_1350)));
        // The yaw turn about Y and the tilt acos(dy / len) about X swing the block's +Y edge onto
        // a→b. A straight-up bar has acos(1) = 0, so no tilt.
        m.method_22907(class_7833.field_40714.rotation((float) Math.acos(d.field_1351 / len)));
        m.method_22905(th, (float) len, th);
        m.method_46416(-0.5f, 0, -0.5f);
        class_310.method_1551().method_1541().method_3353(state(id), m, vc, LIGHT, class_4608.field_21444);
        m.method_22909();
    }

    private static class_2680 state(String id) {
        // Each id is looked up in the block registry once, and its default state is reused after
        // that.
        return STATES.computeIfAbsent(id, i -> class_7923.field_41175.method_10223(class_2960.method_60656(i)).method_9564());
    }

    // ---- HUD --------------------------------------------------------------------------------

    /** The warm, dusk and dark washes of {@link HouseMemories#look}, and the line being spoken. */
    static void renderHud(class_332 ctx) {
        if (scene == null) return;
        class_310 mc = class_310.method_1551();
        int w = ctx.method_51421(), h = ctx.method_51443();
        // Adds the frame's partial tick so the washes and band move smoothly.
        double t = tick + mc.method_60646().method_60637(false);
        double[] look = HouseMemories.look(scene, t);
        if (look[0] > 0) {
            // The warm wash reaches alpha 34 at full strength. A 6-pixel light band scrolls down
            // 1.7 pixels per tick, wrapping over h + 30 and starting 15 above the top.
            ctx.method_25294(0, 0, w, h, ((int) (34 * look[0]) << 24) | 0xC89A3C);
            int band = (int) ((t * 1.7) % (h + 30)) - 15;
            ctx.method_25294(0, band, w, band + 6, ((int) (22 * look[0]) << 24) | 0xFFFFFF);
        }
        if (look[1] > 0) ctx.method_25294(0, 0, w, h, ((int) (70 * look[1]) << 24) | 0x4A2E5C);
        if (look[2] > 0) ctx.method_25294(0, 0, w, h, ((int) (170 * look[2]) << 24) | 0x05060C);
        HouseMemories.Cue c = HouseMemories.lineAt(scene, after, t);
        if (c == null) return;
        int left = 0; // ticks the line still holds, up to the 6 of its fade
        while (left < 6 && HouseMemories.lineAt(scene, after, t + left + 1) == c) left++;
        // The line fades in over its first 6 ticks and out over its last 6. Example: 3 ticks in
        // with 10 left gives min(3, 6) / 6 = 0.5, so alpha 127.
        int a = (int) (255 * Math.min(1.0, Math.min(t - c.tick(), left) / 6.0));
        // Alphas below 8 are skipped, not drawn as a near-invisible line.
        if (a >= 8) Subtitle.draw(ctx, mc.field_1772, class_2561.method_43471(c.line()), h - 64, a, 0xE8E4DC);
    }
}
