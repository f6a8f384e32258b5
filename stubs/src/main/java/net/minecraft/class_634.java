// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayNetworkHandler); not Minecraft itself.
package net.minecraft;

public class class_634 {
    public class_640 method_2871(java.util.UUID p0) { throw new UnsupportedOperationException("TODO"); } // getPlayerListEntry
}
