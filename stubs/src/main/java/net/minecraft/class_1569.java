// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/mob/Monster); not Minecraft itself.
package net.minecraft;

public interface class_1569 {
}
