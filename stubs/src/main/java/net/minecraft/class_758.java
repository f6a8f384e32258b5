// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BackgroundRenderer); not Minecraft itself.
package net.minecraft;

/** The fog of the view (NightmareFogMixin target); nothing is drawn here. */
public class class_758 {
    public enum class_4596 { // net/minecraft/client/render/BackgroundRenderer$FogType
        field_20945, // FOG_SKY
        field_20946; // FOG_TERRAIN
    }
}
