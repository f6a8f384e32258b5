// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/RenderTickCounter); not Minecraft itself.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean p0); // getTickDelta (ignoreFreeze)
}
