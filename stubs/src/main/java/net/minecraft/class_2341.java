// Stand-in for Minecraft 1.21.1 (net/minecraft/block/WallMountedBlock); not Minecraft itself.
package net.minecraft;

public abstract class class_2341 extends class_2383 {
    protected class_2341(class_4970.class_2251 settings) {
        super(settings);
    }
    public static final class_2754<class_2738> field_11007 = class_2741.BLOCK_FACE; // FACE
}
