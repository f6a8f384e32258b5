// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayerInteractionManager); not Minecraft itself.
package net.minecraft;

public class class_636 {
    public boolean method_2908() { throw new UnsupportedOperationException("TODO"); } // hasStatusBars
}
