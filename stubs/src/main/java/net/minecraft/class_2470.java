// Stand-in for Minecraft 1.21.1 (net/minecraft/util/BlockRotation); not Minecraft itself.
package net.minecraft;

public enum class_2470 implements class_3542 {
    field_11467, // NONE
    field_11463, // CLOCKWISE_90
    field_11464, // CLOCKWISE_180
    field_11465; // COUNTERCLOCKWISE_90
    private static final String[] NAMES = {"none", "clockwise_90", "180", "counterclockwise_90"};

    public String method_15434() { return NAMES[ordinal()]; } // asString

    public class_2350 method_10503(class_2350 dir) { // rotate
        if (dir.method_10166() == class_2350.class_2351.field_11052) return dir;
        return switch (this) {
            case field_11463 -> dir.method_10170();
            case field_11464 -> dir.method_10153();
            case field_11465 -> dir.method_10160();
            default -> dir;
        };
    }
    public int method_10502(int rotation, int fullTurn) { return (rotation + fullTurn * ordinal() / 4) % fullTurn; } // rotate
}
