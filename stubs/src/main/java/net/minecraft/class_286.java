// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BufferRenderer); not Minecraft itself.
package net.minecraft;

public class class_286 {
    public static void method_43433(class_9801 p0) { throw new UnsupportedOperationException("TODO"); } // drawWithGlobalProgram
}
