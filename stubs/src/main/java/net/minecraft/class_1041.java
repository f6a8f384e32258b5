// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/Window); not Minecraft itself.
package net.minecraft;

/** The game window: a 1280x720 framebuffer shown at GUI scale 3, so screens lay out on 427x240. */
public final class class_1041 implements AutoCloseable {
    private final long handle;
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final double scaleFactor;

    public class_1041(long handle, int framebufferWidth, int framebufferHeight, double scaleFactor) {
        this.handle = handle;
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scaleFactor = scaleFactor;
    }

    public long method_4490() { return handle; } // getHandle
    public int method_4486() { return (int) Math.ceil(framebufferWidth / scaleFactor); } // getScaledWidth
    public int method_4502() { return (int) Math.ceil(framebufferHeight / scaleFactor); } // getScaledHeight
    public int method_4489() { return framebufferWidth; } // getFramebufferWidth
    public int method_4506() { return framebufferHeight; } // getFramebufferHeight
    public double method_4495() { return scaleFactor; } // getScaleFactor
    /**
     * Empty in this stub, while Minecraft's closes the window and frees its GLFW callbacks.
     */
    @Override
    public void close() { }
}
