// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/WorldListWidget); not Minecraft itself.
package net.minecraft;

/** The world list of the select-world screen; only its world entry is named (WorldEntryMixin target). */
public class class_528 {
    public static final class class_4272 { // net/minecraft/client/gui/screen/world/WorldListWidget$WorldEntry
    }
}
