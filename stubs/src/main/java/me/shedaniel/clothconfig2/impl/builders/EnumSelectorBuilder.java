// Stand-in for Cloth Config (me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** One of an enum's constants; typed as the constant's name or as the name shown for it. */
@SuppressWarnings("rawtypes")
public final class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;
    private Function<Enum, class_2561> enumNameProvider = e -> class_2561.method_43470(e.name());

    public EnumSelectorBuilder(class_2561 fieldName, Class<T> clazz, T value) {
        super(fieldName, value);
        this.clazz = clazz;
    }

    /** How each constant is shown. */
    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    @Override
    public AbstractConfigListEntry<T> build() {
        Function<Enum, class_2561> names = enumNameProvider;
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, saveConsumer, tooltip, text -> {
            for (T c : clazz.getEnumConstants())
                if (c.name().equalsIgnoreCase(text) || names.apply(c).getString().equalsIgnoreCase(text)) return c;
            throw new IllegalArgumentException("not one of " + clazz.getSimpleName() + ": " + text);
        }, names::apply);
    }
}
