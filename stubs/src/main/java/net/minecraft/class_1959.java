// Stand-in for Minecraft 1.21.1 (net/minecraft/world/biome/Biome); not Minecraft itself.
package net.minecraft;

public class class_1959 {
    private final class_5483 spawnSettings;

    public class_1959(class_5483 spawnSettings) {
        this.spawnSettings = spawnSettings;
    }
    public class_5483 method_30966() { return spawnSettings; } // getSpawnSettings
}
