// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/TabNavigationWidget); not Minecraft itself.
package net.minecraft;

import java.util.function.Consumer;

/** The tab bar of a screen: selecting a tab hands it to the screen, which shows that tab's widgets. */
public class class_8089 implements class_364, class_4068 {
    private final com.google.common.collect.ImmutableList<class_8087> tabs; // the mixin accessor reads it as "tabs" (refmap: field_42147, intermediary recalled, not in mc-names.tsv)
    private final Consumer<class_8087> onSelect;

    public class_8089(com.google.common.collect.ImmutableList<class_8087> tabs, Consumer<class_8087> onSelect) {
        this.tabs = tabs;
        this.onSelect = onSelect;
    }

    public com.google.common.collect.ImmutableList<class_8087> getTabs() { return tabs; }

    public void selectTab(int index) {
        onSelect.accept(tabs.get(index));
    }

    /**
     * Draws nothing, unlike Minecraft, which draws the tab buttons.
     */
    @Override
    public void method_25394(class_332 p0, int p1, int p2, float p3) { } // render
}
