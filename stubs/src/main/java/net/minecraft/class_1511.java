// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/EndCrystalEntity); not Minecraft itself.
package net.minecraft;

public class class_1511 extends class_1297 {
    private boolean showBottom = true;

    public class_1511(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6110, world);
        method_5814(x, y, z);
    }
    public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
        super(type, world);
        method_5875(true);
    }
    public void method_6839(boolean showBottom) { this.showBottom = showBottom; } // setShowBottom
    @Override
    public boolean method_5863() { return true; } // canHit
    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        if (method_5679(source)) return false;
        // This stub only removes the crystal. Minecraft's crystal also explodes unless the damage
        // was itself an explosion, and it ignores damage from the dragon.
        if (!method_31481() && !method_37908().field_9236) method_5650(class_1297.class_5529.field_26998);
        return true;
    }
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        nbt.method_10556("ShowBottom", showBottom);
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        if (nbt.method_10545("ShowBottom")) showBottom = nbt.method_10577("ShowBottom");
    }
}
