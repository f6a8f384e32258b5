// Stand-in for Minecraft 1.21.1 (net/minecraft/client/util/InputUtil); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keys of the one window: GLFW key codes by name, and the keys the host holds down (for a number of ticks). */
public class class_3675 {
    private static final Map<String, Integer> CODES = new LinkedHashMap<>();
    private static final Map<Integer, Integer> HELD = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) CODES.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) CODES.put(String.valueOf(c), (int) c);
        String[] named = {"SPACE:32", "ESCAPE:256", "ENTER:257", "TAB:258", "BACKSPACE:259", "INSERT:260", "DELETE:261",
                "RIGHT:262", "LEFT:263", "DOWN:264", "UP:265", "PAGE_UP:266", "PAGE_DOWN:267", "HOME:268", "END:269",
                "LEFT_SHIFT:340", "LEFT_CONTROL:341", "LEFT_ALT:342", "RIGHT_SHIFT:344", "RIGHT_CONTROL:345", "RIGHT_ALT:346"};
        for (String n : named) CODES.put(n.substring(0, n.indexOf(':')), Integer.parseInt(n.substring(n.indexOf(':') + 1)));
        for (int i = 1; i <= 12; i++) CODES.put("F" + i, 289 + i);
    }

    public static boolean method_15987(long p0, int p1) { return HELD.containsKey(p1); } // isKeyPressed (window handle, key code)

    /** The key code named {@code name} (J, ESCAPE, SPACE, LEFT ..., any case), or -1. */
    public static int keyCode(String name) {
        return CODES.getOrDefault(name.toUpperCase(java.util.Locale.ROOT), -1);
    }

    /** The name of a key code, as bindings show it ("J", "ESCAPE"). */
    public static String keyName(int code) {
        for (Map.Entry<String, Integer> e : CODES.entrySet()) if (e.getValue() == code) return e.getKey();
        return "KEY " + code;
    }

    /** Host: the key goes down and stays down for {@code ticks} client ticks. */
    public static void hold(int code, int ticks) {
        HELD.merge(code, Math.max(1, ticks), Math::max);
    }

    /** A client tick went by: keys whose time is up go back up. */
    public static void tickHeld() {
        HELD.replaceAll((k, v) -> v - 1);
        HELD.values().removeIf(v -> v <= 0);
    }

    public enum class_307 { // net/minecraft/client/util/InputUtil$Type
        field_1668, // KEYSYM
        field_1671, // SCANCODE
        field_1672; // MOUSE
    }
}
