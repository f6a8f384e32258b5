// Stand-in for Minecraft 1.21.1 (net/minecraft/item/Item); not Minecraft itself.
package net.minecraft;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_1814 rarity;
    private final boolean fireproof;
    private final Map<class_9331<?>, Object> components;
    final Set<class_2960> tags = new HashSet<>();

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.rarity = settings.rarity;
        this.fireproof = settings.fireproof;
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(settings.components));
    }
    @Override
    public class_1792 method_8389() { return this; } // asItem
    public int method_7882() { return maxCount; } // getMaxCount
    /** The components every stack of this item starts with. */
    public Map<class_9331<?>, Object> method_57347() { return components; } // getComponents
    /** Whether the item is in the item tag (tags are declared where the vanilla items are made). */
    public boolean isIn(class_6862<class_1792> tag) { return tags.contains(tag.comp_327()); }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) { // use
        class_1799 stack = user.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return class_1271.method_22430(stack);
        if (!user.method_7332(food.canAlwaysEat())) return class_1271.method_22431(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }
    public class_1269 method_7884(class_1838 context) { // useOnBlock
        return class_1269.field_5811;
    }
    public int method_7881(class_1799 stack, class_1309 user) { // getMaxUseTime
        // Every food item takes 32 ticks here. Minecraft takes the eating time from the food
        // component, so faster foods finish sooner.
        return stack.method_57826(class_9334.field_50075) ? 32 : 0;
    }
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) { // finishUsing
        class_4174 food = stack.method_57824(class_9334.field_50075);
        // Only nutrition and saturation are added and one item is used up. Minecraft's eating also
        // applies the food's status effects and any item left after eating.
        if (food != null && user instanceof class_1657 p) {
            p.method_7344().method_7585(food.comp_2491(), food.comp_2492());
            if (!p.method_7337()) stack.method_7934(1);
        }
        return stack;
    }
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) { // inventoryTick
    }
    public void method_7851(class_1799 stack, class_1792.class_9635 context, java.util.List<class_2561> tooltip, class_1836 type) { // appendTooltip
    }
    public String method_7876() { // getTranslationKey
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }
    public class_2561 method_7864(class_1799 stack) { // getName
        class_2561 name = stack.method_57824(class_9334.field_50239);
        return name != null ? name : class_2561.method_43471(method_7876());
    }
    public boolean method_7886(class_1799 stack) { // hasGlint
        // This is always false here. Minecraft gives a glint to a stack with enchantments or with
        // a glint override component.
        return false;
    }
    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class class_1793 { // net/minecraft/item/Item$Settings
        private int maxCount = 64;
        private class_1814 rarity = class_1814.field_8906;
        private boolean fireproof;
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793() {
        }
        public class_1792.class_1793 method_24359() { // fireproof
            fireproof = true;
            return this;
        }
        public class_1792.class_1793 method_7889(int maxCount) { // maxCount
            this.maxCount = maxCount;
            return this;
        }
        public class_1792.class_1793 method_7894(class_1814 rarity) { // rarity
            this.rarity = rarity;
            return this;
        }
        public class_1792.class_1793 method_19265(class_4174 food) { // food
            return method_57349(class_9334.field_50075, food);
        }
        public <T> class_1792.class_1793 method_57349(class_9331<T> type, T value) { // component
            components.put(type, value);
            return this;
        }
    }
    public static class class_9635 { // net/minecraft/item/Item$TooltipContext
    }
}
