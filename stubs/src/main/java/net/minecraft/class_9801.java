// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/BuiltBuffer); not Minecraft itself.
package net.minecraft;

public class class_9801 implements AutoCloseable {
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
