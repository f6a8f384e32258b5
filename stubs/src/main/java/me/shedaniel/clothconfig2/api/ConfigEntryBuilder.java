// Stand-in for Cloth Config (me.shedaniel.clothconfig2.api.ConfigEntryBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.api;

import java.util.function.Function;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DropdownMenuBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import net.minecraft.class_2561;

/** Starts the builders of the option kinds. */
public final class ConfigEntryBuilder {
    ConfigEntryBuilder() {}

    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldName, clazz, value);
    }

    public DropdownMenuBuilder<String> startStringDropdownMenu(class_2561 fieldName, String value) {
        return new DropdownMenuBuilder<>(fieldName, value, Function.identity());
    }
}
