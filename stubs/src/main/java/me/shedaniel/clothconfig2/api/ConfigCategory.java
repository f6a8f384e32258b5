// Stand-in for Cloth Config (me.shedaniel.clothconfig2.api.ConfigCategory); not Cloth Config itself.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

/** A titled tab of options, in the order they were added. */
public final class ConfigCategory {
    private final class_2561 key;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    ConfigCategory(class_2561 key) {
        this.key = key;
    }

    public class_2561 getCategoryKey() {
        return key;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public List<AbstractConfigListEntry<?>> getEntries() {
        return List.copyOf(entries);
    }
}
