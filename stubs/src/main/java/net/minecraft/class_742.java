// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/AbstractClientPlayerEntity); not Minecraft itself.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    public final class_638 field_17892; // clientWorld

    public class_742(class_638 world, com.mojang.authlib.GameProfile profile) {
        super(world, null, 0.0F, profile);
        this.field_17892 = world;
    }

    protected class_640 method_3123() { throw new UnsupportedOperationException("TODO"); } // getPlayerListEntry
}
