// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/Window); not Minecraft itself.
package net.minecraft;

public final class class_1041 implements AutoCloseable {
    public long method_4490() { throw new UnsupportedOperationException("TODO"); } // getHandle
    public int method_4486() { throw new UnsupportedOperationException("TODO"); } // getScaledWidth
    public int method_4502() { throw new UnsupportedOperationException("TODO"); } // getScaledHeight
    public int method_4489() { throw new UnsupportedOperationException("TODO"); } // getFramebufferWidth
    public int method_4506() { throw new UnsupportedOperationException("TODO"); } // getFramebufferHeight
    public double method_4495() { throw new UnsupportedOperationException("TODO"); } // getScaleFactor
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
