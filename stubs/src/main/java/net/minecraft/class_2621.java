// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/LootableContainerBlockEntity); not Minecraft itself.
package net.minecraft;

/** A container block entity: its slots, plus a loot table rolled into them the first time they are looked at. */
public abstract class class_2621 extends class_2586 implements class_8934, class_3908 {
    private final class_2371<class_1799> stacks;
    private class_5321<class_52> lootTable;
    private long lootTableSeed;

    protected class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        this.stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override public class_1937 method_10997() { return world; } // getWorld
    @Override public class_2338 method_11016() { return pos; } // getPos
    @Override public void method_54867(class_5321<class_52> lootTable, long lootTableSeed) { this.lootTable = lootTable; this.lootTableSeed = lootTableSeed; } // setLootTable
    @Override public class_5321<class_52> method_54869() { return lootTable; } // getLootTable
    @Override public int method_5439() { return stacks.size(); } // size
    @Override public class_1799 method_5438(int slot) { generateLoot(); return stacks.get(slot); } // getStack
    @Override public void method_5447(int slot, class_1799 stack) { generateLoot(); stacks.set(slot, stack == null ? class_1799.field_8037 : stack); } // setStack
    @Override public boolean method_5442() { // isEmpty
        generateLoot();
        for (class_1799 s : stacks) if (!s.method_7960()) return false;
        return true;
    }
    /**
     * Does nothing here, while Minecraft's version marks the chunk for saving and updates
     * comparators.
     */
    @Override public void method_5431() { } // markDirty

    /** Rolls the loot table (once) into random empty slots. */
    public void generateLoot() {
        if (lootTable == null) return;
        class_52 table = class_52.get(lootTable, world == null ? null : world.method_30349());
        // A zero seed here gives a fixed sequence, whereas Minecraft picks a random one; rolling
        // also goes ahead with no world, which Minecraft skips.
        java.util.Random random = new java.util.Random(lootTableSeed);
        lootTable = null;
        java.util.List<Integer> free = new java.util.ArrayList<>();
        for (int i = 0; i < stacks.size(); i++) if (stacks.get(i).method_7960()) free.add(i);
        java.util.Collections.shuffle(free, random);
        java.util.Iterator<Integer> slot = free.iterator();
        // Each rolled stack fills one slot; Minecraft also splits stacks across spare slots.
        for (class_1799 s : table.roll(random)) {
            if (!slot.hasNext()) break;
            stacks.set(slot.next(), s);
        }
    }

    @Override
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
        if (nbt.method_10545("LootTable")) {
            lootTable = class_5321.method_29179(class_7924.field_50079, class_2960.method_60654(nbt.method_10558("LootTable")));
            lootTableSeed = nbt.method_10537("LootTableSeed");
        }
        if (nbt.method_10545("Items")) {
            for (int i = 0; i < stacks.size(); i++) stacks.set(i, class_1799.field_8037);
            class_2499 items = nbt.method_10554("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                class_2487 item = items.method_10602(i);
                int slot = item.method_10571("Slot") & 255;
                if (slot < stacks.size()) stacks.set(slot, class_1799.method_57359(registries, item));
            }
        }
    }

    @Override
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
        if (lootTable != null) {
            nbt.method_10582("LootTable", lootTable.method_29177().toString());
            if (lootTableSeed != 0) nbt.method_10544("LootTableSeed", lootTableSeed);
        } else {
            class_1262.method_5427(nbt, stacks, true, registries);
        }
    }
}
