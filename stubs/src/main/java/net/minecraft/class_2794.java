// Stand-in for Minecraft 1.21.1 (net/minecraft/world/gen/chunk/ChunkGenerator); not Minecraft itself.
package net.minecraft;

/** The flat terrain's generator: the same surface (grass at y=63) everywhere. */
public class class_2794 {
    /** The first y above the generated surface that {@code heightmap} counts. */
    public int method_16397(int p0, int p1, class_2902.class_2903 p2, class_5539 p3, class_7138 p4) { // getHeight
        for (int y = Math.min(63, p3.method_31600() - 1); y >= p3.method_31607(); y--) {
            if (p2.method_16402().test(class_1937.terrain(y))) return y + 1;
        }
        return p3.method_31607();
    }
    public int method_20402(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) { // getHeightInGround
        return method_16397(x, z, heightmap, world, noiseConfig) - 1;
    }
}
