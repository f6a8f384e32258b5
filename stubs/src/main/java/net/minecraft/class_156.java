// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Util); not Minecraft itself.
package net.minecraft;

public class class_156 {
    public static long method_648() { return System.nanoTime(); } // getMeasuringTimeNano
    public static long method_658() { return System.nanoTime() / 1_000_000L; } // getMeasuringTimeMs
}
