// Stand-in for Cloth Config (me.shedaniel.clothconfig2.impl.builders.DropdownMenuBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** A value picked from a drop-down list; a typed value must be one of the selections (when there are any). */
public final class DropdownMenuBuilder<T> extends FieldBuilder<T, DropdownMenuBuilder<T>> {
    private final Function<String, T> fromString;
    private List<T> selections = List.of();

    public DropdownMenuBuilder(class_2561 fieldName, T value, Function<String, T> fromString) {
        super(fieldName, value);
        this.fromString = fromString;
    }

    public DropdownMenuBuilder<T> setSelections(Iterable<T> selections) {
        List<T> l = new ArrayList<>();
        selections.forEach(l::add);
        this.selections = l;
        return this;
    }

    @Override
    public AbstractConfigListEntry<T> build() {
        List<T> choices = selections;
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, saveConsumer, tooltip, text -> {
            T v = fromString.apply(text);
            if (!choices.isEmpty() && !choices.contains(v))
                throw new IllegalArgumentException("not one of " + choices + ": " + text);
            return v;
        }, v -> class_2561.method_43470(String.valueOf(v)));
    }
}
