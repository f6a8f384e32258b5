// Stand-in for Minecraft 1.21.1 (net/minecraft/util/math/BlockPos); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // ORIGIN

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10069(int dx, int dy, int dz) { return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz); } // add
    public class_2338 method_10074() { return method_10087(1); } // down
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); } // down
    public class_2338 method_10093(class_2350 dir) { return method_10079(dir, 1); } // offset
    public class_2338 method_10079(class_2350 dir, int n) { return method_10069(dir.method_10148() * n, dir.method_10164() * n, dir.method_10165() * n); } // offset
    public class_2338 method_10062() { return this; } // toImmutable
    public long method_10063() { return method_10064(method_10263(), method_10264(), method_10260()); } // asLong
    public class_2338 method_10084() { return method_10086(1); } // up
    public class_2338 method_10086(int p0) { return method_10069(0, p0, 0); } // up
    public static long method_10064(int x, int y, int z) { // asLong: x and z 26 bits, y 12 bits
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    public static class_2338 method_10092(long p0) { // fromLong
        return new class_2338((int) (p0 >> 38), (int) (p0 << 52 >> 52), (int) (p0 << 26 >> 38));
    }
    public static Iterable<class_2338> method_10097(class_2338 p0, class_2338 p1) { // iterate (x fastest, then y... as a box)
        int x0 = Math.min(p0.method_10263(), p1.method_10263()), x1 = Math.max(p0.method_10263(), p1.method_10263());
        int y0 = Math.min(p0.method_10264(), p1.method_10264()), y1 = Math.max(p0.method_10264(), p1.method_10264());
        int z0 = Math.min(p0.method_10260(), p1.method_10260()), z1 = Math.max(p0.method_10260(), p1.method_10260());
        // Builds a list of new immutable positions up front; Minecraft's iterate yields positions
        // lazily and reuses one mutable position, so callers there must copy any they keep.
        List<class_2338> out = new ArrayList<>();
        for (int z = z0; z <= z1; z++)
            for (int y = y0; y <= y1; y++)
                for (int x = x0; x <= x1; x++) out.add(new class_2338(x, y, z));
        return out;
    }
    public class_2338.class_2339 method_25503() { return new class_2339(method_10263(), method_10264(), method_10260()); } // mutableCopy
    public class_2338 method_33096(int p0) { return new class_2338(method_10263(), p0, method_10260()); } // withY
    public static class_2338 method_49637(double p0, double p1, double p2) { return new class_2338(class_3532.method_15357(p0), class_3532.method_15357(p1), class_3532.method_15357(p2)); } // ofFloored
    public static class_2338 method_49638(class_2374 p0) { return method_49637(p0.method_10216(), p0.method_10214(), p0.method_10215()); } // ofFloored
    public static class class_2339 extends class_2338 { // net/minecraft/util/math/BlockPos$Mutable
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }
        public class_2338.class_2339 method_10100(int p0, int p1, int p2) { return method_10103(x + p0, y + p1, z + p2); } // move
        public class_2338.class_2339 method_10102(double p0, double p1, double p2) { return method_10103(class_3532.method_15357(p0), class_3532.method_15357(p1), class_3532.method_15357(p2)); } // set
        public class_2338.class_2339 method_10103(int p0, int p1, int p2) { // set
            x = p0;
            y = p1;
            z = p2;
            return this;
        }
        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); } // toImmutable
    }
}
