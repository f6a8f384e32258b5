// Stand-in for Minecraft 1.21.1 (net/minecraft/resource/ResourceManager); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

public interface class_3300 extends class_5912 {
    /** Resources of a type read from the classpath: {@code assets/<ns>/<path>} (client) or {@code data/<ns>/<path>} (server). */
    static class_3300 of(class_3264 type) {
        String root = type == class_3264.field_14188 ? "assets/" : "data/";
        return id -> Optional.ofNullable(class_3300.class.getClassLoader().getResource(root + id.method_12836() + "/" + id.method_12832())).map(class_3298::new);
    }
}
