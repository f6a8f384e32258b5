// Stand-in for Minecraft 1.21.1 (net/minecraft/fluid/Fluid); not Minecraft itself.
package net.minecraft;

public abstract class class_3611 {
    public static final class_3611 EMPTY = new class_3611("minecraft:empty") { };
    public static final class_3611 WATER = new class_3611("minecraft:water") { };
    public static final class_3611 LAVA = new class_3616("minecraft:lava") { };

    private final String id;
    private final class_3610 defaultState;

    protected class_3611(String id) {
        this.id = id;
        this.defaultState = new class_3610(this);
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60654(id), this);
    }

    public class_3610 method_15785() { return defaultState; } // getDefaultState

    /** Membership in a fluid tag: the tag id names the fluid (minecraft:water, minecraft:lava). */
    boolean isIn(class_6862<class_3611> tag) {
        return tag != null && this != EMPTY && tag.comp_327().toString().equals(id);
    }

    @Override
    public String toString() { return id; }
}
