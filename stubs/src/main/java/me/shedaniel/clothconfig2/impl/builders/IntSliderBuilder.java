// Stand-in for Cloth Config (me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** A whole number on a slider from min to max; a typed number is held within that range. */
public final class IntSliderBuilder extends FieldBuilder<Integer, IntSliderBuilder> {
    private final int min, max;
    private Function<Integer, class_2561> textGetter = v -> class_2561.method_43470(String.valueOf(v));

    public IntSliderBuilder(class_2561 fieldName, int value, int min, int max) {
        super(fieldName, value);
        this.min = min;
        this.max = max;
    }

    /** How the slider shows a value. */
    public IntSliderBuilder setTextGetter(Function<Integer, class_2561> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    @Override
    public AbstractConfigListEntry<Integer> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, saveConsumer, tooltip,
                text -> Math.max(min, Math.min(max, Integer.parseInt(text))), textGetter);
    }
}
