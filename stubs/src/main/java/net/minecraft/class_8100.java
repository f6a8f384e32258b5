// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/WorldCreator); not Minecraft itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The settings of the world being created; every change tells the listeners (the screen's widgets). */
public class class_8100 {
    private static final class_5321<class_2378<class_7145>> PRESETS = class_5321.method_29180(class_2960.method_60656("worldgen/world_preset"));
    public static final class_8101 NORMAL = type("normal");
    public static final class_8101 FLAT = type("flat");
    private final List<Consumer<class_8100>> listeners = new ArrayList<>();
    /**
     * No setter is shown here, so the name stays "New World".
     */
    private String worldName = "New World";
    private class_8101 worldType = NORMAL;
    private class_1267 difficulty = class_1267.field_5802;
    private boolean generateStructures = true;
    private boolean bonusChestEnabled;

    private static class_8101 type(String path) {
        return new class_8101(new class_6880.class_6883<>(class_5321.method_29179(PRESETS, class_2960.method_60656(path)), new class_7145()));
    }

    public void method_48712(Consumer<class_8100> listener) { listeners.add(listener); } // addListener

    private void update() {
        for (Consumer<class_8100> l : new ArrayList<>(listeners)) l.accept(this);
    }

    public String method_48715() { return worldName; } // getWorldName
    public boolean method_48729() { // isDebug
        return worldType.comp_1238().method_40225(class_5321.method_29179(PRESETS, class_2960.method_60656("debug_all_block_states")));
    }
    public class_8101 getWorldType() { return worldType; }
    public void setWorldType(class_8101 type) { worldType = type; update(); }
    /**
     * Only normal and flat are offered. The game also lists the other presets of its normal
     * world-preset tag, such as large biomes and amplified.
     */
    public List<class_8101> getNormalWorldTypes() { return List.of(NORMAL, FLAT); }
    public class_1267 getDifficulty() { return difficulty; }
    // WorldCreatorMixin targets.
    public void method_48696(class_1267 difficulty) { this.difficulty = difficulty; update(); } // setDifficulty
    public boolean method_48726() { return generateStructures; } // shouldGenerateStructures
    public void setGenerateStructures(boolean on) { generateStructures = on; update(); }
    public boolean method_48727() { return bonusChestEnabled; } // isBonusChestEnabled
    public void setBonusChestEnabled(boolean on) { bonusChestEnabled = on; update(); }

    public record class_8101(class_6880<class_7145> comp_1238) { // net/minecraft/client/gui/screen/world/WorldCreator$WorldType (preset)
        public class_2561 getName() {
            class_2960 id = ((class_6880.class_6883<class_7145>) comp_1238).method_40237().method_29177();
            return class_2561.method_43471("generator." + id.method_12836() + "." + id.method_12832());
        }
    }
}
