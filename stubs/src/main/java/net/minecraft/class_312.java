// Stand-in for Minecraft 1.21.1 (net/minecraft/client/Mouse); not Minecraft itself.
package net.minecraft;

/** Cursor movement turned into the player's look (TensionMouseMixin target). */
public class class_312 {
    private final class_310 client;
    private double cursorDeltaX;
    private double cursorDeltaY;

    public class_312(class_310 client) {
        this.client = client;
    }

    /** Turns the player by the cursor movement gathered since the last update. */
    private void method_1606(double timeDelta) { // updateMouse
        double dx = cursorDeltaX, dy = cursorDeltaY;
        cursorDeltaX = 0.0;
        cursorDeltaY = 0.0;
        if (client.field_1724 != null) client.field_1724.method_5872(dx, dy);
    }
}
