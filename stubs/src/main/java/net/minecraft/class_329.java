// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/hud/InGameHud); not Minecraft itself.
package net.minecraft;

/** The in-game HUD; its draws are no-ops here (HallucinationHudMixin targets). */
public class class_329 {
    private void method_37298(class_332 context, class_1657 player, int x, int y, int lines, int regeneratingHeartIndex,
            float maxHealth, int lastHealth, int health, int absorption, boolean blinking) { // renderHealthBar
    }

    private void method_1749(class_332 context) { // renderHeldItemTooltip
    }

    private void method_1736(class_332 context, class_9779 tickCounter) { // renderCrosshair
    }
}
