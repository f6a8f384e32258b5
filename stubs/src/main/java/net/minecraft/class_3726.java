// Stand-in for Minecraft 1.21.1 (net/minecraft/block/ShapeContext); not Minecraft itself.
package net.minecraft;

/** Who a shape is asked for; the stand-in's shapes do not depend on it. */
public class class_3726 {
    private static final class_3726 ABSENT = new class_3726();

    public static class_3726 method_16194() { return ABSENT; } // absent
}
