// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/ClientPlayerEntity); not Minecraft itself.
package net.minecraft;

public class class_746 extends class_742 {
    public class_746(class_310 client, class_638 world, com.mojang.authlib.GameProfile profile) {
        super(world, profile);
    }
}
