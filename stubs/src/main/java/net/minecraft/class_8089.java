// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gui/widget/TabNavigationWidget); not Minecraft itself.
package net.minecraft;

public class class_8089 {
    private final com.google.common.collect.ImmutableList<class_8087> tabs; // the mixin accessor reads it as "tabs"

    public class_8089(com.google.common.collect.ImmutableList<class_8087> tabs) {
        this.tabs = tabs;
    }
}
