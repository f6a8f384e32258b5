/*
 * After applyFog has set terrain fog, pulls the fog end in by HorrorState.ATMOSPHERE.fogEnd and
 * moves the fog start closer to match.
 */
package com.obnonex.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.obnonex.core.HorrorState;

import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Niebla de ensueño: acerca la niebla del terreno según HorrorState.ATMOSPHERE.fogEnd.
 */
@Mixin(class_758.class)
public abstract class NightmareFogMixin {

    @Inject(method = "applyFog", at = @At("TAIL"))
    private static void penumbra$nightmareFog(class_4184 camera, class_758.class_4596 fogType, float viewDistance, boolean thickFog, float tickDelta, CallbackInfo ci) {
        float mult = HorrorState.ATMOSPHERE.fogEnd;
        // Skipped when the multiplier is about 1, when thickFog is set, or for any fog type other
        // than class_758.class_4596.field_20946.
        if (mult >= 0.999f || thickFog || fogType != class_758.class_4596.field_20946) return;
        if (camera.method_19334() != class_5636.field_27888) return;
        class_1297 e = camera.method_19331();
        // A living camera entity with either checked effect keeps the fog applyFog set.
        if (e instanceof class_1309 l
                && (l.method_6059(class_1294.field_5919) || l.method_6059(class_1294.field_38092))) return;

        float m = Math.max(0.35f, mult); // nunca por debajo del 35 % de la distancia original
        float end = RenderSystem.getShaderFogEnd() * m;
        float w = (1f - m) / 0.65f; // 0 sin recorte → 1 al recorte máximo
        // With the cap m = 0.35, w = 1 and start is at most end × 0.35; with m = 0.675, w = 0.5
        // and the limit is end × 0.625. Math.min keeps start from ever moving past its original
        // value.
        float start = Math.min(RenderSystem.getShaderFogStart(), end * (0.9f - 0.55f * w));
        RenderSystem.setShaderFogStart(Math.max(0f, start));
        RenderSystem.setShaderFogEnd(end);
    }
}
