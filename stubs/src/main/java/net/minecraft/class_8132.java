// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/ThreePartsLayoutWidget); not Minecraft itself.
package net.minecraft;

/** A screen layout of header, body and footer; the header and footer are 33 px high unless set. */
public class class_8132 {
    private int headerHeight = 33;

    public int method_48998() { return headerHeight; } // getHeaderHeight
}
