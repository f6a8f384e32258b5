// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/AbstractTextWidget); not Minecraft itself.
package net.minecraft;

public abstract class class_8130 extends class_339 {
    public class_8130(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public class_8130 method_48978(int p0) { throw new UnsupportedOperationException("TODO"); } // setTextColor
}
