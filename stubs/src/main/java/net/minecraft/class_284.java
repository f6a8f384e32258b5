// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/GlUniform); not Minecraft itself.
package net.minecraft;

public class class_284 extends class_278 implements AutoCloseable {
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
