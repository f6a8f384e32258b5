// Stand-in for Cloth Config (me.shedaniel.clothconfig2.gui.ClothConfigScreen); not Cloth Config itself.
package me.shedaniel.clothconfig2.gui;

import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The screen a ConfigBuilder builds: its categories' options hold their values; "Save & Quit" saves every
 * option (its save consumer, in order) then runs the saving step and goes back to the parent screen,
 * "Cancel" goes back without saving. The host changes options through {@link #set}.
 */
public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.savingRunnable = savingRunnable;
    }

    @Override
    protected void method_25426() {
        int y = field_22790 - 26;
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 - 154, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Quit"), b -> {
            save();
            method_25419();
        }).method_46434(field_22789 / 2 + 4, y, 150, 20).method_46431());
    }

    /** Back to the parent screen. */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    /** The option whose label reads {@code label}, or whose label's translation key is {@code label} (any case). */
    public AbstractConfigListEntry<?> getEntry(String label) {
        for (ConfigCategory c : categories)
            for (AbstractConfigListEntry<?> e : c.getEntries()) {
                class_2561 name = e.getFieldName();
                if (name.getString().equalsIgnoreCase(label)
                        || name.method_10851() instanceof class_2588 t && t.method_11022().equalsIgnoreCase(label))
                    return e;
            }
        throw new IllegalArgumentException("no option " + label + " on " + field_22785.getString());
    }

    /** Host: sets the option {@code label} to the typed {@code value}, as the player would on the screen. */
    public void set(String label, String value) {
        getEntry(label).set(value);
    }

    /** Saves every option, then runs the saving step. */
    public void save() {
        for (ConfigCategory c : categories)
            for (AbstractConfigListEntry<?> e : c.getEntries()) e.save();
        if (savingRunnable != null) savingRunnable.run();
    }
}
