// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/InputUtil); not Minecraft itself.
package net.minecraft;

public class class_3675 {
    public static boolean method_15987(long p0, int p1) { throw new UnsupportedOperationException("TODO"); } // isKeyPressed (window handle, key code)

    public enum class_307 { // net/minecraft/client/util/InputUtil$Type
        field_1668, // KEYSYM
        field_1671, // SCANCODE
        field_1672; // MOUSE
    }
}
