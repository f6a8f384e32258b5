// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/MessageScreen); not Minecraft itself.
package net.minecraft;

/** A screen that only shows a message. */
public class class_424 extends class_437 {
    public class_424(class_2561 text) {
        super(text);
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
}
