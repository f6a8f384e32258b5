// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/tooltip/Tooltip); not Minecraft itself.
package net.minecraft;

public class class_7919 {
    private class_7919(class_2561 content) {
    }

    public static class_7919 method_47407(class_2561 p0) { return new class_7919(p0); } // of
}
