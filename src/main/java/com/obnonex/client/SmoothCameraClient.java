package com.obnonex.client;

import com.obnonex.core.CamcorderLens;
import com.obnonex.core.CameraMotion;
import com.obnonex.core.CameraPreset;
import com.obnonex.core.HandheldCamera;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Câmera cinematográfica suave, com lente.
 *
 * <ul>
 *   <li><b>Movimento</b> — {@link CameraMotion}: roll, pitch e queda.</li>
 *
 *   <li><b>Mão</b> — {@link HandheldCamera}: o tremor de quem segura a câmera,
 *       com impacto, susto e medo.</li>
 *
 *   <li><b>Lente</b> — {@link CamcorderLens}: recebe o giro da imagem entre
 *       quadros, suavizado, e o tamanho do quadro.</li>
 * </ul>
 *
 * <p>O medo junta a tensão da {@link TensionClient}, a tensão e a caça do
 * {@link HorrorState} e a insanidade. No modo câmcorder, o ganho da mão
 * ({@link HandheldCamera#gain()}) vai para a lente.
 */
public final class SmoothCameraClient {

    private static final CameraMotion MOTION = new CameraMotion();
    private static final CameraMotion.Input IN = new CameraMotion.Input();

    private static final HandheldCamera HAND = new HandheldCamera();
    private static final HandheldCamera.Input HIN = new HandheldCamera.Input();

    private static long lastNs;
    private static int lastHurt;
    private static boolean lastScare;

    /** Preset em vigor no último quadro. */
    private static CameraPreset preset = CameraPreset.SMOOTH;

    // --- lente: giro da imagem e estado entre quadros ---
    private static double lastPicYaw = Double.NaN;
    private static double lastPicPitch;
    private static double picYawRate;
    private static double picPitchRate;

    /** Medo forçado; NaN solta. */
    private static double forcedFear = Double.NaN;

    private SmoothCameraClient() {}

    public static void onCameraUpdate(class_1297 focused, boolean thirdPerson, float tickDelta) {
        long ns = class_156.method_648();
        // The first call gives dt 0. A call under 0.3 ms after the last one returns early without
        // moving lastNs, so the next accepted frame's dt covers both calls.
        double dt = lastNs == 0L ? 0.0 : (ns - lastNs) / 1_000_000_000.0;
        if (lastNs != 0L && dt < 0.0003) {
            return;
        }
        lastNs = ns;

        class_310 mc = class_310.method_1551();
        // lastNs has already moved, so time spent while method_1493 is true is dropped rather than
        // replayed as one large dt later.
        if (mc.method_1493()) {
            dt = 0.0;
        }

        // O auto-teste avança antes do motor de movimento e da lente.
        SelfTest.frame(dt);

        class_746 pl = mc.field_1724;
        PenumbraConfig c = PenumbraClient.config();
        boolean scene = CutsceneClient.active()
                || SelfTest.camera(0F) != null
                || Chapter2Client.memoryPlaying()
                || Chapter3Client.memoryPlaying()
                || HouseMemoryClient.playing()
                || FinaleClient.active();

        // The motion and hand engines still run, blocked with strength 0, so they settle. NaN
        // tells the lens to zero its rate and store NaN as the last angle, so the first frame back
        // computes no rate from a stale angle.
        if (pl == null || focused != pl) {
            // Mesmo fora do jogador o motor zera, e a lente esquece o último
            // giro: o quadro em que a câmera volta não vê o salto acumulado.
            MOTION.update(IN, 0.0, true);
            HIN.dt = dt;
            HAND.update(HIN, 0.0, true);
            lens(mc, dt, Double.NaN, Double.NaN);
            BlinkClient.frame(dt, Double.NaN, 0.0, true);
            return;
        }

        double yaw = focused.method_5705(tickDelta);
        double pitch = focused.method_5695(tickDelta);

        boolean blocked = scene
                || mc.field_1755 != null
                || pl.method_6113()
                || (thirdPerson && !c.smoothCameraThirdPerson);

        // --- insumos do motor de movimento -------------------------------
        IN.dt = dt;
        IN.yaw = yaw;
        IN.pitch = pitch;

        class_243 v = pl.method_18798().method_1021(20.0);
        double r = Math.toRadians(yaw);
        // This projects horizontal velocity onto the view axes. With yaw 0, forward is field_1350
        // and strafe is -field_1352.
        IN.forward = -Math.sin(r) * v.field_1352 + Math.cos(r) * v.field_1350;
        IN.strafe = -Math.cos(r) * v.field_1352 - Math.sin(r) * v.field_1350;
        IN.vertical = v.field_1351;
        IN.onGround = pl.method_24828();
        IN.flying = pl.method_31549().field_7479 || pl.method_6128() || pl.method_5681()
                || pl.method_5765() || pl.method_6101();

        preset = c.cameraPreset();
        // OFF zeroes the strength, but both engines still update so their state decays rather than
        // freezing.
        double strength = preset == CameraPreset.OFF ? 0.0 : c.smoothCameraStrength;

        // The tuning must be set before update so a preset change applies on this frame.
        MOTION.tuning(preset.tuning());
        MOTION.update(IN, strength, blocked);

        // Impacto e susto percutem a mão.
        if (pl.field_6235 > lastHurt && pl.field_6235 >= pl.field_6254 - 1) {
            HAND.hit(1.0);
        }
        lastHurt = pl.field_6235;

        boolean scare = JumpscareClient.active();
        // Rising edge only, so one jumpscare gives one scare.
        if (scare && !lastScare) {
            HAND.scare();
        }
        lastScare = scare;

        // --- insumos da mão: andando, olhando, respirando ----------------
        HIN.dt = dt;
        HIN.yaw = yaw;
        HIN.pitch = pitch;
        // These reuse the values computed for IN above, so this block must stay after it.
        HIN.forward = IN.forward;
        HIN.strafe = IN.strafe;
        HIN.vertical = IN.vertical;
        HIN.onGround = IN.onGround;
        HIN.flying = IN.flying;
        HIN.sprinting = pl.method_5624();
        // Interpolated by tickDelta: 0 gives field_6039, 1 gives field_5973.
        HIN.stepPhase = pl.field_6039 + (pl.field_5973 - pl.field_6039) * tickDelta;
        HIN.fov = mc.field_1690.method_41808().method_41753();
        HIN.fear = fear();

        // The profile is set before update, like the motion tuning.
        HAND.profile(preset == CameraPreset.CAMCORDER
                ? HandheldCamera.Profile.CAMCORDER
                : HandheldCamera.Profile.SMOOTH);
        HAND.update(HIN, strength, blocked);

        // A lente lê o giro da imagem: olhar + mão + movimento.
        lens(mc, dt, yaw + HAND.yaw, pitch + HAND.pitch + MOTION.pitch);

        // Blink is suppressed only by a scene or an open screen, not by the other blocked
        // conditions.
        BlinkClient.frame(dt, yaw, pitch, scene || mc.field_1755 != null);
    }

    /**
     * O medo, num número só: a tensão da {@link TensionClient}, a tensão e a
     * caça do {@link HorrorState} e a insanidade. Um medo forçado (não NaN)
     * passa por cima de tudo.
     */
    static double fear() {
        // A forced value bypasses every live source, including sanity.
        if (!Double.isNaN(forcedFear)) {
            return forcedFear;
        }
        double f = TensionClient.frame(TensionClient.now()).tension;
        f = Math.max(f, HorrorState.tension());
        f = Math.max(f, HorrorState.hunted());
        SanityClient san = PenumbraClient.sanity();
        if (san != null && san.known()) {
            // Sanity at or above 60 adds nothing, and at or below 10 adds 0.85. For example, a
            // value of 35 gives 0.85 * 25/50 = 0.425.
            f = Math.max(f, 0.85 * Math.max(0.0, Math.min(1.0, (60.0 - san.value()) / 50.0)));
        }
        return Math.max(0.0, Math.min(1.0, f));
    }

    /**
     * Deriva o giro da imagem entre quadros, suaviza e passa o pacote para o
     * {@link CamcorderLens}.
     */
    private static void lens(class_310 mc, double dt, double picYaw, double picPitch) {
        if (dt > 0.0 && !Double.isNaN(picYaw) && !Double.isNaN(lastPicYaw)) {
            // The yaw difference is wrapped and then divided by dt, giving degrees per second.
            double ry = CameraMotion.wrap(picYaw - lastPicYaw) / dt;
            double rp = (picPitch - lastPicPitch) / dt;
            // The spike is replaced by a target of 0, not skipped, so the smoothed rate still
            // eases toward zero.
            if (Math.abs(ry) > 6000 || Math.abs(rp) > 6000) {
                ry = rp = 0.0; // escapulida/teleporte: descarta o salto
            }
            // Suavização exponencial de ~30 ms.
            double a = 1.0 - Math.exp(-dt / 0.03);
            picYawRate += (ry - picYawRate) * a;
            picPitchRate += (rp - picPitchRate) * a;
        } else if (Double.isNaN(picYaw)) {
            picYawRate = picPitchRate = 0.0; // sem câmera, sem giro
        }
        // With dt 0 the baseline is kept, so the next real frame measures the full change since
        // the last moving frame.
        if (dt > 0.0 || Double.isNaN(picYaw)) {
            lastPicYaw = picYaw;
            lastPicPitch = picPitch;
        }

        // Without a framebuffer the lens is given a size of 1 by 1.
        class_276 fb = mc.method_1522();
        CamcorderLens.set(camcorder(), picYawRate, picPitchRate,
                mc.field_1690.method_41808().method_41753(),
                fb == null ? 1 : fb.field_1482,
                fb == null ? 1 : fb.field_1481,
                dt);
    }

    /** Força o medo que a câmera sente, por cima da tensão viva. NaN solta. */
    public static void forceFear(double f) {
        // Non-NaN values are clamped to 0..1.
        forcedFear = Double.isNaN(f) ? Double.NaN : Math.max(0.0, Math.min(1.0, f));
    }

    /** O medo forçado atual, ou NaN (solto). */
    public static double forcedFear() {
        return forcedFear;
    }

    /** Roll aplicado na render: movimento + mão. */
    public static double roll() {
        return MOTION.roll + HAND.roll;
    }

    /** Pitch extra: movimento + mão. */
    public static double pitch() {
        return MOTION.pitch + HAND.pitch;
    }

    /** Desvio de yaw da mão. */
    public static double yaw() {
        return HAND.yaw;
    }

    /** Deslocamento lateral da mão. */
    public static double offsetX() {
        return HAND.x;
    }

    /** Deslocamento vertical da mão. */
    public static double offsetY() {
        return HAND.y;
    }

    /** Ganho do efeito câmcorder: o da mão no preset CAMCORDER, 0 nos outros. */
    public static double camcorder() {
        return preset == CameraPreset.CAMCORDER ? HAND.gain() : 0.0;
    }

    /** A queda vertical do movimento. */
    public static double drop() {
        return MOTION.drop;
    }

    /** Linha de diagnóstico para o comando do depurador. */
    public static String debug() {
        // The trail length is scaled to a fixed 1920×1080 reference, not to the actual framebuffer
        // size.
        return String.format(Locale.ROOT,
                "câmera %s: roll %.2f pitch %.2f queda %.3f giro %.0f°/s | mão: yaw %.2f pitch %.2f roll %.2f x %.3f y %.3f medo %.2f fôlego %.2f ganho %.2f | lente: rastro %.1f px (%.0f°/s)",
                preset.id(),
                MOTION.roll, MOTION.pitch, MOTION.drop, MOTION.yawSpeed(),
                HAND.yaw, HAND.pitch, HAND.roll, HAND.x, HAND.y,
                HAND.fear(), HAND.exertion(), HAND.gain(),
                Math.hypot(CamcorderLens.LENS[0] * 1920F, CamcorderLens.LENS[1] * 1080F),
                Math.hypot(picYawRate, picPitchRate));
    }
}
