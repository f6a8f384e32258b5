// Stand-in for Fabric API (net.fabricmc.fabric.api.loot.v3.LootTableEvents); not Fabric API itself.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

/** Loot tables as they load. */
public final class LootTableEvents {
    private LootTableEvents() {}

    /** Each loot table, while it is still a builder: listeners may add pools to it. */
    public static final Event<Modify> MODIFY = EventFactory.createArrayBacked(Modify.class, listeners -> (key, tableBuilder, source, registries) -> {
        for (Modify l : listeners) l.modifyLootTable(key, tableBuilder, source, registries);
    });

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(class_5321<class_52> key, class_52.class_53 tableBuilder, LootTableSource source,
                             class_7225.class_7874 registries);
    }
}
