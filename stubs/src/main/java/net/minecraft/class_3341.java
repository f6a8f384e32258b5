// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/BlockBox); not Minecraft itself.
package net.minecraft;

public class class_3341 {
    private final int minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Inverted bounds are swapped silently here, while the game does the same swap but first
     * reports the inverted box as an error.
     */
    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }
    public boolean method_14657(class_3341 p0) { // intersects
        return maxX >= p0.minX && minX <= p0.maxX && maxZ >= p0.minZ && minZ <= p0.maxZ && maxY >= p0.minY && minY <= p0.maxY;
    }
    public boolean method_14662(class_2382 p0) { // contains
        return p0.method_10263() >= minX && p0.method_10263() <= maxX && p0.method_10260() >= minZ && p0.method_10260() <= maxZ
                && p0.method_10264() >= minY && p0.method_10264() <= maxY;
    }
    public static class_3341 method_14665() { return new class_3341(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE); } // infinite
    public class_2338 method_22874() { // getCenter
        return new class_2338(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }
    public static class_3341 method_34390(class_2382 p0, class_2382 p1) { // create
        return new class_3341(p0.method_10263(), p0.method_10264(), p0.method_10260(), p1.method_10263(), p1.method_10264(), p1.method_10260());
    }
    public class_3341 method_35410(int p0) { return new class_3341(minX - p0, minY - p0, minZ - p0, maxX + p0, maxY + p0, maxZ + p0); } // expand
    public int method_35415() { return minX; } // getMinX
    public int method_35416() { return minY; } // getMinY
    public int method_35417() { return minZ; } // getMinZ
    public int method_35418() { return maxX; } // getMaxX
    public int method_35419() { return maxY; } // getMaxY
    public int method_35420() { return maxZ; } // getMaxZ

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * This text form differs from the game's, which lists minX through maxZ as named fields.
     */
    @Override
    public String toString() {
        return "BlockBox[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
