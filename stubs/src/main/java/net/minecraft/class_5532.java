// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/NoPenaltyTargeting); not Minecraft itself.
package net.minecraft;

/** Random walkable spots for a mob with no path penalty. */
public class class_5532 {
    /** A spot up to {@code horizontalRange} away from {@code start} (on the far side from it), or null after ten tries. */
    public static class_243 method_31511(class_1314 mob, int horizontalRange, int verticalRange, class_243 start) { // findFrom
        class_5819 random = mob.field_5974;
        class_1937 world = mob.method_37908();
        double ax = mob.method_23317() - start.field_1352, az = mob.method_23321() - start.field_1350;
        double base = Math.atan2(az, ax);
        class_9316 ctx = new class_9316(world, mob);
        for (int i = 0; i < 10; i++) {
            double a = base + (random.method_43058() - 0.5) * Math.PI;
            double d = 1 + random.method_43058() * (horizontalRange - 1);
            int x = class_3532.method_15357(mob.method_23317() + Math.cos(a) * d);
            int z = class_3532.method_15357(mob.method_23321() + Math.sin(a) * d);
            int top = mob.method_31478() + random.method_43048(2 * verticalRange + 1) - verticalRange;
            for (int y = top; y >= top - verticalRange; y--) {
                class_7 t = mob.method_5942().field_6678.method_25(ctx, x, y, z, mob);
                if (t == class_7.field_22) break;
                if (t == class_7.field_12 && mob.method_5944(t) == 0.0F) return new class_243(x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }
}
