// Stand-in for Cloth Config (me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** An on/off option, shown as Yes/No; typed as true/false, yes/no or on/off. */
public final class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanToggleBuilder> {
    public BooleanToggleBuilder(class_2561 fieldName, boolean value) {
        super(fieldName, value);
    }

    @Override
    public AbstractConfigListEntry<Boolean> build() {
        return new AbstractConfigListEntry<>(fieldName, value, defaultValue, saveConsumer, tooltip,
                BooleanToggleBuilder::parse, v -> class_2561.method_43470(v ? "Yes" : "No"));
    }

    private static Boolean parse(String text) {
        return switch (text.toLowerCase()) {
            case "true", "yes", "on" -> true;
            case "false", "no", "off" -> false;
            default -> throw new IllegalArgumentException("not on/off: " + text);
        };
    }
}
