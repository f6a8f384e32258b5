// Stand-in for Minecraft 1.21.1 (net/minecraft/util/BlockMirror); not Minecraft itself.
package net.minecraft;

public enum class_2415 implements class_3542 {
    field_11302, // NONE
    field_11300, // LEFT_RIGHT
    field_11301; // FRONT_BACK
    private static final String[] NAMES = {"none", "left_right", "front_back"};

    public String method_15434() { return NAMES[ordinal()]; } // asString

    public class_2470 method_10345(class_2350 dir) { // getRotation
        class_2350.class_2351 flips = this == field_11300 ? class_2350.class_2351.field_11051 : this == field_11301 ? class_2350.class_2351.field_11048 : null;
        return dir.method_10166() == flips ? class_2470.field_11464 : class_2470.field_11467;
    }
    public class_2350 method_10343(class_2350 dir) { return method_10345(dir).method_10503(dir); } // apply
    public int method_10344(int rotation, int fullTurn) { // mirror
        return switch (this) {
            case field_11300 -> (fullTurn / 2 - rotation + fullTurn) % fullTurn;
            case field_11301 -> (fullTurn - rotation) % fullTurn;
            default -> rotation;
        };
    }
}
