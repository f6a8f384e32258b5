// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/OtherClientPlayerEntity); not Minecraft itself.
package net.minecraft;

/** Another player as this client sees it. */
public class class_745 extends class_742 {
    public class_745(class_638 world, com.mojang.authlib.GameProfile profile) {
        super(world, profile);
    }
}
