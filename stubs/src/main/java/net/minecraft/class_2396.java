// Stand-in for Minecraft 1.21.1 (net/minecraft/particle/ParticleType); not Minecraft itself.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    /**
     * Drops alwaysSpawn, which Minecraft's ParticleType keeps.
     */
    protected class_2396(boolean alwaysSpawn) {
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41180.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }
}
