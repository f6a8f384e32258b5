// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/AbstractTexture); not Minecraft itself.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    public void method_4527(boolean p0, boolean p1) { throw new UnsupportedOperationException("TODO"); } // setFilter (bilinear, mipmap)
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
