// Stand-in for Minecraft 1.21.1 (net/minecraft/item/Items); not Minecraft itself.
package net.minecraft;

public final class class_1802 {
    private class_1802() {
    }

    public static final class_1792 field_8162 = register("air", new class_1747(class_2246.field_10124, new class_1792.class_1793())); // minecraft:air
    /**
     * Lantern, carved pumpkin and white wool are plain items here, so they place nothing; in the
     * game each is a block item for its block.
     */
    public static final class_1792 field_16539 = register("lantern", new class_1792(new class_1792.class_1793())); // minecraft:lantern
    public static final class_1792 field_17519 = register("carved_pumpkin", new class_1792(new class_1792.class_1793())); // minecraft:carved_pumpkin
    public static final class_1792 field_19044 = register("white_wool", new class_1792(new class_1792.class_1793())); // minecraft:white_wool
    public static final class_1792 field_20399 = register("end_stone", new class_1747(class_2246.field_10471, new class_1792.class_1793())); // minecraft:end_stone
    public static final class_1792 field_27024 = register("candle", new class_1747(class_2246.field_27099, new class_1792.class_1793())); // minecraft:candle
    public static final class_1792 field_8810 = register("torch", new class_1747(class_2246.field_10336, new class_1792.class_1793())); // minecraft:torch
    public static final class_1792 field_8840 = register("dragon_egg", new class_1747(class_2246.field_10081, new class_1792.class_1793().method_7894(class_1814.field_8904))); // minecraft:dragon_egg
    /**
     * Ender eye, written book, compass, fishing rod, potion, ender pearl, turtle helmet, spyglass,
     * buckets, map, lead and firework rocket are plain items here, without the use behaviour their
     * own item classes give them in the game.
     */
    public static final class_1792 field_8449 = register("ender_eye", new class_1792(new class_1792.class_1793())); // minecraft:ender_eye
    public static final class_1792 field_8360 = register("written_book", new class_1792(new class_1792.class_1793().method_7889(16))); // minecraft:written_book
    public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793())); // minecraft:paper
    public static final class_1792 field_8895 = register("map", new class_1792(new class_1792.class_1793())); // minecraft:map
    public static final class_1792 field_8251 = register("compass", new class_1792(new class_1792.class_1793().method_7889(64))); // minecraft:compass
    public static final class_1792 field_8378 = register("fishing_rod", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:fishing_rod
    public static final class_1792 field_8229 = register("bread", new class_1792(new class_1792.class_1793().method_19265(new class_4174(5, 6.0F, false)))); // minecraft:bread
    public static final class_1792 field_8107 = register("arrow", new class_1792(new class_1792.class_1793())); // minecraft:arrow
    public static final class_1792 field_8574 = register("potion", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:potion
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(new class_1792.class_1793().method_7889(16))); // minecraft:ender_pearl
    public static final class_1792 field_8620 = register("iron_ingot", new class_1792(new class_1792.class_1793())); // minecraft:iron_ingot
    public static final class_1792 field_8276 = register("string", new class_1792(new class_1792.class_1793())); // minecraft:string
    public static final class_1792 field_8090 = register("turtle_helmet", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:turtle_helmet
    public static final class_1792 field_27070 = register("spyglass", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:spyglass
    public static final class_1792 field_8187 = register("lava_bucket", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:lava_bucket
    public static final class_1792 field_8529 = register("book", new class_1792(new class_1792.class_1793())); // minecraft:book
    public static final class_1792 field_8397 = register("gold_nugget", new class_1792(new class_1792.class_1793())); // minecraft:gold_nugget
    public static final class_1792 field_8759 = register("lapis_lazuli", new class_1792(new class_1792.class_1793())); // minecraft:lapis_lazuli
    public static final class_1792 field_8777 = register("slime_ball", new class_1792(new class_1792.class_1793())); // minecraft:slime_ball
    public static final class_1792 field_8423 = register("cookie", new class_1792(new class_1792.class_1793().method_19265(new class_4174(2, 0.4F, false)))); // minecraft:cookie
    public static final class_1792 field_8323 = register("pufferfish", new class_1792(new class_1792.class_1793().method_19265(new class_4174(1, 0.2F, false)))); // minecraft:pufferfish
    public static final class_1792 field_8639 = register("firework_rocket", new class_1792(new class_1792.class_1793())); // minecraft:firework_rocket
    public static final class_1792 field_8794 = register("ink_sac", new class_1792(new class_1792.class_1793())); // minecraft:ink_sac
    public static final class_1792 field_8719 = register("lead", new class_1792(new class_1792.class_1793())); // minecraft:lead
    public static final class_1792 field_28410 = register("glow_ink_sac", new class_1792(new class_1792.class_1793())); // minecraft:glow_ink_sac
    public static final class_1792 field_8071 = register("golden_carrot", new class_1792(new class_1792.class_1793().method_19265(new class_4174(6, 14.4F, false)))); // minecraft:golden_carrot
    public static final class_1792 field_8550 = register("bucket", new class_1792(new class_1792.class_1793().method_7889(16))); // minecraft:bucket
    public static final class_1792 field_8502 = register("music_disc_far", new class_1792(new class_1792.class_1793().method_7889(1))); // minecraft:music_disc_far (3% rarity in the observatory bedroom)
    public static final class_1792 field_8204 = register("filled_map", new class_1806(new class_1792.class_1793())); // minecraft:filled_map

    static {
        // food the game lets a full player eat
        register("golden_apple", new class_1792(new class_1792.class_1793().method_19265(new class_4174(4, 9.6F, true))));
        // The game fills item tags from data packs rather than adding items to them in code.
        class_3489.field_15527.add(field_8323);
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
    }
}
