// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/screen/world/CreateWorldScreen); not Minecraft itself.
package net.minecraft;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Create World screen: a tab bar (Game, World) over the world creator's settings, each a cycling button
 * (a label precedes the on/off ones), and a Create button that starts the world.
 */
public class class_525 extends class_437 {
    final class_8100 field_42172; // worldCreator
    private final class_8132 field_49557; // layout
    private class_8089 field_42164; // tabNavigation
    private final class_437 parent;
    private class_8087 shown;

    private class_525(class_310 client, class_437 parent) {
        super(class_2561.method_43471("selectWorld.create"));
        this.parent = parent;
        this.field_42172 = new class_8100();
        this.field_49557 = new class_8132();
    }

    /** Opens the screen over {@code parent}. */
    public static void create(class_310 client, class_437 parent) {
        client.method_1507(new class_525(client, parent));
    }

    @Override
    protected void method_25426() { // init (CreateWorldScreenMixin target)
        shown = null;
        field_42164 = method_37063(new class_8089(ImmutableList.of(new class_8093(this), new WorldTab(this)), this::show));
        field_42164.selectTab(0);
        method_37063(class_4185.method_46430(class_2561.method_43471("selectWorld.create"), b -> method_41847())
                .method_46434(field_22789 / 2 - 155, field_22790 - 28, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 + 5, field_22790 - 28, 150, 20).method_46431());
    }

    // the selected tab's widgets become the screen's
    private void show(class_8087 tab) {
        if (shown != null) shown.method_48612(this::remove);
        shown = tab;
        tab.method_48612(this::method_37063);
    }

    // CreateWorldScreenMixin target "startServer" (the game's takes the special property, registries and lifecycle).
    // The host's world is already running: back to it.
    private void method_41847() { field_22787.method_1507(null); } // startServer

    @Override
    public void method_25419() { field_22787.method_1507(parent); } // close

    @Override
    protected void method_57735(class_332 context) { } // renderDarkening (CreateWorldScreenMixin target)

    private static <T> class_5676<T> cycling(List<T> values, T value, java.util.function.Function<T, class_2561> text, class_2561 option,
            java.util.function.Consumer<T> set) {
        return class_5676.<T>method_32606(text).method_32624(values.toArray((T[]) new Object[0])).method_32619(value)
                .method_32617(0, 0, 210, 20, option, (b, v) -> set.accept(v));
    }

    private static class_5676<Boolean> toggle(boolean value, class_2561 option, java.util.function.Consumer<Boolean> set) {
        return cycling(List.of(true, false), value, v -> class_2561.method_43471(v ? "options.on" : "options.off"), option, set);
    }

    private static class_8130 label(String key) {
        return new class_8130(0, 0, 210, 9, class_2561.method_43471(key)) { };
    }

    private abstract static class GridTab implements class_8087 {
        final class_7845 grid = new class_7845();
        final List<class_339> widgets = new ArrayList<>();
        private final class_2561 title;

        GridTab(String titleKey) {
            this.title = class_2561.method_43471(titleKey);
        }

        <W extends class_339> W add(class_7845.class_7939 adder, W widget) {
            widgets.add(widget);
            return adder.method_47612(widget);
        }

        @Override public void method_48612(java.util.function.Consumer<class_339> consumer) { widgets.forEach(consumer); } // forEachChild
        @Override public class_2561 getTitle() { return title; }
    }

    // CreateWorldGameTabMixin target (inner class in the game).
    static class class_8093 extends GridTab { // net/minecraft/client/gui/screen/world/CreateWorldScreen$GameTab
        /** Name, game mode, difficulty and commands rows are added through the grid's adder. */
        class_8093(class_525 screen) {
            super("createWorld.tab.game.title");
            class_7845.class_7939 adder = new class_7845.class_7939(grid);
            class_8100 c = screen.field_42172;
            add(adder, cycling(List.of(class_1267.values()), c.getDifficulty(), class_1267::method_5463,
                    class_2561.method_43471("options.difficulty"), c::method_48696));
        }
    }

    private static final class WorldTab extends GridTab {
        WorldTab(class_525 screen) {
            super("createWorld.tab.world.title");
            class_7845.class_7939 adder = new class_7845.class_7939(grid);
            class_8100 c = screen.field_42172;
            add(adder, cycling(c.getNormalWorldTypes(), c.getWorldType(), class_8100.class_8101::getName,
                    class_2561.method_43471("selectWorld.mapType"), c::setWorldType));
            add(adder, label("selectWorld.mapFeatures"));
            add(adder, toggle(c.method_48726(), class_2561.method_43471("selectWorld.mapFeatures"), c::setGenerateStructures));
            add(adder, label("selectWorld.bonusItems"));
            add(adder, toggle(c.method_48727(), class_2561.method_43471("selectWorld.bonusItems"), c::setBonusChestEnabled));
        }
    }
}
