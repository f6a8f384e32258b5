// Stand-in for Minecraft 1.21.1 (net/minecraft/fluid/LavaFluid); not Minecraft itself.
package net.minecraft;

public abstract class class_3616 extends class_3611 {
    protected class_3616(String id) {
        super(id);
    }
}
