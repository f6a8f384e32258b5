// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/PathNodeMaker); not Minecraft itself.
package net.minecraft;

public abstract class class_8 {
    protected boolean canEnterOpenDoors;

    public void method_15(boolean canEnterOpenDoors) { this.canEnterOpenDoors = canEnterOpenDoors; } // setCanEnterOpenDoors

    /** What the cell at x, y, z is for {@code mob} standing in it. */
    public abstract class_7 method_25(class_9316 context, int x, int y, int z, class_1308 mob); // getNodeType
}
