// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/GameRenderer); not Minecraft itself.
package net.minecraft;

import java.util.List;

public class class_757 implements AutoCloseable {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color", class_290.field_1576, List.of("ModelViewMat", "ProjMat", "ColorModulator"));
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color", class_290.field_1575, List.of("ModelViewMat", "ProjMat", "ColorModulator"));
    private final class_4184 camera = new class_4184();
    private double fov = 70.0;

    public class_4184 method_19418() { return camera; } // getCamera
    public static class_5944 method_34540() { return POSITION_COLOR; } // getPositionColorProgram
    public static class_5944 method_34543() { return POSITION_TEX_COLOR; } // getPositionTexColorProgram

    /** One frame: the world view when there is a world (nothing is drawn; the camera and the lens are worked out). */
    public void method_3192(class_9779 p0, boolean p1) { // render (tickCounter, tick)
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1687 != null) method_3188(p0);
    }
    /** Places the camera on the camera entity for the perspective, takes the field of view and the hurt tilt. */
    public void method_3188(class_9779 p0) { // renderWorld
        class_310 client = class_310.method_1551();
        class_1297 focus = client.method_1560();
        if (focus == null) focus = client.field_1724;
        if (focus == null || client.field_1687 == null) return;
        float tickDelta = p0.method_60637(true);
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, focus, !perspective.method_31034(), perspective == class_5498.field_26666, tickDelta);
        fov = method_3196(camera, tickDelta, true);
        class_4587 matrices = new class_4587();
        method_3198(matrices, tickDelta);
    }
    /** 70 degrees, or the fov option while it may change; narrower under water or lava and while the viewer dies. */
    private double method_3196(class_4184 p0, float p1, boolean p2) { // getFov (camera, tickDelta, changingFov)
        double f = 70.0;
        if (p2) f = class_310.method_1551().field_1690.method_41808().method_41753();
        if (p0.method_19331() instanceof class_1309 living && living.method_29504()) {
            float t = Math.min(living.field_6213 + p1, 20.0F);
            f /= (1.0F - 500.0F / (t + 500.0F)) * 2.0F + 1.0F;
        }
        class_5636 sub = p0.method_19334();
        if (sub == class_5636.field_27885 || sub == class_5636.field_27886) f *= 6.0 / 7.0;
        return f;
    }
    /** Camera shake when the viewer is hurt: not reproduced (the mod's tension tilt hooks the end of it). */
    private void method_3198(class_4587 p0, float p1) { } // tiltViewWhenHurt
    @Override
    public void close() { }
}
