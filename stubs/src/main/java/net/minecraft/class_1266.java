// Stand-in for Minecraft 1.21.1 (net/minecraft/world/LocalDifficulty); not Minecraft itself.
package net.minecraft;

public class class_1266 {
    public class_1266(class_1267 difficulty) {
    }
}
