// Stand-in for Minecraft 1.21.1 (net/minecraft/world/WorldView); not Minecraft itself.
package net.minecraft;

public interface class_4538 extends class_1920, class_1941 {
    int method_22339(class_2338 p0); // getLightLevel
    default boolean method_22340(class_2338 p0) { return method_8393(p0.method_10263() >> 4, p0.method_10260() >> 4); } // isChunkLoaded
    default class_2791 method_22342(int p0, int p1, class_2806 p2) { return method_8402(p0, p1, p2, true); } // getChunk
    default class_2791 method_22350(class_2338 p0) { return method_22342(p0.method_10263() >> 4, p0.method_10260() >> 4, class_2806.field_12803); } // getChunk
    class_6880<class_1959> method_23753(class_2338 pos); // getBiome
    class_5455 method_30349(); // getRegistryManager
    boolean method_8393(int p0, int p1); // isChunkLoaded
    class_2791 method_8402(int p0, int p1, class_2806 p2, boolean p3); // getChunk
    class_2874 method_8597(); // getDimension
    default int method_8615() { return 63; } // getSeaLevel
    int method_8624(class_2902.class_2903 p0, int p1, int p2); // getTopY
    default class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos) { // getTopPosition
        return new class_2338(pos.method_10263(), method_8624(heightmap, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }
}
