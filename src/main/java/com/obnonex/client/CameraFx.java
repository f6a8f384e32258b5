package com.obnonex.client;

import com.obnonex.core.CameraLook;
import com.obnonex.core.TensionCamera;
import com.obnonex.core.lore.CutsceneMix;

import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Camera effects from the {@link TensionClient} frame and jumpscares: FOV
 * zoom, view tilt and offset, mouse damping, sound gain and the screen look.
 * All are off while a cutscene or a self-test camera owns the view.
 */
public final class CameraFx {
    private CameraFx() {}

    /** True while a cutscene or a self-test camera owns the view. */
    private static boolean off() {
        // A non-null self-test camera means the self test is steering the view.
        return CutsceneClient.active() || SelfTest.camera(0f) != null;
    }

    private static TensionCamera.Frame tension() {
        return TensionClient.frame(TensionClient.now());
    }

    /** Multiplier for the "perto demais" close-FOV zoom (1.0 = none). */
    public static double fovMul() {
        if (off()) return 1.0;
        // The two zooms multiply, e.g. 0.9 × 0.95 = 0.855.
        return tension().fovMul * com.obnonex.client.JumpscareClient.fovMul();
    }

    /**
     * Applies the view offset, then roll, pitch and yaw, summed from the
     * smooth camera, the tension frame and the jumpscare shake.
     */
    public static void tilt(class_4587 m) {
        if (off()) return;
        TensionCamera.Frame f = tension();
        double[] js = com.obnonex.client.JumpscareClient.shake();
        float roll = (float) (SmoothCameraClient.roll() + f.roll + js[2]);
        float pitch = (float) (SmoothCameraClient.pitch() + f.pitch + js[0]);
        float yaw = (float) (SmoothCameraClient.yaw() + f.yaw + js[1]);
        float drop = (float) SmoothCameraClient.drop();
        float ox = (float) SmoothCameraClient.offsetX();
        float oy = (float) SmoothCameraClient.offsetY();
        // Translation comes before the rotations, so the offset is not turned by the tilt;
        // swapping the order would rotate it.
        if (drop != 0f || ox != 0f || oy != 0f) m.method_46416(-ox, drop - oy, 0f);
        // Counts only while the self test is on, logging every 240th call.
        if (com.obnonex.client.SelfTest.active() && ++tiltLog % 240 == 0) {
            PenumbraClient.LOG.info("Penumbra: tilt yaw {} pitch {} roll {} x {} y {}", yaw, pitch, roll, ox, oy);
        }
        if (roll != 0f) m.method_22907(class_7833.field_40718.rotationDegrees(roll));
        if (pitch != 0f) m.method_22907(class_7833.field_40714.rotationDegrees(pitch));
        if (yaw != 0f) m.method_22907(class_7833.field_40716.rotationDegrees(yaw));
    }
    private static int tiltLog;

    /** Multiplier for the mouse sensitivity (1.0 = none); none while a screen is open. */
    public static double mouse() {
        if (off() || class_310.method_1551().field_1755 != null) return 1.0;
        // The stronger damping wins.
        return Math.min(tension().mouse, com.obnonex.client.JumpscareClient.mouse());
    }

    /** Whether tension is shaping sound right now. */
    public static boolean soundActive() {
        return TensionClient.active() && !off();
    }

    /** Gain for a sound about to play: world sounds and player steps follow the tension frame. */
    public static float gain(class_1113 s) {
        if (s == null || !soundActive()) return 1.0f;
        TensionCamera.Frame f = tension();
        CutsceneMix.Kind k = CutsceneMix
                .classify(s.method_4775().method_12836(), s.method_4775().method_12832(),
                        s.method_4774().method_14840());
        if (k == CutsceneMix.Kind.WORLD) {
            return (float) f.worldGain;
        }
        if (k == CutsceneMix.Kind.PLAYER
                && "players".equals(s.method_4774().method_14840())) {
            return (float) f.stepGain;
        }
        return 1.0f;
    }

    /**
     * Pushes the tension frame's and the jumpscare's vignette, desaturation
     * and chroma, plus the frame's warp, into {@link CameraLook}.
     */
    public static void updateLook() {
        // Clearing, rather than returning early, keeps the last tension look from staying on
        // screen.
        if (off()) { CameraLook.clear(); return; }
        TensionCamera.Frame f = tension();
        CameraLook.set(
                f.vignette + com.obnonex.client.JumpscareClient.vignette(),
                f.desaturation + com.obnonex.client.JumpscareClient.desaturation(),
                f.chromaPx + com.obnonex.client.JumpscareClient.chromaPx(),
                f.warp);
    }
}
