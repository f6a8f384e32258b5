// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/multiplayer/ConnectScreen); not Minecraft itself.
package net.minecraft;

public class class_412 extends class_437 {
    private class_412(class_437 parent, class_2561 failureErrorMessage) {
        super(class_2561.method_43471("connect.connecting"));
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
}
