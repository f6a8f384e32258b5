// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/PathContext); not Minecraft itself.
package net.minecraft;

/** What a path search looks at: the world and the mob. */
public class class_9316 {
    private final class_1937 world;

    public class_9316(class_1937 world, class_1308 mob) {
        this.world = world;
    }

    public class_2680 method_57622(class_2338 pos) { return world.method_8320(pos); } // getBlockState
}
