// Stand-in for Minecraft 1.21.1 (net/minecraft/world/dimension/DimensionType); not Minecraft itself.
package net.minecraft;

import java.util.OptionalLong;

public final class class_2874 {
    static final class_2874 OVERWORLD = new class_2874(true, OptionalLong.empty());
    static final class_2874 THE_NETHER = new class_2874(false, OptionalLong.of(18000L));
    static final class_2874 THE_END = new class_2874(false, OptionalLong.of(6000L));

    private final boolean hasSkyLight;
    private final OptionalLong fixedTime;

    private class_2874(boolean hasSkyLight, OptionalLong fixedTime) {
        this.hasSkyLight = hasSkyLight;
        this.fixedTime = fixedTime;
    }

    static class_2874 of(class_5321<class_1937> world) {
        return world == class_1937.field_25180 ? THE_NETHER : world == class_1937.field_25181 ? THE_END : OVERWORLD;
    }
    public boolean comp_642() { return hasSkyLight; } // hasSkyLight
    /** The sun's angle (0..1 over a day, 0 at noon) at this time. */
    public float skyAngle(long time) {
        double d = (fixedTime.orElse(time) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }
}
