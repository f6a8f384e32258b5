// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/AbstractTextWidget); not Minecraft itself.
package net.minecraft;

/** A widget showing its message as text, in a colour. */
public abstract class class_8130 extends class_339 {
    private int textColor = 0xFFFFFF;

    public class_8130(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public class_8130 method_48978(int p0) { textColor = p0; return this; } // setTextColor
}
