// Stand-in for Minecraft 1.21.1 (net/minecraft/item/BlockItem); not Minecraft itself.
package net.minecraft;

import java.util.Map;

/** An item that places its block on the clicked face (the block's placement state), then tells the block. */
public class class_1747 extends class_1792 {
    private static final Map<class_1935, class_1792> BLOCK_ITEMS = new java.util.IdentityHashMap<>();
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.putIfAbsent(block, this);
    }
    public class_2248 method_7711() { return block; } // getBlock

    /** The item of a block (its BlockItem), or air. */
    static class_1792 itemOf(class_1935 convertible) {
        class_1792 air = class_1802.field_8162;
        class_1792 item = BLOCK_ITEMS.get(convertible);
        return item != null ? item : air;
    }

    @Override
    public String method_7876() { // getTranslationKey
        class_2960 id = class_7923.field_41175.method_10221(block);
        return id == null ? super.method_7876() : "block." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public class_1269 method_7884(class_1838 context) { // useOnBlock
        class_1750 ctx = new class_1750(context);
        if (!ctx.method_7716()) return class_1269.field_5814;
        class_1937 world = ctx.method_8045();
        class_2338 pos = ctx.method_8037();
        class_2680 state = block.method_9605(ctx);
        if (state == null) return class_1269.field_5814;
        if (world.field_9236) return class_1269.field_5812;
        if (!world.method_8652(pos, state, 11)) return class_1269.field_5814;
        class_1657 player = ctx.method_8036();
        block.method_9567(world, pos, world.method_8320(pos), player, ctx.method_8041());
        if (player == null || !player.method_7337()) ctx.method_8041().method_7934(1);
        return class_1269.field_21466;
    }
}
