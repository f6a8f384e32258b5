// Stand-in for Minecraft 1.21.1 (net/minecraft/network/packet/Packet); not Minecraft itself.
package net.minecraft;

/** A packet the server sends to a player; the stand-in's packets are plain data the connection applies or prints. */
public interface class_2596 {
}
