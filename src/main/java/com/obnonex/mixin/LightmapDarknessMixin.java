package com.obnonex.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.obnonex.client.LightFx;
import com.obnonex.client.PenumbraClient;
import com.obnonex.client.PerfClient;
import com.obnonex.core.DarknessTuning;
import com.obnonex.core.HorrorState;
import com.obnonex.core.PenumbraConfig;
import com.obnonex.core.Perf;

import net.minecraft.class_1011;
import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Darkness Tuning: en vez de apagar el lightmap con umbrales, atenuamos de forma continua cada celda
 * (luz de bloques x luz de cielo) antes de subir la textura.
 */
@Mixin(class_765.class)
public abstract class LightmapDarknessMixin {

    @Shadow
    @Final
    private class_1011 field_4133;

    @Shadow
    @Final
    private class_310 field_4137;

    /** Parámetros de oscuridad vigentes, o null si el mundo oscuro está desactivado. */
    @Unique
    private static DarknessTuning.Params penumbra$params() {
        // Null means dark world is off or no config is loaded; every caller treats null as "no
        // tuning", not as an error.
        PenumbraConfig c = PenumbraClient.config();
        if (c == null || !c.darkWorld) {
            return null;
        }
        return DarknessTuning.of(HorrorState.difficulty(c.defaultDifficulty()), c.darkWorldStrength);
    }

    /** Tope de gamma según los parámetros de oscuridad. */
    @ModifyExpressionValue(
            method = "update",
            slice = @Slice(from = @At(value = "INVOKE", target = "Lnet/minecraft/client/option/GameOptions;getGamma()Lnet/minecraft/client/option/SimpleOption;")),
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/option/SimpleOption;getValue()Ljava/lang/Object;", ordinal = 0)
    )
    private Object penumbra$capGamma(Object value) {
        DarknessTuning.Params p = penumbra$params();
        // Only a Double is capped; any other value from the first getValue() after getGamma()
        // passes through unchanged.
        if (p == null || !(value instanceof Double g)) {
            return value;
        }
        return DarknessTuning.cappedGamma(g, p);
    }

    /**
     * Runs just before upload, so the darkened pixels are the ones uploaded in this same update.
     */
    @Inject(method = "update", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/texture/NativeImageBackedTexture;upload()V"))
    private void penumbra$darken(float delta, CallbackInfo ci) {
        long t0 = Perf.begin();
        penumbra$darkenBody();
        PerfClient.LIGHTMAP.end(t0);
    }

    @Unique
    private void penumbra$darkenBody() {
        DarknessTuning.Params p = penumbra$params();
        // Caída de la luz de bloques: la más fuerte entre HorrorState y LightFx.
        float dip = Math.min(HorrorState.blockLightDip(), LightFx.globalMul());
        class_638 world = field_4137.field_1687;
        // Skips all work when tuning is off and the dip is within 0.1% of full brightness.
        if (p == null && dip >= 0.999f) return;
        // Every early return happens before any pixel write, so the image is never left half
        // edited.
        if (world == null || field_4137.field_1724 == null || field_4133 == null) return;
        if (world.method_28103().method_28114()) return;
        if (field_4137.field_1724.method_6059(class_1294.field_5925)
                || (field_4137.field_1724.method_6059(class_1294.field_5927) && field_4137.field_1724.method_5869())) {
            return;
        }

        // Brillo del cielo; mientras hay relámpagos cuenta como pleno.
        float sky = (world.method_23789() > 0) ? 1f : world.method_23783(1f);

        for (int s = 0; s < 16; s++) { // skyLight
            for (int b = 0; b < 16; b++) { // blockLight
                float m = p != null ? DarknessTuning.multiplier(p, b, s, sky) : 1f;
                if (dip < 0.999f) { // la caída solo afecta la parte de luz de bloques que supera al cielo
                    // Example: b=12, s=6, sky=0.5 gives share 0.8 - 0.4*0.5 = 0.6; with dip 0.5, m
                    // is multiplied by 1 - 0.5*0.6 = 0.7. Cells where scaled sky light covers
                    // block light get share 0 and no dip.
                    float share = Math.max(0f, b / 15f - s / 15f * sky);
                    m *= 1f - (1f - dip) * share;
                }
                // Cells that would barely change are skipped and stay exactly as they are.
                if (m >= 0.999f) continue;
                int c = field_4133.method_4315(b, s); // ABGR en little-endian
                // Each colour byte is scaled and truncated toward zero; the top byte is kept as it
                // is by the mask.
                int r = (int) ((c & 0xFF) * m);
                int g = (int) ((c >> 8 & 0xFF) * m);
                int bl = (int) ((c >> 16 & 0xFF) * m);
                field_4133.method_4305(b, s, (c & 0xFF000000) | (bl << 16) | (g << 8) | r);
            }
        }
    }
}
