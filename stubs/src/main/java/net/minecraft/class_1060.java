// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/TextureManager); not Minecraft itself.
package net.minecraft;

public class class_1060 {
    public void method_4616(class_2960 p0, class_1044 p1) { throw new UnsupportedOperationException("TODO"); } // registerTexture
}
