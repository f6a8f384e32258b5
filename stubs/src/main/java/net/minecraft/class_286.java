// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BufferRenderer); not Minecraft itself.
package net.minecraft;

public class class_286 {
    /** Nothing is drawn; the buffer is used up, as after a draw. */
    public static void method_43433(class_9801 p0) { p0.close(); } // drawWithGlobalProgram
}
