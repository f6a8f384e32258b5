// Stand-in for Minecraft 1.21.1 (net/minecraft/util/BlockMirror); not Minecraft itself.
package net.minecraft;

public enum class_2415 implements class_3542 {
    field_11302, // NONE
    field_11300, // LEFT_RIGHT
    field_11301; // FRONT_BACK
    private static final String[] NAMES = {"none", "left_right", "front_back"};

    public String method_15434() { return NAMES[ordinal()]; } // asString
}
