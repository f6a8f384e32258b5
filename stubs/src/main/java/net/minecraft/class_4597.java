// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexConsumerProvider); not Minecraft itself.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
