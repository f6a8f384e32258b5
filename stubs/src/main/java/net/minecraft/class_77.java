// Stand-in for Minecraft 1.21.1 (net/minecraft/loot/entry/ItemEntry); not Minecraft itself.
package net.minecraft;

public class class_77 extends class_85 {
    private final class_1792 item;

    private class_77(class_1792 item, int weight, java.util.List<class_120> functions) {
        super(weight, functions);
        this.item = item;
    }

    @Override
    protected class_1799 create(java.util.Random random) { return new class_1799(item); }

    public static class_85.class_86 method_411(class_1935 p0) { // builder
        class_1792 item = asItem(p0);
        return new class_85.class_86() {
            @Override
            public class_79 build() {
                return new class_77(item, weight, functions);
            }
        };
    }

    /** The item of an item or of a block (the item registered under the block's id). */
    static class_1792 asItem(class_1935 c) {
        if (c instanceof class_1792 item) return item;
        // Minecraft asks the block for its item; here, by id.
        class_2960 id = c instanceof class_2248 b ? class_7923.field_41175.method_10221(b) : null;
        return id == null ? null : class_7923.field_41178.method_10223(id);
    }
}
