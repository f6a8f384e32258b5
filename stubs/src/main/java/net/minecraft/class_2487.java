// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtCompound); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order; Minecraft's compound uses a hash map, so its key order there is
     * unspecified.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    public class_2487() {
    }
    @Override public byte method_10711() { return 10; } // getType
    @Override public class_2520 method_10707() { return method_10553(); } // copy

    private Number num(String key) {
        return entries.get(key) instanceof class_2520.Num n ? n.value() : 0;
    }

    private Object arr(String key) {
        return entries.get(key) instanceof class_2520.Arr a ? a.array() : null;
    }

    public class_2520 method_10566(String p0, class_2520 p1) { return entries.put(p0, java.util.Objects.requireNonNull(p1)); } // put
    public void method_10567(String key, byte value) { entries.put(key, new class_2520.Num((byte) 1, value)); } // putByte
    public void method_10569(String p0, int p1) { entries.put(p0, new class_2520.Num((byte) 3, p1)); } // putInt
    public void method_10544(String p0, long p1) { entries.put(p0, new class_2520.Num((byte) 4, p1)); } // putLong
    public void method_10556(String p0, boolean p1) { method_10567(p0, (byte) (p1 ? 1 : 0)); } // putBoolean
    public void method_10582(String p0, String p1) { entries.put(p0, class_2519.method_23256(p1)); } // putString
    public void method_10539(String p0, int[] p1) { entries.put(p0, new class_2520.Arr(p1)); } // putIntArray
    public void method_10564(String p0, long[] p1) { entries.put(p0, new class_2520.Arr(p1)); } // putLongArray
    public void method_25927(String p0, java.util.UUID p1) { method_10539(p0, class_4844.method_26275(p1)); } // putUuid

    public class_2520 method_10580(String p0) { return entries.get(p0); } // get
    public boolean method_10545(String p0) { return entries.containsKey(p0); } // contains
    public boolean method_25928(String p0) { return arr(p0) instanceof int[] a && a.length == 4; } // containsUuid
    public byte method_10571(String key) { return num(key).byteValue(); } // getByte
    public int method_10550(String p0) { return num(p0).intValue(); } // getInt
    public long method_10537(String p0) { return num(p0).longValue(); } // getLong
    public boolean method_10577(String p0) { return method_10571(p0) != 0; } // getBoolean
    public String method_10558(String p0) { return entries.get(p0) instanceof class_2519 s ? s.method_10714() : ""; } // getString
    public int[] method_10561(String p0) { return arr(p0) instanceof int[] a ? a : new int[0]; } // getIntArray
    public long[] method_10565(String p0) { return arr(p0) instanceof long[] a ? a : new long[0]; } // getLongArray
    public java.util.UUID method_25926(String p0) { return class_4844.method_26276(method_10561(p0)); } // getUuid
    public class_2487 method_10562(String p0) { return entries.get(p0) instanceof class_2487 c ? c : new class_2487(); } // getCompound
    public class_2499 method_10554(String p0, int p1) { // getList (elements of type p1)
        return entries.get(p0) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == p1) ? l : new class_2499();
    }

    public java.util.Set<String> method_10541() { return entries.keySet(); } // getKeys
    public void method_10551(String p0) { entries.remove(p0); } // remove
    public boolean method_33133() { return entries.isEmpty(); } // isEmpty
    public class_2487 method_10553() { // copy
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, v.method_10707()));
        return c;
    }
    public class_2487 method_10543(class_2487 other) { // copyFrom (merges nested compounds)
        other.entries.forEach((k, v) -> {
            if (v instanceof class_2487 oc && entries.get(k) instanceof class_2487 mine) mine.method_10543(oc);
            else entries.put(k, v.method_10707());
        });
        return this;
    }

    /** Reads SNBT text written by toString(). */
    public static class_2487 parse(String snbt) {
        if (class_2520.parse(snbt) instanceof class_2487 c) return c;
        throw new IllegalArgumentException("Not a compound: " + snbt);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : entries.entrySet()) {
            if (b.length() > 1) b.append(',');
            String k = e.getKey();
            b.append(k.matches("[A-Za-z0-9._+-]+") ? k : class_2520.quote(k)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
}
