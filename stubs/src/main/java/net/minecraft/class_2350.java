// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/Direction); not Minecraft itself.
package net.minecraft;

import java.util.List;

public enum class_2350 implements class_3542 {
    field_11033(0, -1, 0, -1), // DOWN
    field_11036(0, 1, 0, -1), // UP
    field_11043(0, 0, -1, 2), // NORTH
    field_11035(0, 0, 1, 0), // SOUTH
    field_11039(-1, 0, 0, 1), // WEST
    field_11034(1, 0, 0, 3); // EAST

    private final int dx, dy, dz, horizontal;

    class_2350(int dx, int dy, int dz, int horizontal) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.horizontal = horizontal;
    }

    public int method_10148() { return dx; } // getOffsetX
    public int method_10164() { return dy; } // getOffsetY
    public int method_10165() { return dz; } // getOffsetZ
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; } // getOpposite
    public int method_10161() { return horizontal; } // getHorizontal
    public class_2382 method_10163() { return new class_2382(dx, dy, dz); } // getVector
    public class_2350.class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; } // getAxis
    public static class_2350 method_10168(String p0) { // byName
        for (class_2350 d : values()) if (d.method_15434().equals(p0)) return d;
        return null;
    }
    public class_2350 method_10170() { // rotateYClockwise
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public class_2350 method_10160() { return method_10170().method_10153(); } // rotateYCounterclockwise
    public static class_2350 method_50026(int p0, int p1, int p2) { // fromVector
        for (class_2350 d : values()) if (d.dx == p0 && d.dy == p1 && d.dz == p2) return d;
        return null;
    }
    public enum class_2351 implements class_3542, java.util.function.Predicate<class_2350> { // net/minecraft/util/math/Direction$Axis
        field_11048, // X
        field_11052, // Y
        field_11051; // Z
        public boolean method_10178() { return this == field_11052; } // isVertical
        public String method_15434() { return switch (this) { case field_11048 -> "x"; case field_11052 -> "y"; default -> "z"; }; } // asString
        @Override
        public boolean test(class_2350 direction) { return direction != null && direction.method_10166() == this; }

        @Override
        public String toString() {
            return method_15434();
        }
    }
    public enum class_2353 implements Iterable<class_2350>, java.util.function.Predicate<class_2350> { // net/minecraft/util/math/Direction$Type
        /**
         * Only HORIZONTAL exists here; Minecraft's Direction.Type also has VERTICAL.
         */
        field_11062(List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039)); // HORIZONTAL

        private final List<class_2350> directions;

        class_2353(List<class_2350> directions) {
            this.directions = directions;
        }

        public class_2350 method_10183(class_5819 p0) { return directions.get(p0.method_43048(directions.size())); } // random
        @Override
        public java.util.Iterator<class_2350> iterator() { return directions.iterator(); }

        @Override
        public boolean test(class_2350 direction) { return directions.contains(direction); }
    }
    public String method_15434() { return switch (this) { // asString
        case field_11033 -> "down";
        case field_11036 -> "up";
        case field_11043 -> "north";
        case field_11035 -> "south";
        case field_11039 -> "west";
        case field_11034 -> "east";
    }; }

    @Override
    public String toString() {
        return method_15434();
    }
}
