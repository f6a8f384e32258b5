// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/SelectWorldScreen); not Minecraft itself.
package net.minecraft;

public class class_526 extends class_437 {
    public class_526(class_437 parent) {
        super(class_2561.method_43470(""));
    }
}
