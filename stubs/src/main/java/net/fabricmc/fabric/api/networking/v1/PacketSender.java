// Stand-in for Fabric API (net.fabricmc.fabric.api.networking.v1.PacketSender); not Fabric API itself.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

/** Sends payloads to the other end of one connection. */
@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
