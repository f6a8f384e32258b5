// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/TexturedModelData); not Minecraft itself.
package net.minecraft;

/** A model definition with its texture size; each createModel bakes a fresh part tree. */
public class class_5607 {
    private final class_5609 data;
    private final int width, height;

    private class_5607(class_5609 data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static class_5607 method_32110(class_5609 p0, int p1, int p2) { return new class_5607(p0, p1, p2); } // of
    public class_630 method_32109() { return data.method_32111().createPart(width, height); } // createModel
}
