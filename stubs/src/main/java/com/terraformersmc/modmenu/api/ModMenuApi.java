// Stand-in for Mod Menu (com.terraformersmc.modmenu.api.ModMenuApi); not Mod Menu itself.
package com.terraformersmc.modmenu.api;

/** The "modmenu" entrypoint: what Mod Menu opens for the mod's config button. */
public interface ModMenuApi {
    /** Makes the mod's config screen; the default makes none (null). */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
