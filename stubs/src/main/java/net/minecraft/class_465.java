// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ingame/HandledScreen); not Minecraft itself.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T handler;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    @Override public boolean method_25421() { return false; } // shouldPause: a container does not pause the game
}
