// Stand-in for Minecraft 1.21.1 (net/minecraft/world/WorldAccess); not Minecraft itself.
package net.minecraft;

public interface class_1936 extends class_1924, class_5424, class_1945 {
    default void method_20290(int p0, class_2338 p1, int p2) { syncWorldEvent(null, p0, p1, p2); } // syncWorldEvent
    void syncWorldEvent(class_1657 player, int event, class_2338 pos, int data);
    void method_8396(class_1657 p0, class_2338 p1, class_3414 p2, class_3419 p3, float p4, float p5); // playSound
    /**
     * Minecraft also weighs time of day, chunk inhabited time and moon size; this uses only the
     * world difficulty.
     */
    default class_1266 method_8404(class_2338 p0) { return new class_1266(method_8407()); } // getLocalDifficulty
    void method_8406(class_2394 p0, double p1, double p2, double p3, double p4, double p5, double p6); // addParticle
    class_1267 method_8407(); // getDifficulty
    class_5819 method_8409(); // getRandom
    default net.minecraft.server.MinecraftServer method_8503() { return null; } // getServer
}
