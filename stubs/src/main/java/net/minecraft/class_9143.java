// Stand-in for Minecraft 1.21.1 (net/minecraft/network/codec/ValueFirstEncoder); not Minecraft itself.
package net.minecraft;

@FunctionalInterface
public interface class_9143<O, T> {
    void encode(T value, O buf); // encode (src only passes lambdas)
}
