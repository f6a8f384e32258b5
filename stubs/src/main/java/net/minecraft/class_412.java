// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/multiplayer/ConnectScreen); not Minecraft itself.
package net.minecraft;

public class class_412 extends class_437 {
    private final class_437 parent;
    private final class_2561 failureErrorMessage;

    private class_412(class_437 parent, class_2561 failureErrorMessage) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
        this.failureErrorMessage = failureErrorMessage;
    }

    @Override public boolean method_25422() { return false; } // shouldCloseOnEsc
}
