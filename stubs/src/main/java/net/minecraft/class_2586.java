// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/BlockEntity); not Minecraft itself.
package net.minecraft;

public abstract class class_2586 {
    protected class_1937 world;
    protected final class_2338 pos;
    private class_2680 cachedState;

    protected class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos.method_10062();
        this.cachedState = state;
    }
    public class_1937 method_10997() { return world; } // getWorld
    public void setWorld(class_1937 world) { this.world = world; }
    public class_2680 method_11010() { return cachedState; } // getCachedState
    public void setCachedState(class_2680 state) { this.cachedState = state; }
    public class_2338 method_11016() { return pos; } // getPos
    public void method_5431() { } // markDirty
    /** Loads this block entity's data from {@code nbt} (the keys its kind writes). */
    public void method_58690(class_2487 p0, class_7225.class_7874 p1) { readNbt(p0, p1); } // read
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) { }
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) { }
}
