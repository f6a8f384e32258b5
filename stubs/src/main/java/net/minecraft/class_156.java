// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Util); not Minecraft itself.
package net.minecraft;

public class class_156 {
    /** Game time the host has run ahead of the wall clock (50 ms a tick it runs at once). */
    private static long ahead;

    public static long method_648() { return System.nanoTime() + ahead; } // getMeasuringTimeNano
    public static long method_658() { return method_648() / 1_000_000L; } // getMeasuringTimeMs

    /** The host ran a tick without waiting for it. */
    public static void advance(long nanos) { ahead += nanos; }
}
