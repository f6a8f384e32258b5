// Stand-in for Minecraft 1.21.1 (net/minecraft/network/codec/PacketDecoder); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf); // decode (src only passes lambdas)
}
