// Stand-in for Minecraft 1.21.1 (net/minecraft/client/texture/TextureManager); not Minecraft itself.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Textures by id; a texture registered over another closes the old one. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 p0, class_1044 p1) { // registerTexture
        // Unlike Minecraft, this never loads the texture.
        class_1044 old = textures.put(p0, p1);
        if (old != null && old != p1) old.close();
    }
}
