// Stand-in for Minecraft 1.21.1 (net/minecraft/world/TeleportTarget); not Minecraft itself.
package net.minecraft;

public final class class_5454 {
    public static final class_5454.class_9823 field_52245 = entity -> { }; // NO_OP

    private final class_3218 world;
    private final class_243 pos;
    private final class_243 velocity;
    private final float yaw;
    private final float pitch;

    /**
     * The post-transition callback is dropped and has no accessor here, unlike Minecraft's
     * TeleportTarget record, which keeps it as a component.
     */
    public class_5454(class_3218 world, class_243 pos, class_243 velocity, float yaw, float pitch, class_5454.class_9823 postDimensionTransition) {
        this.world = world;
        this.pos = pos;
        this.velocity = velocity;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public class_3218 comp_2820() { return world; } // world

    public class_243 comp_2821() { return pos; } // pos

    public class_243 comp_2822() { return velocity; } // velocity

    public float comp_2823() { return yaw; } // yaw

    public float comp_2824() { return pitch; } // pitch

    @FunctionalInterface
    public interface class_9823 { // net/minecraft/world/TeleportTarget$PostDimensionTransition
        void onTransition(class_1297 entity); // onTransition (src only uses NO_OP)
    }
}
