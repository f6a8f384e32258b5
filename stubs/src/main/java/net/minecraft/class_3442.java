// Stand-in for Minecraft 1.21.1 (net/minecraft/stat/ServerStatHandler); not Minecraft itself.
package net.minecraft;

/** A server player's counters (kept in memory by the player). */
public class class_3442 extends class_3469 {
}
