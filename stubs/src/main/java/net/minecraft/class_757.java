// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/GameRenderer); not Minecraft itself.
package net.minecraft;

public class class_757 implements AutoCloseable {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; } // getCamera
    public static class_5944 method_34540() { throw new UnsupportedOperationException("TODO"); } // getPositionColorProgram
    public static class_5944 method_34543() { throw new UnsupportedOperationException("TODO"); } // getPositionTexColorProgram
    private double method_3196(class_4184 p0, float p1, boolean p2) { throw new UnsupportedOperationException("TODO"); } // getFov (camera, tickDelta, changingFov)
    private void method_3198(class_4587 p0, float p1) { throw new UnsupportedOperationException("TODO"); } // tiltViewWhenHurt
    @Override
    public void close() { throw new UnsupportedOperationException("TODO"); }
}
