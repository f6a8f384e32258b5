package com.obnonex.client;

import com.obnonex.core.lore.ReunionCutscene;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * Pose "sentado" do jogador: um afundar por {@code sit} (0..1) + o balanço
 * de pernas e braços. O medo ({@link #fear}) faz o corpo e a cabeça tremerem.
 */
public final class PlayerSitPose {

    private PlayerSitPose() {}

    /**
     * Deslocamento + inclinação do corpo pela fase de {@code sit}; {@code fear} e {@code t}
     * dão o tremor.
     */
    public static void transform(class_4587 matrices, float sit, float t, float fear) {
        // A sit at or below zero leaves the matrices untouched. Values above 1 are not clamped
        // here.
        if (sit <= 0f) return;
        // At sit = 1 the offset is (0, -0.66, 0.12) and, without fear, the tilt is 14 degrees.
        matrices.method_46416(0f, -0.66f * sit, 0.12f * sit);
        // Tremor que cresce com o medo.
        float shiver = fear * (1.1f * class_3532.method_15374(t * 2.3f) + 0.5f * class_3532.method_15374(t * 3.7f));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(14f * sit + 0.6f * shiver));   // tilt para frente
        matrices.method_22907(class_7833.field_40718.rotationDegrees(0.8f * shiver));           // roll lateral (balanço)
    }

    /** Pernas dobradas à frente + braços; interpola dos ângulos atuais para a pose por {@code sit}. */
    public static void pose(class_630 head, class_630 body,
                            class_630 rightArm, class_630 leftArm,
                            class_630 rightLeg, class_630 leftLeg, float sit,
                            double[] push, float t, float fear) {
        // push must hold at least two entries.
        if (sit <= 0f) return;

        // push[0] = fase, push[1] = amplitude do balanço; pernas em contrafase.
        float phase = (float) push[0]; float amp = (float) push[1];
        // Both legs are symmetric around -1.38; with amp 0 they match.
        float legSwing = 0.32f * amp * class_3532.method_15374(phase);
        float rLeg = -1.38f + legSwing;
        float lLeg = -1.38f - legSwing;
        // Pernas giradas levemente para fora.
        float rTilt = 0.16f, lTilt = -0.16f;
        rightLeg.field_3654 = class_3532.method_16439(sit, rightLeg.field_3654, rLeg);
        leftLeg.field_3654 = class_3532.method_16439(sit, leftLeg.field_3654, lLeg);
        rightLeg.field_3675 = class_3532.method_16439(sit, rightLeg.field_3675, rTilt);
        leftLeg.field_3675 = class_3532.method_16439(sit, leftLeg.field_3675, lTilt);
        rightLeg.field_3674 = class_3532.method_16439(sit, rightLeg.field_3674, 0.05f);
        leftLeg.field_3674 = class_3532.method_16439(sit, leftLeg.field_3674, -0.05f);

        // Braços balançam em contrafase com a mesma fase.
        float arm = 0.30f * amp;
        float rArm = 0.78f + arm * class_3532.method_15362(phase);
        float lArm = 0.78f - arm * class_3532.method_15362(phase);
        rightArm.field_3654 = class_3532.method_16439(sit, rightArm.field_3654, rArm);
        leftArm.field_3654 = class_3532.method_16439(sit, leftArm.field_3654, lArm);
        rightArm.field_3675 = class_3532.method_16439(sit, rightArm.field_3675, 0f);
        leftArm.field_3675 = class_3532.method_16439(sit, leftArm.field_3675, 0f);
        // Braços abertos para os lados.
        rightArm.field_3674 = class_3532.method_16439(sit, rightArm.field_3674, 0.32f);
        leftArm.field_3674  = class_3532.method_16439(sit, leftArm.field_3674,  -0.32f);

        body.field_3654 = class_3532.method_16439(sit, body.field_3654, 0f);
        // Cabeça baixa; o medo a faz tremer.
        head.field_3654 = class_3532.method_16439(sit, head.field_3654, -0.12f + 0.04f * fear * class_3532.method_15374(t * 1.9f));
        // This is added, not blended by sit. It applies at full strength whenever sit > 0 and
        // stacks on the value already in field_3675.
        head.field_3675 += fear * 0.05f * class_3532.method_15374(t * 0.7f);
    }

    /** Envelope do medo pelo tempo da cena. */
    public static float fear(double cutT) {
        // 99 = longe
        return fear(cutT, 99.0);
    }

    /**
     * Envelope do medo pelo tempo da cena e pela distância até a Guilberte.
     */
    public static float fear(double cutT, double distToGuilberte) {
        return (float) ReunionCutscene.fear(cutT, distToGuilberte);
    }
}
