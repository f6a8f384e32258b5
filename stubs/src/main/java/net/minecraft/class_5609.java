// Stand-in for Minecraft 1.21.1 (net/minecraft/client/model/ModelData); not Minecraft itself.
package net.minecraft;

public class class_5609 {
    public class_5609() {
    }

    public class_5610 method_32111() { throw new UnsupportedOperationException("TODO"); } // getRoot
}
