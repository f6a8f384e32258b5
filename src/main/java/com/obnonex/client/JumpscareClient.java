/*
 * Runs a client-side jumpscare. The trigger entry points build a randomized JumpscareSequence and
 * record its start on the clock from now(). Every other method measures elapsed time against that
 * sequence. update, called from onTick and again from renderUnder, fires the one-shot stages in
 * order: stinger sound, hit pulse and callback, then aftermath tinnitus and heartbeats. It drops
 * the sequence once its total time has passed. The effect getters return neutral values while no
 * sequence exists, and duck lowers other sounds except those registered in OWN.
 */
package com.obnonex.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.PenumbraMain;
import com.obnonex.core.Jumpscare;
import com.obnonex.core.JumpscareSequence;
import com.obnonex.core.TensionCamera;
import com.obnonex.core.lore.Chapter2Sounds;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

public final class JumpscareClient {

    static final class_2960 FACE =
            class_2960.method_60655("penumbra", "textures/gui/jumpscare.png");

    static final class_2960 DEAN =
            class_2960.method_60655("penumbra", "textures/gui/jumpscare_dean.png");
    static final class_2960 DEAN_FROZEN =
            class_2960.method_60655("penumbra", "textures/gui/jumpscare_dean_frozen.png");

    static final class_2960 KAILAN =
            class_2960.method_60655("penumbra", "textures/gui/kailan_jumpscare.png");

    static final class_2960 VIGNETTE =
            class_2960.method_60656("textures/misc/vignette.png");

    /**
     * Pixel width and height of every face texture; it is passed as both region and texture size,
     * so the whole image is scaled into the target square.
     */
    static final int FACE_SIZE = 512;

    /**
     * Unseeded and shared by sequence seeds, flash jitter and noise, so each run and frame
     * differs.
     */
    private static final Random RND = new Random();

    /**
     * Null means idle; begin sets it and update clears it after the sequence's total time.
     */
    private static JumpscareSequence seq;
    private static double start = -100.0;
    private static float volume = 1.0F;
    /**
     * One-shot guards so each stage fires once per sequence even though update runs from both the
     * tick and the render path; begin resets them.
     */
    private static boolean soundPlayed, hitDone, afterDone;
    private static int freezeLeft;
    private static Runnable onHit;

    /**
     * Identity-based, so only the exact sound instances passed to own are exempt from ducking, not
     * equal copies; cleared on begin and on sequence end.
     */
    private static final Set<class_1113> OWN =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private JumpscareClient() {
    }

    public static void trigger(boolean forced) {
        trigger(JumpscareSequence.Face.GUI, forced);
    }

    /**
     * Returns true only when a new sequence started. Unless forced, the config, a
     * creative-or-spectator check and cutscene state must allow it, and even a forced call is
     * refused during a cutscene or while another sequence runs. A null face falls back to GUI.
     */
    public static boolean trigger(JumpscareSequence.Face face, boolean forced) {
        class_310 mc = class_310.method_1551();
        boolean creative = mc.field_1724 != null
                && (mc.field_1724.method_7337() || mc.field_1724.method_7325());
        if (!forced && !Jumpscare.allowed(
                PenumbraClient.config().jumpscare, creative, CutsceneClient.active())) {
            return false;
        }
        if (!CutsceneClient.active() && !running()) {
            begin(face == null ? JumpscareSequence.Face.GUI : face, 1.0F, null);
            return true;
        }
        return false;
    }

    /**
     * Uses the face's own stinger id when the sound lookup finds it; otherwise it falls back to
     * the dean stinger for KEV and the gui stinger for every other face.
     */
    static String stingerOf(JumpscareSequence.Face f) {
        String id = Jumpscare.stinger(f.id);
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.method_1483().method_4869(
                class_2960.method_60655("penumbra", id)) != null) return id;
        return Jumpscare.stinger(f == JumpscareSequence.Face.KEV ? "dean" : "gui");
    }

    /**
     * Inside a cutscene this does nothing. When jumpscares are disallowed it plays a reduced
     * version: the dean stinger at half volume, the word 4 ticks later and a weaker CRT pulse, and
     * this path ignores whether a sequence is running. Otherwise it starts a DEAN sequence that
     * speaks the word at the hit.
     */
    public static void triggerDean(int word) {
        class_310 mc = class_310.method_1551();
        if (CutsceneClient.active()) return;
        String w = Chapter2Sounds.deanWord(word);
        Runnable say = () -> mc.method_1483().method_4873(
                class_1109.method_4757(class_3414.method_47908(
                        class_2960.method_60655("penumbra", w)), 1.0F, 1.0F));
        // Passes false for both the creative and cutscene arguments, so only the config decides
        // here.
        if (!Jumpscare.allowed(PenumbraClient.config().jumpscare, false, false)) {
            stinger(mc, "dean", 0.5F);
            mc.method_1483().method_4872(class_1109.method_4757(
                    class_3414.method_47908(
                            class_2960.method_60655("penumbra", w)), 1.0F, 1.0F), 4);
            com.obnonex.core.CrtEffects.pulse(0.5F, 16);
            return;
        }
        if (running()) return;
        begin(JumpscareSequence.Face.DEAN, 1.0F, say);
    }

    /**
     * Resets every per-sequence field before anything reads the new sequence. Clearing OWN ends
     * the ducking exemption of sounds from an earlier run.
     */
    private static void begin(JumpscareSequence.Face face, float vol, Runnable hitAction) {
        class_310 mc = class_310.method_1551();
        seq = new JumpscareSequence(face, RND.nextLong());
        start = now();
        volume = vol;
        afterDone = false;
        hitDone = false;
        soundPlayed = false;
        freezeLeft = seq.freezeFrames;
        onHit = hitAction;
        OWN.clear();
        CutsceneMixer.refresh(mc);
        PenumbraMain.LOG.info("Penumbra: jumpscare {} (espera {} s, golpe {} s, {}, depois {} s)",
                face.id, String.format(java.util.Locale.ROOT, "%.2f", seq.anticipation),
                String.format(java.util.Locale.ROOT, "%.2f", seq.hit), seq.rush,
                String.format(java.util.Locale.ROOT, "%.1f", seq.aftermath));
    }

    static void update() {
        JumpscareSequence s = seq;
        if (s == null) return;
        class_310 mc = class_310.method_1551();
        double t = now() - start;
        // Past the total time the sequence is dropped, so every getter falls back to its neutral
        // value.
        if (t >= s.total()) {
            seq = null;
            OWN.clear();
            return;
        }
        if (!soundPlayed && t >= s.soundAt()) {
            soundPlayed = true;
            mc.method_1483().method_4873(class_1109.method_4757(
                    class_3414.method_47908(class_2960.method_60655(
                            "penumbra", stingerOf(s.face))), volume, 1.0F));
        }
        // The hit fires once elapsed time reaches the anticipation length, running the optional
        // callback after the CRT pulse.
        if (!hitDone && t >= s.anticipation) {
            hitDone = true;
            com.obnonex.core.CrtEffects.pulse(0.65F, 16);
            if (onHit != null) onHit.run();
        }
        // Schedules the aftermath once. Heartbeats start 0.15 s in, are spaced 60/bpm apart with
        // bpm taken at absolute time anticipation+hit+at, and stop 0.6 s before the aftermath ends
        // or after 14 beats. k fades toward 0. With a 4 s aftermath the first beat has k = 0.9625,
        // arguments ≈1.096 and ≈0.98·caveVolume, and a delay of 3 ticks.
        if (!afterDone && s.phase(t) == JumpscareSequence.Phase.AFTERMATH) {
            afterDone = true;
            float v = PenumbraClient.config().caveVolume;
            own(mc, class_1109.method_4757(class_3414.method_47908(
                    class_2960.method_60655("penumbra", "tinnitus")), 1.05F, 0.45F * v), 0);
            double at = 0.15;
            int beats = 0;
            while (at < s.aftermath - 0.6 && beats < 14) {
                float k = (float) (1.0 - at / s.aftermath);
                own(mc, class_1109.method_4757(class_3417.field_38068, 1.0F + 0.10F * k,
                        (0.50F + 0.50F * k) * v), (int) Math.round(at * 20.0));
                at += 60.0 / s.heartBpm(s.anticipation + s.hit + at) * 1.0;
                beats++;
            }
        }
    }

    // Marca o som como próprio, para não ser abafado pelo duck
    private static void own(class_310 mc, class_1113 si, int delayTicks) {
        // Registered before playing, so duck sees the instance from its first query. A delay of
        // zero or less plays it now; otherwise it is queued delayTicks ticks ahead.
        OWN.add(si);
        if (delayTicks <= 0) mc.method_1483().method_4873(si);
        else mc.method_1483().method_4872(si, delayTicks);
    }

    public static void onTick(class_310 mc) {
        update();
    }

    /**
     * Impact time of the last standalone stinger; the initial -100 puts the legacy ducking window
     * far in the past.
     */
    private static double hit = -100.0;
    /**
     * Depth offset that lifts the overlays above other GUI layers drawn in the same pass.
     */
    static final float OVER_Z = 7000.0F;
    static final float FIT = 1.02F;

    /**
     * Independent of any sequence. The impact time is set 0.12 s ahead and returned so the caller
     * can sync to it.
     */
    public static double stinger(class_310 mc, String who, float volume) {
        hit = now() + 0.12;
        mc.method_1483().method_4873(class_1109.method_4757(
                class_3414.method_47908(class_2960.method_60655("penumbra", Jumpscare.stinger(who))), volume, 1.0F));

        CutsceneMixer.refresh(mc);
        return hit;
    }

    /**
     * Gain multiplier for another sound, where 1.0 leaves it untouched. Penumbra sounds whose path
     * starts with "jumpscare" and OWN instances are never lowered. When both the legacy window and
     * a sequence apply, the lower gain wins: legacy 0.4 against worldGain 0.2 gives 0.2.
     */
    public static float duck(class_1113 s) {
        boolean legacy = Jumpscare.ducking(now() - hit);
        boolean running = running();
        if (!legacy && !running) return 1.0F;

        if (s != null && "penumbra".equals(s.method_4775().method_12836())
                && s.method_4775().method_12832().startsWith("jumpscare")) return 1.0F;

        if (s != null && OWN.contains(s)) return 1.0F;
        double g = 1.0;
        if (legacy) g = com.obnonex.core.Jumpscare.duck(now() - hit);
        if (running) g = Math.min(g, seq.worldGain(now() - start));
        return (float) g;
    }

    public static boolean ducking() {
        return Jumpscare.ducking(now() - hit) || running();
    }

    static double now() {
        // Divides the clock reading by 1e9 to give seconds as a double.
        return class_156.method_648() / 1e9;
    }

    /**
     * A sequence can exist while its phase is NONE; that case counts as not running.
     */
    private static boolean running() {
        JumpscareSequence s = seq;
        return s != null && s.phase(now() - start) != JumpscareSequence.Phase.NONE;
    }

    /**
     * True only in ANTICIPATION or HIT, not during the aftermath.
     */
    public static boolean active() {
        JumpscareSequence s = seq;
        if (s == null) return false;
        JumpscareSequence.Phase p = s.phase(now() - start);
        return p == JumpscareSequence.Phase.ANTICIPATION || p == JumpscareSequence.Phase.HIT;
    }


    public static boolean hitting() {
        JumpscareSequence s = seq;
        return s != null && s.phase(now() - start) == JumpscareSequence.Phase.HIT;
    }

    static double fovMul() {
        JumpscareSequence s = seq;
        return s == null ? 1.0 : s.fovMul(now() - start);
    }

    /**
     * Axis amplitudes are a, 0.8a and 0.6a; a zero array means no shake.
     */
    static double[] shake() {
        JumpscareSequence s = seq;
        if (s == null) return new double[3];
        double t = now() - start;
        double a = s.shakeDeg(t);
        if (a <= 0) return new double[3];
        return new double[]{a * noise(t, 0), a * 0.8 * noise(t, 1), a * 0.6 * noise(t, 2)};
    }

    /**
     * Three sines at unrelated frequencies with a per-channel phase offset of 2.1. Their
     * amplitudes sum to 2.2, so dividing keeps the result within [-1, 1].
     */
    private static double noise(double t, int ch) {
        double p = ch * 2.1;
        return (Math.sin(t * 61.0 + p) + 0.7 * Math.sin(t * 89.0 + p * 1.7)
                + 0.5 * Math.sin(t * 37.0 + p * 0.4)) / 2.2;
    }

    static double mouse() {
        JumpscareSequence s = seq;
        return s == null ? 1.0 : s.mouse(now() - start);
    }

    static double vignette() {
        JumpscareSequence s = seq;
        // Scaled to a quarter for callers, while render draws the unscaled redVignette value.
        return s == null ? 0.0 : 0.25 * s.redVignette(now() - start);
    }

    static double desaturation() {
        JumpscareSequence s = seq;
        return s == null ? 0.0 : s.desaturation(now() - start);
    }

    static double chromaPx() {
        JumpscareSequence s = seq;
        return s == null ? 0.0 : s.chromaPx(now() - start);
    }

    /**
     * Allows a freeze frame only during anticipation inside the sequence's freeze window. The
     * counter drops before the world and screen check, so a frame with a screen open still uses
     * one up but returns false.
     */
    public static boolean consumeFreezeFrame() {
        JumpscareSequence s = seq;
        if (s == null || freezeLeft <= 0) return false;
        double t = now() - start;
        if (s.phase(t) != JumpscareSequence.Phase.ANTICIPATION || !s.freezeWindow(t)) return false;
        freezeLeft--;
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1755 == null;
    }

    /**
     * Drives update and the camera look every frame before drawing. The backdrop alpha is back×255
     * rounded, so back 0.5 gives 128 over a near-black colour. Returns true only during HIT, after
     * the face is drawn.
     */
    public static boolean renderUnder(class_332 ctx, float tickDelta) {
        update();
        CameraFx.updateLook();
        JumpscareSequence s = seq;
        if (s == null) return false;
        double t = now() - start;
        JumpscareSequence.Phase ph = s.phase(t);
        if (ph != JumpscareSequence.Phase.ANTICIPATION && ph != JumpscareSequence.Phase.HIT) return false;
        int w = ctx.method_51421(), h = ctx.method_51443();
        double back = s.backdrop(t);
        if (back > 0.0) {
            int a = (int) Math.round(back * 255);
            ctx.method_25294(0, 0, w, h, (a << 24) | 0x000000 | 0x080203);
        }
        if (ph == JumpscareSequence.Phase.HIT) {
            JumpscareFace.draw(ctx, s, t, tickDelta);
        }
        return ph == JumpscareSequence.Phase.HIT;
    }

    /**
     * Cutscene 2 replaces all normal drawing with the freeze overlay. Otherwise overlays appear
     * only in phases other than NONE and ANTICIPATION, and the finally pops the pushed matrix even
     * if drawing throws.
     */
    public static void render(class_332 ctx) {
        if (CutsceneClient.active() && CutsceneClient.sceneId() == 2) {
            renderFreeze(ctx);
            return;
        }
        JumpscareSequence s = seq;
        if (s == null) return;
        double t = now() - start;
        JumpscareSequence.Phase ph = s.phase(t);
        if (ph == JumpscareSequence.Phase.NONE || ph == JumpscareSequence.Phase.ANTICIPATION) return;
        int w = ctx.method_51421(), h = ctx.method_51443();

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, OVER_Z);
        try {
            redVignette(ctx, w, h, s.redVignette(t));
            if (ph == JumpscareSequence.Phase.HIT) {
                flash(ctx, s, t, w, h);
            }
        } finally {
            ctx.method_51448().method_22909();
        }
    }

    /**
     * IMAGE falls back to the negative effect for faces without a texture here. The face is drawn
     * three times: plain, red-tinted shifted left, then cyan-tinted shifted right and 1 px down.
     * split is 1.8% of width with a minimum of 1, so 1920 px gives 35. x jitters by up to ±2% of
     * width each frame.
     */
    private static void flash(class_332 ctx, JumpscareSequence s, double t, int w, int h) {
        JumpscareSequence.Flash fl = s.flash(t);
        switch (fl) {
            case BLACK -> ctx.method_25294(0, 0, w, h, 0xFF000000);
            case NEGATIVE -> negative(ctx, w, h);
            case IMAGE -> {
                net.minecraft.class_2960 img = switch (s.face) {
                    case GUI -> FACE;
                    case DEAN -> DEAN;
                    case KAILAN -> KAILAN;
                    default -> null;
                };
                if (img == null) {
                    negative(ctx, w, h);
                    return;
                }
                int size = faceSize(w, h, 1.20F);
                int x = (w - size) / 2 + Math.round((RND.nextFloat() - 0.5F) * w * 0.04F);
                int y = (h - size) / 2;
                ctx.method_25294(0, 0, w, h, 0xFF000000);
                int split = Math.max(1, Math.round(w * 0.018F));
                try {
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    ctx.method_25293(img, x, y, size, size, 0, 0, FACE_SIZE, FACE_SIZE, FACE_SIZE, FACE_SIZE);
                    ctx.method_51452();
                    RenderSystem.setShaderColor(1.0F, 0.15F, 0.15F, 0.4F);
                    ctx.method_25293(img, x - split, y, size, size, 0, 0, FACE_SIZE, FACE_SIZE, FACE_SIZE, FACE_SIZE);
                    ctx.method_51452();
                    RenderSystem.setShaderColor(0.15F, 1.0F, 1.0F, 0.35F);
                    ctx.method_25293(img, x + split, y + 1, size, size, 0, 0,
                            FACE_SIZE, FACE_SIZE, FACE_SIZE, FACE_SIZE);
                    ctx.method_51452();
                } finally {
                    // Restores the white shader colour even if a draw throws, since the tint would
                    // otherwise carry into later GUI drawing.
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
                noise(ctx, w, h, 0.40F);
            }
            default -> {}
        }
    }

    /**
     * With the ONE_MINUS_DST_COLOR/ZERO blend, a white fill yields 1−dst and inverts the screen.
     * After the default blend is restored, a 75% black fill darkens the inverted result.
     */
    private static void negative(class_332 ctx, int w, int h) {
        ctx.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(
                GlStateManager.class_4535.ONE_MINUS_DST_COLOR,
                GlStateManager.class_4534.ZERO);
        ctx.method_25294(0, 0, w, h, 0xFFFFFFFF);
        ctx.method_51452();
        RenderSystem.defaultBlendFunc();
        ctx.method_25294(0, 0, w, h, 0xC0000000);
    }

    // sangra pros cantos, arterial
    private static void redVignette(class_332 ctx, int w, int h, double k) {
        // Blend ZERO/ONE_MINUS_SRC_COLOR multiplies the screen by (1−src). The shader colour keeps
        // red at 0.55a, so red darkens least and the edges turn red; drawing twice deepens it.
        // Strength is skipped at or below 0.01 and capped at 1, and depth state is restored
        // afterwards.
        if (k <= 0.01) return;
        float a = (float) Math.min(1.0, k);
        ctx.method_51452();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(
                GlStateManager.class_4535.ZERO,
                GlStateManager.class_4534.ONE_MINUS_SRC_COLOR);
        RenderSystem.setShaderColor(0.55F * a, a, a, 1.0F);
        for (int i = 0; i < 2; i++) {
            ctx.method_25291(VIGNETTE, 0, 0, -90, 0, 0, w, h, w, h);
        }
        ctx.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Covers the larger of 102% of height and half the width, scaled by zoom/1.10. At 1920×1080
     * with zoom 1.20: 1101.6×1.2/1.1 ≈ 1202.
     */
    static int faceSize(int w, int h, float zoom) {
        return Math.round(Math.max(h * FIT, w * 0.50F) * zoom / 1.10F);
    }

    /**
     * Zero outside the aftermath; otherwise the camera heart curve at the sequence's bpm for that
     * moment.
     */
    static double heart() {
        JumpscareSequence s = seq;
        double t = now() - start;
        if (s == null || s.phase(t) != JumpscareSequence.Phase.AFTERMATH) {
            return 0.0;
        }
        return TensionCamera.heart(t, s.heartBpm(t));
    }

    private static void renderFreeze(class_332 ctx) {
        // Code 0 draws nothing, 1 draws the moving face and any other value draws the still frame.
        double ct = CutsceneClient.time(class_310.method_1551().method_60646().method_60637(false));
        int f = com.obnonex.core.lore.KevDeanCutscene.freeze(ct);
        if (f == 0) return;
        int w = ctx.method_51421(), h = ctx.method_51443();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, 0, OVER_Z);
        try {
            drawFreeze(ctx, ct, f, w, h);
        } finally {
            ctx.method_51448().method_22909();
        }
    }

    private static void drawFreeze(class_332 ctx, double ct, int f, int w, int h) {
        ctx.method_25294(0, 0, w, h, 0xFF000000);
        double frozenAt = 0.6;
        // The live face animates zoom and shake from ct/20, while the frozen one holds the state
        // at 0.6.
        double t = f == 1 ? ct / 20.0 : frozenAt;
        float zoom = com.obnonex.core.Jumpscare.zoom(t);
        int size = faceSize(w, h, zoom);
        int x = (w - size) / 2, y = (h - size) / 2;
        if (f == 1) {
            float shake = com.obnonex.core.Jumpscare.shake(t) * Math.min(w, h);
            x += Math.round((RND.nextFloat() - 0.5F) * 2.0F * shake);
            y += Math.round((RND.nextFloat() - 0.5F) * 2.0F * shake);
        }
        net.minecraft.class_2960 img = (f == 1) ? DEAN : DEAN_FROZEN;
        ctx.method_25293(img, x, y, size, size, 0, 0, FACE_SIZE, FACE_SIZE, FACE_SIZE, FACE_SIZE);
        if (f == 1) {
            noise(ctx, w, h, com.obnonex.core.Jumpscare.noise(t));
        } else {
            // The fixed seed repeats the same grain and lines every frame, so the still image
            // doesn't flicker; 1920×1080 gives 34560 grains.
            java.util.Random still = new java.util.Random(4141);
            int grains = w * h / 60;
            for (int i = 0; i < grains; i++) {
                int gx = still.nextInt(w), gy = still.nextInt(h);
                ctx.method_25294(gx, gy, gx + 1, gy + 1,
                        ((40 + still.nextInt(90)) << 24) | (still.nextBoolean() ? 0xFFFFFF : 0));
            }
            for (int i = 0; i < 4; i++) {
                int ly = still.nextInt(h);
                ctx.method_25294(0, ly, w, ly + 1, 0x70E0E0E0);
            }
            double[] hand = com.obnonex.core.lore.KevDeanCutscene.hand(ct);
            // The hand is built from rectangles in units of u = max(2, h/90). It rises from the
            // bottom by hand[0]×16u and sways sideways by hand[1]×3u. Of its four fingers the
            // outer two start u lower, and a thumb sits on the right.
            if (hand[0] > 0.01) {
                int u = Math.max(2, h / 90);
                int bx = w - 22 * u;
                int by = h - (int) Math.round(hand[0] * 16.0 * u);
                int sway = (int) Math.round(hand[1] * 3.0 * u);
                final int col = 0xFF8CD2FF, dark = 0xFF5E9CC8;
                ctx.method_25294(bx - 2 * u, by + 6 * u, bx + 5 * u, h, dark);
                ctx.method_25294(bx - 3 * u + sway, by, bx + 6 * u + sway, by + 7 * u, col);
                for (int k = 0; k < 4; k++) {
                    int fx = bx - 3 * u + sway + k * (int) Math.round(2.3 * u);
                    ctx.method_25294(fx, by - 4 * u + ((k == 0 || k == 3) ? u : 0),
                            fx + (int) Math.round(1.6 * u), by, col);
                }
                ctx.method_25294(bx + 6 * u + sway, by + 2 * u, bx + 8 * u + sway, by + 5 * u, col);
            }
        }
    }

    /**
     * Draws 3–7 random lines plus a dark band that scrolls at 220 px/s, wrapping over h+40 and
     * starting 20 px above the top. Grain count scales with strength: 1920×1080 at 0.4 gives
     * 20736.
     */
    static void noise(class_332 ctx, int w, int h, float strength) {
        int lines = 3 + RND.nextInt(5);
        for (int i = 0; i < lines; i++) {
            int ly = RND.nextInt(h);
            int a = (int) (strength * (90 + RND.nextInt(100)));
            ctx.method_25294(0, ly, w, ly + 1 + RND.nextInt(2), (a << 24) | 0x00E8E8E8);
        }
        int band = (int) ((now() * 220.0) % (h + 40)) - 20;
        int ba = (int) (strength * 70);
        ctx.method_25294(0, band, w, band + 14, ba << 24);
        int grains = (int) (w * h / 40 * strength);
        for (int i = 0; i < grains; i++) {
            int gx = RND.nextInt(w), gy = RND.nextInt(h);
            boolean light = RND.nextBoolean();
            int ga = (int) (strength * (60 + RND.nextInt(120)));
            ctx.method_25294(gx, gy, gx + 1, gy + 1, (ga << 24) | (light ? 0xFFFFFF : 0));
        }
    }
}
