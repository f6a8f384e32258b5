// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/DimensionEffects); not Minecraft itself.
package net.minecraft;

public abstract class class_5294 {
    public boolean method_28114() { throw new UnsupportedOperationException("TODO"); } // shouldBrightenLighting
}
