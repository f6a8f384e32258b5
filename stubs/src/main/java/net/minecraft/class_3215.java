// Stand-in for Minecraft 1.21.1 (net/minecraft/server/world/ServerChunkManager); not Minecraft itself.
package net.minecraft;

/** The chunks of a server world: loaded around its players (and the overworld spawn); the flat terrain's generator. */
public class class_3215 extends class_2802 {
    public class_3898 field_17254; // chunkLoadingManager
    private final class_3218 world;
    private final class_2794 generator = new class_2794();
    private final class_7138 noiseConfig = new class_7138();

    public class_3215(class_3218 world) {
        this.world = world;
        this.field_17254 = new class_3898(world);
    }
    public class_2794 method_12129() { return generator; } // getChunkGenerator
    public class_7138 method_41248() { return noiseConfig; } // getNoiseConfig
    @Override
    public boolean method_12123(int p0, int p1) { return world.method_8393(p0, p1); } // isChunkLoaded
    /** The chunk if loaded, else null. */
    @Override
    public class_2818 method_21730(int p0, int p1) { return world.method_8393(p0, p1) ? world.method_8497(p0, p1) : null; } // getWorldChunk
}
