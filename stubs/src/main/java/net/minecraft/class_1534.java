// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/painting/PaintingEntity); not Minecraft itself.
package net.minecraft;

public class class_1534 extends class_9691 {
    private class_6880<class_1535> variant;

    public class_1534(class_1937 world, class_2338 pos, class_2350 facing, class_6880<class_1535> variant) {
        this(class_1299.field_6120, world);
        this.variant = variant;
        attach(pos, facing);
    }
    public class_1534(class_1299<? extends class_1534> type, class_1937 world) {
        super(type, world);
    }
    public void method_43402(class_6880<class_1535> variant) { // setVariant
        this.variant = variant;
        attach(field_51589, field_7099);
    }
    public class_6880<class_1535> method_43404() { return variant; } // getVariant
    @Override
    protected int widthBlocks() { return variant == null ? 1 : variant.comp_349().comp_2670(); }
    @Override
    protected int heightBlocks() { return variant == null ? 1 : variant.comp_349().comp_2671(); }
    @Override
    public boolean method_5643(class_1282 source, float amount) { // damage
        if (method_5679(source)) return false;
        // Minecraft also runs its break handling here, which plays a sound and can drop the
        // painting item; this stub only removes the entity.
        if (!method_31481() && !method_37908().field_9236) method_5650(class_1297.class_5529.field_26998);
        return true;
    }
    @Override
    protected void method_5652(class_2487 nbt) { // writeCustomDataToNbt
        super.method_5652(nbt);
        if (variant != null) nbt.method_10582("variant", variant.method_55840());
    }
    @Override
    protected void method_5749(class_2487 nbt) { // readCustomDataFromNbt
        if (nbt.method_10545("variant")) {
            variant = class_5455.INSTANCE.<class_1535>method_30530(class_7924.field_41209)
                    .method_55841(class_2960.method_60654(nbt.method_10558("variant"))).orElse(variant);
        }
        super.method_5749(nbt);
    }
}
