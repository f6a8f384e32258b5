package com.obnonex.client;

import com.obnonex.client.rig.KailanRig;
import com.obnonex.client.rig.Rigs;
import com.obnonex.core.CrtEffects;
import com.obnonex.core.lore.Chapter3Sounds;
import com.obnonex.core.lore.KailanMemories;
import com.obnonex.core.lore.MemoryProps;
import com.obnonex.core.lore.MemoryScenes;
import com.obnonex.core.rig.BodyPoser;
import com.obnonex.lore.Chapter3Server;
import com.obnonex.net.PenumbraPayloads;
import com.obnonex.net.PenumbraPayloads.LoreEvent;

/**
 * Client side of Chapter 3. Plays the memory scenes (cues, particles, ghost
 * figures and the ghost dragon) and draws the cold wash, the white-out, the
 * subtitle lines and the edge static.
 */
public final class Chapter3Client {
    /**
     * Holds only static state shared between the event handler, the tick loop and the two render
     * passes, so it is never instantiated.
     */
    private Chapter3Client() {}

    static final net.minecraft.class_2960 GHOST = Rigs.tex("memoria_kailan");
    static final net.minecraft.class_2960 GHOST_PUMPKIN = Rigs.tex("memoria_kailan_abobora");
    /**
     * Lilac colour for the glow shells around human figures when shaders are off.
     */
    static final int RGB = 0xB89CFF;
    /**
     * Vertex tint for the human figure bodies; in the non-shader path its low 24 bits are combined
     * with a computed alpha byte.
     */
    static final int TINT = 0xD8CCFF;

    // Ghost ender dragon shown during a memory
    static final net.minecraft.class_2960 DRAGON_TEX =
            net.minecraft.class_2960.method_60656("textures/entity/enderdragon/dragon.png");
    static final net.minecraft.class_1921 DRAGON_EYES =
            net.minecraft.class_1921.method_23026(
                    net.minecraft.class_2960.method_60656("textures/entity/enderdragon/dragon_eyes.png"));
    /**
     * Tint handed to GhostConsumers so the dragon's skin and eyes draw in the same cold ghost
     * colour.
     */
    static final int DRAGON_TINT = 0xC4D2FF;

    /**
     * The memory being played; null means no scene, and onTick, renderWorld and the HUD scene
     * layers all skip their scene work on null.
     */
    private static KailanMemories.Memory memory;
    /**
     * Maps scene-local coordinates and yaw into the world; stop leaves it set, which is why
     * renderWorld checks it separately.
     */
    private static MemoryProps.Frame frame;
    /**
     * Scene time in ticks: -1 when idle, 0 at start, then one higher per client tick.
     */
    private static int tick = -1;
    /**
     * Handle of the ambient loop sound, kept so stop can halt it.
     */
    private static net.minecraft.class_1113 loop;
    private static HumanFormModel model;
    /**
     * Entity used only as a drawing puppet; created on first draw and dropped on stop or after any
     * render failure.
     */
    private static net.minecraft.class_1510 ghostDragon;

    /**
     * Screen edge for the static: 0 is the left edge, 1 the right.
     */
    private static int staticSide;
    private static float staticStrength;
    /**
     * World game time at which the static ends, compared against now() each HUD frame.
     */
    private static long staticUntil;

    public static void onEvent(PenumbraPayloads.LoreEvent ev) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        switch (ev.kind()) {
            case LoreEvent.C3_MEMORY_START -> start(ev);
            case LoreEvent.C3_MEMORY_STOP -> stop(mc);
            case LoreEvent.C3_FINALE -> FinaleClient.start(ev);
            // The low nibble equal to 2 and bit 4 become the two Credits flags; for example data
            // 0x12 gives true and true, 0x01 gives false and false.
            case LoreEvent.C3_CREDITS -> mc.method_1507(new Chapter3Screens.Credits(
                    (ev.data() & 0xF) == 2, (ev.data() & 0x10) != 0));
            case LoreEvent.C3_STATIC -> {
                // Bit 0 picks the side and bit 1 the strength, so data 3 is strong static on the
                // right.
                staticSide = ev.data() & 1;
                boolean strong = (ev.data() & 2) != 0;
                staticStrength = strong ? 1.0F : 0.45F;
                // Strong static lasts 20 ticks and weak static 30, both also kicking a short
                // screen pulse.
                staticUntil = now() + (strong ? 20 : 30);
                CrtEffects.pulse(strong ? 0.22F : 0.08F, strong ? 10 : 6);
            }
            case LoreEvent.C3_LOCK -> CrtEffects.pulse(0.3F, 16);
            case LoreEvent.C3_CHOSEN -> FinaleClient.chosen(ev.data());
            case LoreEvent.C3_CHOOSER -> FinaleClient.chooser(ev.data());
            case LoreEvent.C3_AMBIENCE -> EndAmbienceClient.zone(ev.data());
            default -> { }
        }
    }

    /**
     * Converts seconds to ticks at 20 per second, rounded: s(36) is 720 and s(1.26) is 25.
     */
    static int s(double sec) { return (int) Math.round(sec * 20.0); }

    private static long now() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Falls back to 0 with no world loaded, so the static timer cannot read a missing world.
        return mc.field_1687 == null ? 0 : mc.field_1687.method_8510();
    }

    // Whether a memory scene is currently playing
    public static boolean memoryPlaying() { return memory != null; }

    /**
     * The low nibble of data picks the memory and bits 8 to 11 go to the frame; stopping first
     * clears any previous scene's loop sound and dragon before the new state is set.
     */
    private static void start(PenumbraPayloads.LoreEvent ev) {
        Marks.reset();
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        stop(mc);
        int data = ev.data();
        memory = KailanMemories.get(data & 0xF);
        // The scene frame is anchored on the block the event points at
        net.minecraft.class_2338 origin =
                net.minecraft.class_2338.method_49637(ev.x(), ev.y() + 0.01, ev.z());
        int[] marker = Chapter3Server.planMarker(memory.n());
        frame = MemoryProps.Frame.of(origin.method_10263(), origin.method_10264(), origin.method_10260(),
                marker, data >> 8 & 0xF);
        tick = 0;
        // Fire the cues sitting at tick 0
        playCues(mc, -1, 0);
    }

    /**
     * Resets the scene state and halts the loop sound; the frame, the static and the model are
     * left as they are.
     */
    private static void stop(net.minecraft.class_310 mc) {
        Marks.reset();
        if (loop != null) mc.method_1483().method_4870(loop);
        loop = null;
        memory = null;
        tick = -1;
        ghostDragon = null;
    }

    static void onTick(net.minecraft.class_310 mc) {
        // The finale and the End ambience tick whether or not a memory plays; the ambience is told
        // whether one does.
        FinaleClient.onTick(mc);
        EndAmbienceClient.onTick(mc, memory != null);
        if (memory == null) return;
        // Losing the world or the player ends the scene, since cues and particles need both.
        if (mc.field_1687 == null || mc.field_1724 == null) { stop(mc); return; }
        int prev = tick++;
        playCues(mc, prev, tick);
        // The loop starts at tick 11 and is restarted every 400 ticks until 80 ticks before the
        // end; with a 1000-tick scene it plays at 11, 411 and 811.
        if (tick > 10 && tick < memory.scene().length() - 80
                && (loop == null || (tick - 11) % 400 == 0))
            loop = sound("kai_memory_ambient_loop", net.minecraft.class_3419.field_15256,
                    mc.field_1724.method_19538(), 0.6F);
        particles(mc);
        // Memory 3 gets a faint pulse on each of the four ticks from whiteFrom onward.
        if (memory.n() == 3 && tick >= memory.whiteFrom()
                && tick < memory.whiteFrom() + 4)
            CrtEffects.pulse(0.1F, 4);
        // Runs after this tick's cues and particles, so the last tick still plays before the scene
        // ends.
        if (tick >= memory.scene().length()) stop(mc);
    }

    private static void playCues(net.minecraft.class_310 mc, int from, int to) {
        for (MemoryScenes.Cue c : memory.scene().cues()) {
            if (c.tick() <= from || c.tick() > to) continue;
            // The ambient loop is driven by onTick's own schedule, so its cue in the scene list is
            // ignored.
            if (c.event().equals("kai_memory_ambient_loop")) continue;
            // By default a cue sounds about head height above the player.
            net.minecraft.class_243 at = mc.field_1724.method_19538()
                    .method_1031(0, 1.4, 0);
            // A cue tied to a figure sounds from where that figure stands
            if (c.who() != null) {
                MemoryScenes.Figure f = memory.scene().figure(c.who());
                MemoryScenes.State st = f == null ? null
                        : MemoryScenes.at(memory.scene(), f, Math.max(c.tick(), f.in()));
                if (st != null) at = world(st.x(), st.y(), st.z()).method_1031(0, 1.5, 0);
            }
            // Cues that have a subtitle key play in one sound category and all other cues in the
            // category the loop uses.
            sound(c.event(), Chapter3Sounds.lineKey(c.event()) != null
                            ? net.minecraft.class_3419.field_15246 : net.minecraft.class_3419.field_15256, at, 1.0F);
        }
    }

    /**
     * Resolves the event in the "penumbra" namespace, plays it once at the given spot and returns
     * the instance so a caller can stop it later.
     */
    private static net.minecraft.class_1113 sound(
            String event, net.minecraft.class_3419 cat, net.minecraft.class_243 at, float vol) {
        net.minecraft.class_3414 sfx = net.minecraft.class_3414.method_47908(
                net.minecraft.class_2960.method_60655("penumbra", event));
        var inst = new net.minecraft.class_1109(sfx, cat, vol, 1.0F,
                net.minecraft.class_5819.method_43047(), at.field_1352, at.field_1351, at.field_1350);
        net.minecraft.class_310.method_1551().method_1483().method_4873(inst);
        return inst;
    }

    /**
     * Only valid after start has set the frame.
     */
    private static net.minecraft.class_243 world(double x, double y, double z) {
        double[] w = frame.world(x, y, z);
        return new net.minecraft.class_243(w[0], w[1], w[2]);
    }

    private static void particles(net.minecraft.class_310 mc) {
        // A single lilac dust effect reused by most of the particle groups below.
        net.minecraft.class_2390 lilac = new net.minecraft.class_2390(
                new org.joml.Vector3f(0.8F, 0.68F, 1.0F), 0.9F);
        // The swarm that carries the ghost into existence
        if (tick < 40 && tick % 3 == 0) for (int i = 0; i < 3; i++) {
            net.minecraft.class_243 p = world((Math.random() - 0.5) * 5, 0.1, (Math.random() - 0.5) * 5);
            mc.field_1687.method_8406(lilac, p.field_1352, p.field_1351, p.field_1350,
                    0, 0.04, 0);
        }
        // Memory 1: a lilac trail on the ground ahead
        if (memory.n() == 1 && tick < 60 && tick % 2 == 0) for (int i = 0; i < 4; i++) {
            net.minecraft.class_243 p = world((Math.random() - 0.5) * 2.0,
                    -0.4, -3 - Math.random() * 10);
            mc.field_1687.method_8406(lilac,
                    p.field_1352, p.field_1351, p.field_1350, 0, 0.01, 0);
        }
        // Puffs where a figure leaves the scene
        for (MemoryScenes.Figure f : memory.scene().figures()) {
            // Each figure leaves puffs for 61 ticks from its exit tick, placed at its state at
            // that exit tick.
            if (tick < f.out() || tick > f.out() + 60) continue;
            MemoryScenes.State st = MemoryScenes.at(memory.scene(), f, f.out());
            if (st == null) continue;
            net.minecraft.class_243 p = world(st.x(), st.y(), st.z());
            for (int i = 0; i < 2; i++) mc.field_1687.method_8406(lilac,
                    p.field_1352 + (Math.random() - 0.5) * 0.6, p.field_1351 + Math.random() * 1.8,
                    p.field_1350 + (Math.random() - 0.5) * 0.6, 0, 0.06, 0);
        }
        // Memory 1: orange sparks at the door
        if (memory.n() == 1) {
            // Sparks run from tick 720 to 799, one every third tick, at a fixed scene point.
            if (tick >= s(36) && tick < s(40) && tick % 3 == 0) {
                net.minecraft.class_243 door = world(1.0, 1.5, 6.3);
                mc.field_1687.method_8406(new net.minecraft.class_2390(
                                new org.joml.Vector3f(1.0F, 0.55F, 0.15F), 1.0F),
                        door.field_1352, door.field_1351, door.field_1350, 0, 0, 0);
            }
        }
        // Particles around the ghost dragon while it flies
        double[] dr = KailanMemories.dragon(memory, tick);
        if (dr != null && tick % 2 == 0) {
            net.minecraft.class_243 p = world(dr[0], dr[1], dr[2]);
            for (int i = 0; i < 6; i++)
                mc.field_1687.method_8406(lilac, p.field_1352 + (Math.random() - 0.5) * 6,
                        p.field_1351 + (Math.random() - 0.5) * 2,
                        p.field_1350 + (Math.random() - 0.5) * 6, 0, 0, 0);
            // A short lurch of the player as it passes
            if (tick >= s(26) && tick <= s(28)) {
                mc.field_1724.method_5762((Math.random() - 0.5) * 0.02, 0,
                        (Math.random() - 0.5) * 0.02);
                if (tick % 6 == 0) CrtEffects.pulse(0.06F, 4);
            }
        }
    }

    /** Renders the finale, then the current memory's figures and ghost dragon. */
    static void renderWorld(net.minecraft.class_4587 m, net.minecraft.class_4597 vc,
            net.minecraft.class_243 cam, float td) {
        // The finale is drawn first and is skipped once FreezeGrey reports late.
        if (!FreezeGrey.late()) FinaleClient.renderWorld(m, vc, cam, td);
        if (memory == null || vc == null || frame == null) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Built once from the entity model layer and shared by every human figure.
        if (model == null) model = new HumanFormModel(
                mc.method_31974().method_32072(HumanFormModel.LAYER));
        // Adds the partial tick so positions and fades move smoothly between ticks.
        double t = tick + td;
        // Whose line is this now? Their mouth moves, nobody else's
        MemoryScenes.Cue line = lineAt(t);
        for (MemoryScenes.Figure f : memory.scene().figures()) {
            MemoryScenes.State st = MemoryScenes.at(memory.scene(), f, t);
            if (st == null) continue;
            net.minecraft.class_243 at = Marks.settle(f.who(), world(st.x(), st.y(), st.z()));
            float yaw = (float) frame.yaw(st.yaw());
            // Fade from the scene state, reduced by how far the figure has dissolved from the feet
            // up.
            double alpha = st.alpha() * (1 - st.fadeFromFeet());
            // Fade figures out as the camera gets close to them
            double near = at.method_1031(0, 1, 0).method_1022(cam);
            // Fades linearly over 1.4 blocks past NEAR_GONE: a figure NEAR_GONE plus 0.7 blocks
            // from the camera is at half strength, one closer than NEAR_GONE is gone.
            alpha *= Math.max(0, Math.min(1, (near - Chapter2Client.NEAR_GONE) / 1.4));
            alpha *= Chapter2Client.flicker(t, 4);
            if (alpha < 0.01) continue;
            m.method_22903();
            m.method_22904(at.field_1352 - cam.field_1352, at.field_1351 - cam.field_1351,
                    at.field_1350 - cam.field_1350);
            // The Enderman figure uses the KailanBody rig instead of the human model, with its
            // alpha raised by 1.4 but capped at 0.6.
            if (f.who() == MemoryScenes.Who.ENDERMAN) {
                KailanBody b = KailanBody.get();
                float hist = (float) (t - f.in());
                b.pose(KailanBody.Mode.IDLE, (float) t, hist, 0, 0);
                b.draw(m, vc, KailanRig.GHOST, KailanRig.EYES, 0xF000F0, yaw,
                        (float) Math.min(0.6, alpha * 1.4), 0.4F);
            } else {
                // Only the figure whose line is currently spoken gets a moving mouth.
                float talk = line != null && line.who() == f.who() ? 1 : 0;
                model.ground = BodyPoser.Ground.FLAT;
                // The model is shared, so ground mode and hand targets are reset before each
                // figure is posed.
                model.handTargets[1] = null;
                model.handTargets[0] = null;
                // The pose reports how far the body sinks, which is applied before the model
                // transform.
                float drop = model.memoryPose(st.pose(), (float) t, st.travelled(), talk, 41);
                m.method_46416(0, -drop, 0);
                // Turns the model to face the scene yaw, mirrors x and y at 15/16 scale and lowers
                // it by about a block and a half to put its feet at the origin.
                m.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180 - yaw));
                float s = 15.0F / 16.0F;
                m.method_22905(-s, -s, s);
                m.method_46416(0, -1.501F, 0);
                net.minecraft.class_2960 tex = KailanMemories.pumpkin(memory, t)
                        ? GHOST_PUMPKIN : GHOST;
                // Alpha byte for the non-shader path, clamped so a summed alpha above 1 cannot
                // overflow into the colour bits.
                int a = (int) Math.round(255 * Math.min(1, alpha));
                // With shaders active the figure draws in a different render type with the fade
                // baked into the tint, and without glow shells.
                if (GlimpseRenderer.IrisShadow.shaders()) {
                    model.render(m, vc.getBuffer(net.minecraft.class_1921.method_23026(tex)), 0xF000F0,
                            net.minecraft.class_4608.field_21444,
                            GlowPerson.scaled(TINT, alpha * Chapter2Client.SHADER_GHOST));
                } else {
                    // Entity cutout with the alpha in the vertex color
                    model.render(m, vc.getBuffer(net.minecraft.class_1921.method_23689(tex)), 0xF000F0,
                            net.minecraft.class_4608.field_21444, a << 24 | TINT);
                    // Glow shells breathe slowly
                    float pulse = 0.75F + 0.25F * (float) Math.sin(t * 0.09);
                    GlowPerson.shells(model, m, vc, tex,
                            GlowPerson.scaled(RGB, alpha * 0.9 * pulse),
                            GlowPerson.scaled(RGB, alpha * 0.35 * pulse));
                }
            }
            // Matches the push above so each figure's transform starts from the camera-relative
            // base.
            m.method_22909();
        }
        // The dragon is drawn after all figures, using the same interpolated scene time.
        double[] dr = KailanMemories.dragon(memory, t);
        if (dr != null) drawDragon(m, vc, cam, dr, t);
    }

    /** Draws the ghost ender dragon at its scripted position in the memory. */
    private static void drawDragon(net.minecraft.class_4587 m, net.minecraft.class_4597 vc,
            net.minecraft.class_243 cam, double[] dr, double t) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        try {
            if (ghostDragon == null)
                ghostDragon = new net.minecraft.class_1510(net.minecraft.class_1299.field_6116, mc.field_1687);
            net.minecraft.class_243 p = world(dr[0], dr[1], dr[2]);
            float yaw = (float) frame.yaw(dr[3]);
            // Position, body and head yaw and their previous values are all set the same, so the
            // renderer has nothing to interpolate and the dragon sits exactly where the scene puts
            // it.
            ghostDragon.method_23327(p.field_1352, p.field_1351, p.field_1350);
            ghostDragon.method_36456(yaw);
            ghostDragon.field_5982 = yaw;
            ghostDragon.field_6283 = yaw;
            ghostDragon.field_6220 = yaw;
            // The entity age follows scene time.
            ghostDragon.field_6012 = (int) t;
            ghostDragon.field_7019 = ghostDragon.field_7030;
            // The previous value keeps the last frame's number and the new one grows by 0.06 per
            // tick of scene time.
            ghostDragon.field_7030 = (float) (t * 0.06);
            // Every row of this history array is filled with the current yaw and height, so no
            // stale samples from earlier frames reach the renderer.
            for (int i = 0; i < ghostDragon.field_7026.length; i++) {
                ghostDragon.field_7026[i][0] = yaw;
                ghostDragon.field_7026[i][1] = p.field_1351;
            }
            float alpha = (float) KailanMemories.dragonAlpha(memory, t);
            // The puppet state is updated before this check, so it stays current even while the
            // dragon is invisible.
            if (alpha < 0.01F) return;
            // Wraps the real buffers so the dragon's texture and eyes draw with the ghost tint and
            // alpha.
            net.minecraft.class_4597 visible = new GhostConsumers(vc,
                    DRAGON_TEX, DRAGON_EYES, DRAGON_TINT, alpha,
                    GlimpseRenderer.IrisShadow.shaders());
            mc.method_1561().method_3954(ghostDragon,
                    p.field_1352 - cam.field_1352, p.field_1351 - cam.field_1351,
                    p.field_1350 - cam.field_1350, yaw, 0, m, visible, 0xF000F0);
        } catch (RuntimeException e) {
            ghostDragon = null; // the dragon is a flourish: never risk a crash for it
        }
    }

    /** The line being spoken at this instant, if any */
    private static MemoryScenes.Cue lineAt(double t) {
        // Each line counts as spoken for 70 ticks from its cue; if two overlap, the later one in
        // list order wins.
        MemoryScenes.Cue on = null;
        for (MemoryScenes.Cue c : memory.scene().cues())
            if (Chapter3Sounds.lineKey(c.event()) != null
                    && t >= c.tick() && t < c.tick() + 70) on = c;
        return on;
    }

    /** Cold wash, white-out, subtitle line and the edge static, then the finale HUD. */
    public static void renderHud(net.minecraft.class_332 ctx) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        int w = ctx.method_51421();
        int h = ctx.method_51443();
        if (memory != null) {
            // The partial tick keeps the HUD fades smooth between ticks.
            double t = tick + mc.method_60646().method_60637(false);
            // Fades in over the first second and out over the last three
            int len = memory.scene().length();
            // With a 1000-tick scene, t 10 gives 0.5 and t 970 gives 0.5; the wash tops out at
            // alpha 30.
            double cold = Math.max(0, Math.min(1, t / 20.0))
                    * Math.max(0, Math.min(1, (len - t) / 60.0));
            if (cold > 0) {
                ctx.method_25294(0, 0, w, h, (int) (cold * 30) << 24 | 0x9C88D8);
                // A faint band rolling down the screen
                int band = (int) ((t * 1.7) % (h + 30)) - 15;
                ctx.method_25294(0, band, w, band + 6,
                        (int) (cold * 20) << 24 | 0xFFFFFF);
            }
            double white = KailanMemories.white(memory, t);
            if (white > 0) ctx.method_25294(0, 0, w, h, (int) (white * 255) << 24 | 0xFFFFFF);
            MemoryScenes.Cue c = lineAt(t);
            if (c != null) {
                int age = (int) (t - c.tick());
                int left = (int) (c.tick() + 70 - t);
                // Subtitles fade in and out over 6 ticks: three ticks in, alpha is 127, and text
                // fainter than 9 is not drawn.
                int a = (int) (255 * Math.max(0, Math.min(1, Math.min(age, left) / 6.0)));
                if (a > 8) Subtitle.draw(ctx, mc.field_1772, net.minecraft.class_2561.method_43471(
                        Chapter3Sounds.lineKey(c.event())), h - 64, a, 0xE4DCFF);
            }
        }
        // Static on one screen edge, thinning towards the middle
        long left = staticUntil - now();
        if (left > 0 && staticStrength > 0) {
            int bw = w / 5;
            int x0 = staticSide == 1 ? w - bw : 0;
            // Seeded from the time and the ticks left, so the pattern holds steady within a tick
            // and changes each tick.
            java.util.Random r = new java.util.Random(now() * 31L + left);
            // Strength fades out over the last 10 ticks.
            float k = staticStrength * Math.min(1, left / 10.0F);
            // Up to 260 specks at full strength, 117 at the weak 0.45.
            for (int i = 0; i < 260 * k; i++) {
                int x = x0 + r.nextInt(bw);
                int y = r.nextInt(h);
                // edge grows towards the outer screen edge, so a speck there almost always draws
                // while one near the inner side rarely does.
                int edge = staticSide == 1 ? x - x0 : bw - (x - x0);
                if (r.nextInt(bw) <= edge) {
                    // Grey level between 140 and 254.
                    int g = 140 + r.nextInt(115);
                    ctx.method_25294(x, y, x + 2, y + 1,
                            (int) (k * 200) << 24 | (g << 16) | (g << 8) | g);
                }
            }
        }
        // The finale HUD is drawn last, on top of the memory layers and the static.
        FinaleClient.renderHud(ctx);
    }
}
