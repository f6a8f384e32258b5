// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/ScreenHandler); not Minecraft itself.
package net.minecraft;

/** The server side of an open screen. */
public abstract class class_1703 {
    /** Sends changed slots to the client; the stand-in's client reads the same inventories, so nothing is sent. */
    public void method_7623() { // sendContentUpdates
    }
}
