// Stand-in for Minecraft 1.21.1 (net/minecraft/component/DataComponentTypes); not Minecraft itself.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9334 {
    private class_9334() {
    }

    private static <T> class_9331<T> register(String path, Codec<T> codec) {
        // Only the codec is set, so each of these seven types has a null packet codec in this
        // stub, while Minecraft gives each of them one.
        class_9331<T> type = class_9331.<T>method_57873().method_57881(codec).method_57880();
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(path), type);
    }

    public static final class_9331<class_9279> field_49628 = register("custom_data", class_9279.CODEC); // CUSTOM_DATA (minecraft:custom_data)
    public static final class_9331<class_2561> field_49631 = register("custom_name", class_2561.CODEC); // CUSTOM_NAME (minecraft:custom_name)
    public static final class_9331<class_2561> field_50239 = register("item_name", class_2561.CODEC); // ITEM_NAME (minecraft:item_name)
    public static final class_9331<class_9290> field_49632 = register("lore", class_9290.CODEC); // LORE (minecraft:lore)
    public static final class_9331<class_4174> field_50075 = register("food", class_4174.CODEC); // FOOD (minecraft:food)
    public static final class_9331<class_1844> field_49651 = register("potion_contents", class_1844.CODEC); // POTION_CONTENTS (minecraft:potion_contents)
    public static final class_9331<class_9302> field_49606 = register("written_book_content", class_9302.CODEC); // WRITTEN_BOOK_CONTENT (minecraft:written_book_content)
}
