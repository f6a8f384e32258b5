// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BackgroundRenderer); not Minecraft itself.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
    /** Sets the fog range in the render state: by what the camera is in, blinding effects, thick fog, sky or terrain. */
    public static void method_3211(class_4184 p0, class_758.class_4596 p1, float p2, boolean p3, float p4) { // applyFog (camera, fogType, viewDistance, thickFog, tickDelta)
        class_5636 sub = p0.method_19334();
        class_1297 e = p0.method_19331();
        float start, end;
        if (sub == class_5636.field_27886) {
            boolean resists = e instanceof class_1309 l && l.method_6059(class_1294.field_5918);
            start = resists ? 0.0F : 0.25F;
            end = resists ? 3.0F : 1.0F;
        } else if (sub == class_5636.field_27887) {
            start = 0.0F;
            end = 2.0F;
        } else if (e instanceof class_1309 l && (l.method_6059(class_1294.field_5919) || l.method_6059(class_1294.field_38092))) {
            end = l.method_6059(class_1294.field_5919) ? 5.0F : 15.0F;
            start = p1 == class_4596.field_20945 ? 0.0F : end * 0.75F;
        } else if (sub == class_5636.field_27885) {
            start = -8.0F;
            end = 96.0F;
        } else if (p3) {
            start = p2 * 0.05F;
            end = Math.min(p2, 192.0F) * 0.5F;
        } else if (p1 == class_4596.field_20945) {
            start = 0.0F;
            end = p2;
        } else {
            start = p2 - Math.max(4.0F, Math.min(64.0F, p2 / 10.0F));
            end = p2;
        }
        RenderSystem.setShaderFogStart(start);
        RenderSystem.setShaderFogEnd(end);
    }

    public enum class_4596 { // net/minecraft/client/render/BackgroundRenderer$FogType
        field_20945, // FOG_SKY
        field_20946; // FOG_TERRAIN
    }
}
