package com.obnonex.client.rig;

import com.obnonex.core.rig.BodyPoser;

import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Model↔world mapping: model coordinates are rotated by yaw, uniformly scaled and vertically
 * stretched about the world origin, which sits at model y≈24 (the feet). The ground is the
 * terrain found under each foot.
 */
public final class RigWorld implements BodyPoser.Ground {
    private final class_1937 world;
    private final class_243 origin;
    private final double cos, sin, s, stretch;

    public RigWorld(class_1937 world, class_243 origin, float yaw, double scale, double stretch) {
        this.world = world;
        this.origin = origin;
        // Degrees to radians, offset by 180 so the model's facing lines up with the entity yaw.
        double a = Math.toRadians(180.0f - yaw);
        this.cos = Math.cos(a);
        this.sin = Math.sin(a);
        this.s = scale;
        this.stretch = stretch;
    }

    public RigWorld(class_243 origin, float yaw, double scale) {
        this(class_310.method_1551().field_1687, origin, yaw, scale, 1.0);
    }

    public class_243 toWorld(double mx, double my, double mz) {
        // Pixels to blocks (/16), then scale. Model x is negated.
        double lx = -s * mx / 16.0;
        // Feet at my = 24 give ly = -s·stretch·(1.5 − 1.501) = 0.001·s·stretch, just above the
        // origin.
        double ly = -s * stretch * (my / 16.0 - 1.501); // model +Y points down
        double lz = s * mz / 16.0;
        // Rotates about Y by the yaw angle, then offsets from the origin.
        return origin.method_1031(lx * cos + lz * sin, ly, -lx * sin + lz * cos);
    }

    public double[] toModel(class_243 w) {
        double dx = w.field_1352 - origin.field_1352, dy = w.field_1351 - origin.field_1351, dz = w.field_1350 - origin.field_1350;
        // Undoes toWorld's rotation with the transposed matrix, then reverses its scaling and
        // offset.
        double lx = dx * cos - dz * sin;
        double lz = dx * sin + dz * cos;
        return new double[]{-lx / s * 16.0, (-dy / (s * stretch) + 1.501) * 16.0, lz / s * 16.0};
    }

    @Override
    public double y(double mx, double mz) {
        if (world == null) return 24.0; // fall back to flat ground at the feet
        class_243 foot = toWorld(mx, 24.0, mz);
        // Casts from 0.9 blocks above the foot to 1.6 below, so small steps up and drops are both
        // found.
        class_243 from = foot.method_1031(0, 0.9, 0);
        class_243 to = foot.method_1031(0, -1.6, 0);
        class_3965 hit = world.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, class_3726.method_16194()));
        // A miss means no ground nearby, so the flat feet level is used.
        if (hit.method_17783() != class_239.class_240.field_1332) return 24.0;
        double gy = hit.method_17784().field_1351;
        // Only hits within 0.62 blocks above or 0.6 below the foot count.
        if (gy - foot.field_1351 > 0.62 || gy - foot.field_1351 < -0.6) return 24.0; // wall/drop: ignore
        return (-(gy - origin.field_1351) / (s * stretch) + 1.501) * 16.0; // inverse of toWorld's ly
    }
}
