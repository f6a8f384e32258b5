// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Uuids); not Minecraft itself.
package net.minecraft;

public final class class_4844 {
    private class_4844() {
    }

    public static final class_9139<io.netty.buffer.ByteBuf, java.util.UUID> field_48453 = class_9139.method_56438( // PACKET_CODEC
            (uuid, buf) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new java.util.UUID(buf.readLong(), buf.readLong()));

    public static int[] method_26275(java.util.UUID uuid) { // toIntArray
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        return new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static java.util.UUID method_26276(int[] a) { // toUuid
        return new java.util.UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }
}
