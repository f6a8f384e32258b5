// Stand-in for Minecraft 1.21.1 (net/minecraft/inventory/Inventories); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stacks to and from an "Items" list of {Slot, id, count, components}. */
public class class_1262 {
    public static class_2487 method_5427(class_2487 nbt, class_2371<class_1799> stacks, boolean setIfEmpty, class_7225.class_7874 registries) { // writeNbt
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < stacks.size(); i++) {
            class_1799 s = stacks.get(i);
            if (s.method_7960()) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> e = (Map<String, Object>) class_2509.field_11560.toTree(s.method_57358(registries));
            Map<String, Object> withSlot = new java.util.LinkedHashMap<>();
            withSlot.put("Slot", (byte) i);
            withSlot.putAll(e);
            list.add(withSlot);
        }
        if (!list.isEmpty() || setIfEmpty) class_1297.putTree(nbt, "Items", list);
        return nbt;
    }
}
