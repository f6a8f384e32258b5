// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/PlayerListEntry); not Minecraft itself.
package net.minecraft;

/** A player on the client's player list (tab list). */
public class class_640 {
    public class_640(com.mojang.authlib.GameProfile profile) {
    }
}
