// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/SignBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_2625 extends class_2586 {
    private class_8242 frontText = new class_8242();
    private class_8242 backText = new class_8242();
    private boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
    public boolean method_49840(class_8242 p0, boolean p1) { // setText
        if (p1) frontText = p0;
        else backText = p0;
        method_5431();
        // Always true here and only marks dirty; Minecraft returns false when the text is
        // unchanged and also notifies the world of the update.
        return true;
    }
    public boolean method_49849(boolean p0) { // setWaxed
        if (waxed == p0) return false;
        waxed = p0;
        method_5431();
        return true;
    }
    public class_8242 method_49853() { return frontText; } // getFrontText

    @Override
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
        com.mojang.serialization.DynamicOps<class_2520> ops = registries.method_57093(class_2509.field_11560);
        if (nbt.method_10545("front_text")) class_8242.field_43298.parse(ops, nbt.method_10580("front_text")).result().ifPresent(t -> frontText = t);
        if (nbt.method_10545("back_text")) class_8242.field_43298.parse(ops, nbt.method_10580("back_text")).result().ifPresent(t -> backText = t);
        waxed = nbt.method_10577("is_waxed");
    }

    @Override
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
        com.mojang.serialization.DynamicOps<class_2520> ops = registries.method_57093(class_2509.field_11560);
        class_8242.field_43298.encodeStart(ops, frontText).result().ifPresent(e -> nbt.method_10566("front_text", e));
        class_8242.field_43298.encodeStart(ops, backText).result().ifPresent(e -> nbt.method_10566("back_text", e));
        nbt.method_10556("is_waxed", waxed);
    }
}
