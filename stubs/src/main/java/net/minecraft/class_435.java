// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/ProgressScreen); not Minecraft itself.
package net.minecraft;

public class class_435 extends class_437 {
    public class_435(boolean closeAfterFinished) {
        super(class_2561.method_43470(""));
    }
}
