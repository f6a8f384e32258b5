// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelPartBuilder); not Minecraft itself.
package net.minecraft;

public class class_5606 {
    public static class_5606 method_32108() { throw new UnsupportedOperationException("TODO"); } // create
    public class_5606 method_32101(int p0, int p1) { throw new UnsupportedOperationException("TODO"); } // uv
    public class_5606 method_32096() { throw new UnsupportedOperationException("TODO"); } // mirrored
    public class_5606 method_32097(float p0, float p1, float p2, float p3, float p4, float p5) { throw new UnsupportedOperationException("TODO"); } // cuboid
    public class_5606 method_32098(float p0, float p1, float p2, float p3, float p4, float p5, class_5605 p6) { throw new UnsupportedOperationException("TODO"); } // cuboid
}
