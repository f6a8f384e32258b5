// Stand-in for Cloth Config (me.shedaniel.clothconfig2.api.AbstractConfigListEntry); not Cloth Config itself.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * One option on a config screen: its label, the value it holds now (changed by the player, here by the
 * host through {@link #set}), its default, tooltip, and what saving it does.
 */
public class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final Consumer<T> saveConsumer;
    private final List<class_2561> tooltip;
    private final Function<String, T> parser;
    private final Function<T, class_2561> display;
    private T value;

    /** {@code parser} reads a typed value (throwing IllegalArgumentException), {@code display} shows one. */
    public AbstractConfigListEntry(class_2561 fieldName, T value, T defaultValue, Consumer<T> saveConsumer,
                                   List<class_2561> tooltip, Function<String, T> parser, Function<T, class_2561> display) {
        this.fieldName = fieldName;
        this.value = value;
        this.saveConsumer = saveConsumer;
        this.tooltip = List.copyOf(tooltip);
        this.parser = parser;
        this.display = display;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    /** Sets the value from its typed form (as the player would pick it on the screen). */
    public void set(String text) {
        value = parser.apply(text.trim());
    }

    /** The value as the screen shows it. */
    public class_2561 getValueText() {
        return display.apply(value);
    }

    /** Hands the current value to the save consumer. */
    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
