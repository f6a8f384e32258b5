// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/player/PlayerInventory); not Minecraft itself.
package net.minecraft;

import java.util.List;

/** 36 main slots (0-8 the hotbar), 4 armor slots (36-39, feet to head) and the offhand (40). */
public class class_1661 implements class_1263, class_1275 {
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(36, class_1799.field_8037); // main
    public final class_2371<class_1799> field_7548 = class_2371.method_10213(4, class_1799.field_8037); // armor
    public final class_2371<class_1799> field_7544 = class_2371.method_10213(1, class_1799.field_8037); // offHand
    private final List<class_2371<class_1799>> combined = List.of(field_7547, field_7548, field_7544);
    public final class_1657 field_7546; // player
    public int field_7545; // selectedSlot

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    public class_1799 method_7391() { // getMainHandStack
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    @Override
    public int method_5439() { return field_7547.size() + field_7548.size() + field_7544.size(); } // size
    @Override
    public class_1799 method_5438(int slot) { // getStack
        for (class_2371<class_1799> part : combined) {
            if (slot < part.size()) return part.get(slot);
            slot -= part.size();
        }
        return class_1799.field_8037;
    }
    @Override
    public void method_5447(int slot, class_1799 stack) { // setStack
        for (class_2371<class_1799> part : combined) {
            if (slot < part.size()) {
                part.set(slot, stack);
                return;
            }
            slot -= part.size();
        }
    }
    public class_1799 method_5441(int slot) { // removeStack
        class_1799 s = method_5438(slot);
        method_5447(slot, class_1799.field_8037);
        return s;
    }
    public void method_5448() { // clear
        for (class_2371<class_1799> part : combined) part.replaceAll(s -> class_1799.field_8037);
    }

    /** Puts the stack into matching stacks, then empty main slots; the stack keeps what did not fit. True when any went in. */
    public boolean method_7394(class_1799 stack) { // insertStack
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        int[] order = new int[38];
        order[0] = field_7545;
        order[1] = 40;
        for (int i = 0, k = 2; i < 36; i++) if (i != field_7545) order[k++] = i;
        for (int slot : order) {
            class_1799 in = method_5438(slot);
            if (!in.method_7960() && class_1799.method_31577(in, stack) && in.method_7947() < in.method_7914()) {
                int n = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                in.method_7933(n);
                stack.method_7934(n);
                if (stack.method_7960()) return true;
            }
        }
        for (int i = 0; i < 36; i++) {
            // The empty-slot pass here starts the hotbar at the selected slot and wraps (selected
            // 7 tries 7, 8, 0, 1 and so on, then 9 to 35). Minecraft's empty-slot search scans
            // main slots 0 to 35 in plain order.
            int slot = i < 9 ? (field_7545 + i) % 9 : i;
            if (field_7547.get(slot).method_7960()) {
                int n = Math.min(stack.method_7947(), stack.method_7914());
                field_7547.set(slot, stack.method_46651(n));
                stack.method_7934(n);
                if (stack.method_7960()) return true;
            }
        }
        if (field_7546 != null && field_7546.method_7337()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7947() < before;
    }

    @Override
    public class_2561 method_5477() { return class_2561.method_43471("container.inventory"); } // getName

    /** Each stack's item gets its inventory tick (the selected hotbar slot is "selected"). */
    public void method_7381() { // updateItems
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            // Slots are passed as 0 to 40 across the whole inventory. Minecraft passes each
            // stack's index within its own list (armor 0 to 3, offhand 0) and compares that index
            // with the selected slot.
            if (!s.method_7960()) s.method_7909().method_7888(s, field_7546.method_37908(), field_7546, i, i == field_7545);
        }
    }

    public void method_7384(class_2487 nbt, String key) { // writeNbt (as the "Inventory" list)
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7960()) continue;
            class_2487 e = (class_2487) s.method_57358(null);
            int slot = i < 36 ? i : i < 40 ? 100 + i - 36 : 150;
            e.method_10566("Slot", class_2509.field_11560.fromTree((byte) slot));
            list.add(class_2509.field_11560.toTree(e));
        }
        class_1297.putTree(nbt, key, list);
    }

    public void method_7397(class_2487 nbt, String key) { // readNbt
        method_5448();
        if (!(class_1297.getTree(nbt, key) instanceof List<?> list)) return;
        for (Object o : list) {
            class_2487 e = (class_2487) class_2509.field_11560.fromTree(o);
            int slot = ((Number) ((java.util.Map<?, ?>) o).get("Slot")).intValue() & 255;
            class_1799 s = class_1799.method_57359(null, e);
            if (slot < 36) method_5447(slot, s);
            else if (slot >= 100 && slot < 104) method_5447(36 + slot - 100, s);
            else if (slot == 150) method_5447(40, s);
        }
    }
}
