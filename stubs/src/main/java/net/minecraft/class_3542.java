// Stand-in for Minecraft 1.21.1 (net/minecraft/util/StringIdentifiable); not Minecraft itself.
package net.minecraft;

public interface class_3542 {
    String method_15434(); // asString
}
