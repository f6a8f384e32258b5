// Stand-in for Minecraft 1.21.1 (net/minecraft/nbt/NbtElement); not Minecraft itself.
package net.minecraft;

import java.util.Arrays;

/** NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
public interface class_2520 {
    byte method_10711(); // getType

    /** The SNBT form; strings give their raw value. */
    default String method_10714() { return toString(); } // asString

    class_2520 method_10707(); // copy

    /** Parses SNBT text (as written by toString) back into an element. */
    static class_2520 parse(String snbt) {
        Snbt p = new Snbt(snbt);
        class_2520 e = p.value();
        p.ws();
        if (p.i < snbt.length()) throw new IllegalArgumentException("Trailing data at " + p.i + ": " + snbt);
        return e;
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    /** A numeric element: byte, short, int, long, float or double. */
    final class Num implements class_2520 {
        private final byte type;
        private final Number value;

        public Num(byte type, Number value) {
            this.type = type;
            this.value = value;
        }

        public static Num of(Number n) {
            if (n instanceof Byte) return new Num((byte) 1, n);
            if (n instanceof Short) return new Num((byte) 2, n);
            if (n instanceof Integer) return new Num((byte) 3, n);
            if (n instanceof Long) return new Num((byte) 4, n);
            if (n instanceof Float) return new Num((byte) 5, n);
            return new Num((byte) 6, n.doubleValue());
        }

        public Number value() { return value; }
        @Override public byte method_10711() { return type; }
        @Override public class_2520 method_10707() { return this; }

        @Override
        public String toString() {
            return switch (type) {
                case 1 -> value + "b";
                case 2 -> value + "s";
                case 4 -> value + "L";
                case 5 -> value + "f";
                case 6 -> value + "d";
                default -> value.toString();
            };
        }

        @Override public boolean equals(Object o) { return o instanceof Num n && n.type == type && n.value.equals(value); }
        @Override public int hashCode() { return value.hashCode() * 31 + type; }
    }

    /** A byte[], int[] or long[] element. */
    final class Arr implements class_2520 {
        private final Object array;

        public Arr(Object array) {
            if (!(array instanceof byte[] || array instanceof int[] || array instanceof long[])) throw new IllegalArgumentException("not an NBT array");
            this.array = array;
        }

        public Object array() { return array; }

        @Override public byte method_10711() { return (byte) (array instanceof byte[] ? 7 : array instanceof int[] ? 11 : 12); }

        @Override public class_2520 method_10707() {
            return new Arr(array instanceof byte[] b ? b.clone() : array instanceof int[] i ? i.clone() : ((long[]) array).clone());
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder("[").append(array instanceof byte[] ? "B;" : array instanceof int[] ? "I;" : "L;");
            int n = java.lang.reflect.Array.getLength(array);
            for (int k = 0; k < n; k++) {
                if (k > 0) b.append(',');
                b.append(java.lang.reflect.Array.get(array, k)).append(array instanceof byte[] ? "b" : array instanceof long[] ? "L" : "");
            }
            return b.append(']').toString();
        }

        @Override public boolean equals(Object o) { return o instanceof Arr a && Arrays.deepEquals(new Object[]{array}, new Object[]{a.array}); }
        @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}); }
    }

    /** SNBT reader. */
    final class Snbt {
        private final String s;
        private int i;

        private Snbt(String s) {
            this.s = s;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private void expect(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("Expected '" + c + "' at " + i + ": " + s);
            i++;
        }

        private boolean peek(char c) {
            ws();
            return i < s.length() && s.charAt(i) == c;
        }

        private class_2520 value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("Expected value at end: " + s);
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                class_2487 n = new class_2487();
                while (!peek('}')) {
                    String key = peek('"') || peek('\'') ? quoted() : token();
                    expect(':');
                    n.method_10566(key, value());
                    if (!peek(',')) break;
                    i++;
                }
                expect('}');
                return n;
            }
            if (c == '[') {
                i++;
                if (i + 1 < s.length() && s.charAt(i + 1) == ';' && "BIL".indexOf(s.charAt(i)) >= 0) return array();
                class_2499 l = new class_2499();
                while (!peek(']')) {
                    // Elements of mixed types go into one list in this stub, unlike Minecraft's
                    // SNBT reader, which rejects a list whose elements differ in type.
                    l.add(value());
                    if (!peek(',')) break;
                    i++;
                }
                expect(']');
                return l;
            }
            if (c == '"' || c == '\'') return class_2519.method_23256(quoted());
            return scalar(token());
        }

        private class_2520 array() {
            char kind = s.charAt(i);
            i += 2;
            java.util.List<Number> vals = new java.util.ArrayList<>();
            while (!peek(']')) {
                // Any number is narrowed or widened to the array's kind in this stub, so [B;300]
                // holds 44b, unlike Minecraft's SNBT reader, which rejects an element whose type
                // differs from the array's.
                vals.add(((Num) scalar(token())).value());
                if (!peek(',')) break;
                i++;
            }
            expect(']');
            int n = vals.size();
            if (kind == 'B') { byte[] a = new byte[n]; for (int k = 0; k < n; k++) a[k] = vals.get(k).byteValue(); return new Arr(a); }
            if (kind == 'I') { int[] a = new int[n]; for (int k = 0; k < n; k++) a[k] = vals.get(k).intValue(); return new Arr(a); }
            long[] a = new long[n];
            for (int k = 0; k < n; k++) a[k] = vals.get(k).longValue();
            return new Arr(a);
        }

        private String quoted() {
            ws();
            char q = s.charAt(i++);
            StringBuilder b = new StringBuilder();
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) c = s.charAt(i++);
                b.append(c);
            }
            expect(q);
            return b.toString();
        }

        private String token() {
            ws();
            int start = i;
            while (i < s.length() && ",:]}[{".indexOf(s.charAt(i)) < 0 && !Character.isWhitespace(s.charAt(i))) i++;
            if (start == i) throw new IllegalArgumentException("Expected value at " + i + ": " + s);
            return s.substring(start, i);
        }

        private static class_2520 scalar(String t) {
            if (t.equals("true")) return new Num((byte) 1, (byte) 1);
            if (t.equals("false")) return new Num((byte) 1, (byte) 0);
            try {
                char last = Character.toLowerCase(t.charAt(t.length() - 1));
                String body = t.substring(0, t.length() - 1);
                switch (last) {
                    case 'b': return new Num((byte) 1, Byte.parseByte(body));
                    case 's': return new Num((byte) 2, Short.parseShort(body));
                    case 'l': return new Num((byte) 4, Long.parseLong(body));
                    case 'f': return new Num((byte) 5, Float.parseFloat(body));
                    case 'd': return new Num((byte) 6, Double.parseDouble(body));
                    default:
                        // A number with an exponent but no dot, such as 1e5, reads as the double
                        // 100000.0 in this stub, unlike Minecraft's SNBT reader, which needs a dot
                        // for an unsuffixed double and reads 1e5 as a string.
                        if (t.contains(".") || t.contains("e") || t.contains("E")) return new Num((byte) 6, Double.parseDouble(t));
                        return new Num((byte) 3, Integer.parseInt(t));
                }
            } catch (NumberFormatException e) {
                return class_2519.method_23256(t);
            }
        }
    }
}
