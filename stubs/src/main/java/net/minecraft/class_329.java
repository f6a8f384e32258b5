// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/hud/InGameHud); not Minecraft itself.
package net.minecraft;

/** The in-game HUD (HallucinationHudMixin target); nothing is drawn here. */
public class class_329 {
}
