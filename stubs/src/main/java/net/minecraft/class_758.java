// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BackgroundRenderer); not Minecraft itself.
package net.minecraft;

public class class_758 {
    public static void method_3211(class_4184 p0, class_758.class_4596 p1, float p2, boolean p3, float p4) { throw new UnsupportedOperationException("TODO"); } // applyFog (camera, fogType, viewDistance, thickFog, tickDelta)

    public enum class_4596 { // net/minecraft/client/render/BackgroundRenderer$FogType
        field_20945, // FOG_SKY
        field_20946; // FOG_TERRAIN
    }
}
