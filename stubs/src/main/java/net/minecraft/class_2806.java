// Stand-in for Minecraft 1.21.1 (net/minecraft/world/chunk/ChunkStatus); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_2806 {
    private static final List<class_2806> ORDERED = new ArrayList<>();
    private static final class_2806 EMPTY = new class_2806("empty");
    public static final class_2806 field_16423 = new class_2806("structure_starts"); // STRUCTURE_STARTS
    private static final class_2806 STRUCTURE_REFERENCES = new class_2806("structure_references");
    private static final class_2806 BIOMES = new class_2806("biomes");
    private static final class_2806 NOISE = new class_2806("noise");
    private static final class_2806 SURFACE = new class_2806("surface");
    private static final class_2806 CARVERS = new class_2806("carvers");
    private static final class_2806 FEATURES = new class_2806("features");
    private static final class_2806 INITIALIZE_LIGHT = new class_2806("initialize_light");
    private static final class_2806 LIGHT = new class_2806("light");
    private static final class_2806 SPAWN = new class_2806("spawn");
    public static final class_2806 field_12803 = new class_2806("full"); // FULL

    private final String id;
    private final int index;

    private class_2806(String id) {
        this.id = id;
        this.index = ORDERED.size();
        ORDERED.add(this);
    }
    public static List<class_2806> method_16558() { return Collections.unmodifiableList(ORDERED); } // createOrderedList
    public int method_16559() { return index; } // getIndex
    @Override
    public String toString() { return "minecraft:" + id; }
}
