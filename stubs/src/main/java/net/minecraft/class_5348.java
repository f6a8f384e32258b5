// Stand-in for Minecraft 1.21.1 (net/minecraft/text/StringVisitable); not Minecraft itself.
package net.minecraft;

public interface class_5348 {
    String getString(); // getString (named)
}
