// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Nameable); not Minecraft itself.
package net.minecraft;

public interface class_1275 {
    default class_2561 method_5477() { throw new IllegalStateException(getClass().getName() + " does not name itself"); } // getName (implementers override)
}
