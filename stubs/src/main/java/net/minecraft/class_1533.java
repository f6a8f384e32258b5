// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/ItemFrameEntity); not Minecraft itself.
package net.minecraft;

public class class_1533 extends class_9691 {
    private class_1799 heldItemStack = class_1799.field_8037;
    private int rotation;

    public class_1533(class_1299<? extends class_1533> type, class_1937 world) {
        super(type, world);
    }
    public int method_6934() { return rotation; } // getRotation
    public void method_6939(int rotation) { this.rotation = Math.floorMod(rotation, 8); } // setRotation
    public class_1799 method_6940() { return heldItemStack; } // getHeldItemStack
    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        if (method_5679(source)) return false;
        if (method_31481() || method_37908().field_9236) return true;
        if (!heldItemStack.method_7960()) {
            method_37908().method_8649(new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), heldItemStack));
            heldItemStack = class_1799.field_8037;
        } else {
            // An empty frame is removed without dropping anything here; Minecraft's frame drops
            // itself as an item when broken.
            method_5650(class_1297.class_5529.field_26998);
        }
        return true;
    }
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        if (!heldItemStack.method_7960()) nbt.method_10566("Item", heldItemStack.method_57358(null));
        nbt.method_10569("ItemRotation", rotation);
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        super.method_5749(nbt);
        heldItemStack = nbt.method_10545("Item") ? class_1799.method_57359(null, nbt.method_10562("Item")) : class_1799.field_8037;
        rotation = nbt.method_10550("ItemRotation");
    }
}
