// Stand-in for Cloth Config (me.shedaniel.clothconfig2.api.ConfigBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

/** Collects a config screen's title, categories and saving step, then builds the screen. */
public final class ConfigBuilder {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("Config");
    private Runnable savingRunnable;

    private ConfigBuilder() {}

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    /** The screen to go back to when this one closes. */
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    /** Runs after every option has been saved. */
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** The category titled {@code key}, made on first use. */
    public ConfigCategory getOrCreateCategory(class_2561 key) {
        for (ConfigCategory c : categories) if (c.getCategoryKey().equals(key)) return c;
        ConfigCategory c = new ConfigCategory(key);
        categories.add(c);
        return c;
    }

    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
