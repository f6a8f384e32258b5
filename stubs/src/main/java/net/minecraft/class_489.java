// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ingame/AbstractFurnaceScreen); not Minecraft itself.
package net.minecraft;

public abstract class class_489<T extends class_1720> extends class_465<T> {
    public class_489(T handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
}
