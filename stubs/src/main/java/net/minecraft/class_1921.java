// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/RenderLayer); not Minecraft itself.
package net.minecraft;

public class class_1921 {
    public static class_1921 method_23026(class_2960 p0) { throw new UnsupportedOperationException("TODO"); } // getEyes
    public static class_1921 method_23578(class_2960 p0) { throw new UnsupportedOperationException("TODO"); } // getEntityCutoutNoCull
    public static class_1921 method_23580(class_2960 p0) { throw new UnsupportedOperationException("TODO"); } // getEntityTranslucent
    public static class_1921 method_23689(class_2960 p0) { throw new UnsupportedOperationException("TODO"); } // getEntityTranslucentCull
    public static class_1921 method_23581() { throw new UnsupportedOperationException("TODO"); } // getCutout
}
