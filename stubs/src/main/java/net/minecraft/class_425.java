// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/SplashOverlay); not Minecraft itself.
package net.minecraft;

/** The resource-reload splash (SplashOverlayMixin target); the host reloads nothing and draws nothing. */
public class class_425 {
}
