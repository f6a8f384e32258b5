// Stand-in for Minecraft 1.21.1 (net/minecraft/block/entity/JukeboxBlockEntity); not Minecraft itself.
package net.minecraft;

public class class_2619 extends class_2586 implements class_8181 {
    private class_1799 record = class_1799.field_8037;
    private final class_9794 manager = new class_9794();

    public class_2619(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
    public class_9794 method_60784() { return manager; } // getManager
    @Override
    public class_1799 method_54079() { return record; } // getStack

    @Override
    protected void readNbt(class_2487 nbt, class_7225.class_7874 registries) {
        // Reads only the record; Minecraft also restores the song's elapsed ticks into the
        // manager.
        record = nbt.method_10545("RecordItem") ? class_1799.method_57359(registries, nbt.method_10562("RecordItem")) : class_1799.field_8037;
    }

    @Override
    protected void writeNbt(class_2487 nbt, class_7225.class_7874 registries) {
        if (!record.method_7960()) nbt.method_10566("RecordItem", record.method_57358(registries));
    }
}
