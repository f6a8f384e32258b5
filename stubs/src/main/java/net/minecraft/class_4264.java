// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/PressableWidget); not Minecraft itself.
package net.minecraft;

/** A widget that does something when pressed (clicked). */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306(); // onPress

    @Override
    public void onClick(double mx, double my) {
        method_25306();
    }
}
