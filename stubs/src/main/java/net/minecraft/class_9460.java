// Stand-in for Minecraft 1.21.1 (interface declaring getEquippedStack, implemented by LivingEntity); not Minecraft itself.
package net.minecraft;

public interface class_9460 {
    class_1799 method_6118(class_1304 slot); // getEquippedStack
}
