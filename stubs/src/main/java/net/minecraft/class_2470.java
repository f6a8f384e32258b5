// Stand-in for Minecraft 1.21.1 (net/minecraft/util/BlockRotation); not Minecraft itself.
package net.minecraft;

public enum class_2470 implements class_3542 {
    field_11467, // NONE
    field_11463, // CLOCKWISE_90
    field_11464, // CLOCKWISE_180
    field_11465; // COUNTERCLOCKWISE_90
    private static final String[] NAMES = {"none", "clockwise_90", "180", "counterclockwise_90"};

    public String method_15434() { return NAMES[ordinal()]; } // asString
}
