// Stand-in for Minecraft 1.21.1 (net/minecraft/util/Identifier); not Minecraft itself.
package net.minecraft;

public class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_12829(String p0) { // tryParse
        int i = p0.indexOf(':');
        String ns = i >= 0 ? p0.substring(0, i) : "minecraft", path = i >= 0 ? p0.substring(i + 1) : p0;
        return valid(ns, false) && valid(path, true) ? new class_2960(ns.isEmpty() ? "minecraft" : ns, path) : null;
    }
    public String method_12832() { return path; } // getPath
    public String method_12836() { return namespace; } // getNamespace
    public static class_2960 method_60654(String p0) { // of
        class_2960 id = method_12829(p0);
        // Bad text throws IllegalArgumentException here, whereas Minecraft throws its own
        // InvalidIdentifierException, which is not an IllegalArgumentException.
        if (id == null) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + p0);
        return id;
    }
    public static class_2960 method_60655(String p0, String p1) { // of
        if (!valid(p0, false) || p0.isEmpty() || !valid(p1, true)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + p0 + ":" + p1);
        return new class_2960(p0, p1);
    }
    public static class_2960 method_60656(String p0) { return method_60655("minecraft", p0); } // ofVanilla

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/')) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
