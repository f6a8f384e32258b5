// Stand-in for Minecraft 1.21.1 (net/minecraft/network/PacketByteBuf); not Minecraft itself.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** A ByteBuf view with Minecraft's var-int and string encodings (also as static helpers over any ByteBuf). */
public class class_2540 extends io.netty.buffer.DuplicatedByteBuf {
    /**
     * A duplicated buffer keeps its own reader and writer indices, so reads and writes through
     * this stub do not move the parent's, unlike Minecraft, whose packet buffer forwards every
     * call, indices included, to the parent.
     */
    public class_2540(io.netty.buffer.ByteBuf parent) {
        super(parent);
    }
    public class_2540 method_10804(int p0) { writeVarInt(this, p0); return this; } // writeVarInt
    public int method_10816() { return readVarInt(this); } // readVarInt
    public class_2540 method_52941(float value) { writeFloat(value); return this; } // writeFloat

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalStateException("VarLong too big");
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public static void writeString(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int len = readVarInt(buf);
        if (len < 0 || len > maxLength * 3) throw new IllegalStateException("String buffer too long: " + len);
        String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }
}
