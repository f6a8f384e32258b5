// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/Vec3i); not Minecraft itself.
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    protected int x;
    protected int y;
    protected int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public int method_10260() { return z; } // getZ
    public double method_10262(class_2382 p0) { return method_40081(p0.method_10263(), p0.method_10264(), p0.method_10260()); } // getSquaredDistance
    public int method_10263() { return x; } // getX
    public int method_10264() { return y; } // getY
    public double method_19770(class_2374 p0) { // getSquaredDistance (from the block centre)
        double dx = method_10263() + 0.5 - p0.method_10216(), dy = method_10264() + 0.5 - p0.method_10214(), dz = method_10260() + 0.5 - p0.method_10215();
        return dx * dx + dy * dy + dz * dz;
    }
    public boolean method_19771(class_2382 p0, double p1) { return method_10262(p0) < p1 * p1; } // isWithinDistance
    public String method_23854() { return method_10263() + ", " + method_10264() + ", " + method_10260(); } // toShortString
    public double method_40081(double p0, double p1, double p2) { // getSquaredDistance
        double dx = method_10263() - p0, dy = method_10264() - p1, dz = method_10260() - p2;
        return dx * dx + dy * dy + dz * dz;
    }
    public int compareTo(class_2382 other) {
        if (method_10264() != other.method_10264()) return Integer.compare(method_10264(), other.method_10264());
        if (method_10260() != other.method_10260()) return Integer.compare(method_10260(), other.method_10260());
        return Integer.compare(method_10263(), other.method_10263());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.method_10263() == method_10263() && v.method_10264() == method_10264() && v.method_10260() == method_10260();
    }

    @Override
    public int hashCode() {
        return (method_10264() + method_10260() * 31) * 31 + method_10263();
    }

    @Override
    public String toString() {
        // Every block position subclass prints as BlockPos; Minecraft prints the runtime class's
        // simple name.
        return (this instanceof class_2338 ? "BlockPos" : "Vec3i") + "{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
