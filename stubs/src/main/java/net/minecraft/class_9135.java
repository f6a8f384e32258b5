// Stand-in for Minecraft 1.21.1 (net/minecraft/network/codec/PacketCodecs); not Minecraft itself.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public interface class_9135 {
    class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56438((v, b) -> b.writeBoolean(v), ByteBuf::readBoolean); // BOOL
    class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56438((v, b) -> class_2540.writeVarInt(b, v), class_2540::readVarInt); // VAR_INT
    class_9139<ByteBuf, Long> field_48551 = class_9139.method_56438((v, b) -> class_2540.writeVarLong(b, v), class_2540::readVarLong); // VAR_LONG
    class_9139<ByteBuf, Float> field_48552 = class_9139.method_56438((v, b) -> b.writeFloat(v), ByteBuf::readFloat); // FLOAT
    class_9139<ByteBuf, String> field_48554 = method_56364(32767); // STRING

    static class_9139<ByteBuf, String> method_56364(int maxLength) { // string
        return class_9139.method_56438((v, b) -> class_2540.writeString(b, v, maxLength), b -> class_2540.readString(b, maxLength));
    }
}
