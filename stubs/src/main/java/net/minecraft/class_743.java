// Stand-in for Minecraft 1.21.1 (net/minecraft/client/input/KeyboardInput); not Minecraft itself.
package net.minecraft;

public class class_743 extends class_744 {
    private final class_315 settings;

    public class_743(class_315 settings) {
        this.settings = settings;
    }

    @Override
    public void method_3129(boolean p0, float p1) { throw new UnsupportedOperationException("TODO"); } // tick
}
