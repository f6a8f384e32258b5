// Stand-in for Minecraft 1.21.1 (net/minecraft/world/StructureHolder); not Minecraft itself.
package net.minecraft;

public interface class_2810 {
    java.util.Map<class_3195, it.unimi.dsi.fastutil.longs.LongSet> method_12179(); // getStructureReferences
}
