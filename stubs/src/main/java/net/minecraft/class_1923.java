// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/ChunkPos); not Minecraft itself.
package net.minecraft;

public class class_1923 {
    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }
    public final int field_9180; // z
    public final int field_9181; // x
    public int method_33940() { return method_8326() + 8; } // getCenterX
    public int method_33942() { return method_8328() + 8; } // getCenterZ
    public long method_8324() { return method_8331(field_9181, field_9180); } // toLong
    public static int method_8325(long p0) { return (int) (p0 & 0xFFFFFFFFL); } // getPackedX
    public int method_8326() { return field_9181 << 4; } // getStartX
    public int method_8328() { return field_9180 << 4; } // getStartZ
    public static long method_8331(int p0, int p1) { return (long) p0 & 0xFFFFFFFFL | ((long) p1 & 0xFFFFFFFFL) << 32; } // toLong
    public static int method_8332(long p0) { return (int) (p0 >>> 32 & 0xFFFFFFFFL); } // getPackedZ

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long here; the game's ChunkPos mixes x and z with its own formula, so
        // hash values differ.
        return Long.hashCode(method_8324());
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
