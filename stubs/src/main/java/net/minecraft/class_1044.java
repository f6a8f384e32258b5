// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/AbstractTexture); not Minecraft itself.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    private boolean bilinear;
    private boolean mipmap;

    public void method_4527(boolean p0, boolean p1) { bilinear = p0; mipmap = p1; } // setFilter (bilinear, mipmap)
    @Override
    public void close() { }
}
