// Stand-in for Minecraft 1.21.1 (net/minecraft/screen/NamedScreenHandlerFactory); not Minecraft itself.
package net.minecraft;

public interface class_3908 {
    /** A new server-side handler for the screen this opens (a container's, unless the factory says otherwise). */
    default class_1703 createMenu() { return new class_1707(); }
}
