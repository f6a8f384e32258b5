// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/ThreePartsLayoutWidget); not Minecraft itself.
package net.minecraft;

public class class_8132 {
    public int method_48998() { throw new UnsupportedOperationException("TODO"); } // getHeaderHeight
}
