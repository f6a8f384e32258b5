// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/boss/dragon/phase/PhaseType); not Minecraft itself.
package net.minecraft;

import java.util.function.BiFunction;

/** A dragon phase kind: its id, name, and how a phase of it is made for a dragon. */
public class class_1527<T extends class_1521> {
    public static final class_1527<class_1521> field_7069 = new class_1527<>(0, "HoldingPattern", (d, t) -> new Flying(d, t, false)); // HOLDING_PATTERN
    /**
     * Id 5 here; Minecraft numbers TAKEOFF 4, between LANDING and SITTING_FLAMING.
     */
    public static final class_1527<class_1521> field_7077 = new class_1527<>(5, "Takeoff", (d, t) -> new Flying(d, t, true)); // TAKEOFF (inferred: used when the dragon sits or hovers)
    public static final class_1527<class_1521> field_7073 = new class_1527<>(10, "Hover", Hover::new); // HOVER

    private final int id;
    private final String name;
    private final BiFunction<class_1510, class_1527<T>, T> factory;

    private class_1527(int id, String name, BiFunction<class_1510, class_1527<T>, T> factory) {
        this.id = id;
        this.name = name;
        this.factory = factory;
    }

    T create(class_1510 dragon) { return factory.apply(dragon, this); }

    @Override
    public String toString() {
        return name + " (#" + id + ")";
    }

    /** Circles the end's centre high up; a takeoff first climbs for two seconds, then circles. */
    private static final class Flying implements class_1521 {
        private final class_1510 dragon;
        private final class_1527<class_1521> type;
        private int climb;

        Flying(class_1510 dragon, class_1527<class_1521> type, boolean takeoff) {
            this.dragon = dragon;
            this.type = type;
            this.climb = takeoff ? 40 : 0;
        }

        @Override
        public void method_6855() { // serverTick
            if (climb > 0) {
                climb--;
                dragon.method_18800(0, 0.3, 0);
                if (climb == 0) dragon.method_6831().method_6863(field_7069);
                return;
            }
            // This circles at radius 40 and height 100; Minecraft's holding pattern and takeoff
            // follow path nodes instead.
            double a = Math.atan2(dragon.method_23321(), dragon.method_23317()) + 0.015;
            double tx = Math.cos(a) * 40.0, tz = Math.sin(a) * 40.0, ty = 100.0;
            class_243 to = new class_243(tx - dragon.method_23317(), ty - dragon.method_23318(), tz - dragon.method_23321());
            double len = to.method_1033();
            dragon.method_18799(len < 1.0E-4 ? class_243.field_1353 : to.method_1021(Math.min(len, 0.6) / len));
            dragon.method_36456((float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350)));
        }

        @Override
        public class_1527<class_1521> method_6849() { return type; } // getType
    }

    /** Stays where it is. */
    private static final class Hover implements class_1521 {
        private final class_1510 dragon;
        private final class_1527<class_1521> type;

        Hover(class_1510 dragon, class_1527<class_1521> type) {
            this.dragon = dragon;
            this.type = type;
        }

        @Override
        public boolean method_6848() { return true; } // isSittingOrHovering
        @Override
        public void method_6855() { dragon.method_18799(class_243.field_1353); } // serverTick
        @Override
        public class_1527<class_1521> method_6849() { return type; } // getType
    }
}
