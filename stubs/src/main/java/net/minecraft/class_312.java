// Stand-in for Minecraft 1.21.1 (net/minecraft/client/Mouse); not Minecraft itself.
package net.minecraft;

/** The mouse (TensionMouseMixin target); the host has no cursor. */
public class class_312 {
}
