// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/LecternBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_3722 extends class_2586 {
    private class_1799 book = class_1799.field_8037;
    private int page;

    public class_3722(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
    public void method_17513(class_1799 p0) { book = p0 == null ? class_1799.field_8037 : p0; page = 0; method_5431(); } // setBook

    @Override
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
        book = nbt.method_10545("Book") ? class_1799.method_57359(registries, nbt.method_10562("Book")) : class_1799.field_8037;
        // Page is read unclamped here; Minecraft clamps it to the book's page count.
        page = nbt.method_10550("Page");
    }

    @Override
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
        if (!book.method_7960()) {
            nbt.method_10566("Book", book.method_57358(registries));
            nbt.method_10569("Page", page);
        }
    }
}
