// Stand-in for Cloth Config (me.shedaniel.clothconfig2.impl.builders.FieldBuilder); not Cloth Config itself.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;

/** What every option builder sets: default value, tooltip lines and save consumer. */
public abstract class FieldBuilder<T, SELF extends FieldBuilder<T, SELF>> {
    protected final class_2561 fieldName;
    protected final T value;
    protected T defaultValue;
    protected Consumer<T> saveConsumer;
    protected List<class_2561> tooltip = List.of();

    protected FieldBuilder(class_2561 fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    /**
     * The built entry in this stub drops the default, so nothing resets to it, unlike Cloth
     * Config's reset button.
     */
    public SELF setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return self();
    }

    public SELF setTooltip(class_2561... tooltip) {
        this.tooltip = List.of(tooltip);
        return self();
    }

    public SELF setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return self();
    }

    public abstract AbstractConfigListEntry<T> build();

    @SuppressWarnings("unchecked")
    private SELF self() {
        return (SELF) this;
    }
}
