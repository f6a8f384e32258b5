// Stand-in for Mod Menu (com.terraformersmc.modmenu.api.ConfigScreenFactory); not Mod Menu itself.
package com.terraformersmc.modmenu.api;

import net.minecraft.class_437;

/** Makes a config screen that goes back to {@code parent} when closed. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends class_437> {
    S create(class_437 parent);
}
