// Stand-in for Minecraft 1.21.1 (net/minecraft/world/PersistentStateManager); not Minecraft itself.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** One instance per state name, read from {@code <dir>/<name>.dat} (NBT text) the first time it is asked for. */
public class class_26 {
    private final Map<String, class_18> loaded = new LinkedHashMap<>();
    private final Path directory;
    private final class_7225.class_7874 registries;

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) { // getOrCreate
        class_18 state = loaded.get(id);
        if (state == null) {
            state = read(type, id);
            if (state == null) state = type.constructor().get();
            loaded.put(id, state);
        }
        return (T) state;
    }

    /** The state as saved, or null when there is no file yet. */
    private <T extends class_18> T read(class_18.class_8645<T> type, String id) {
        Path file = file(id);
        if (directory == null || !Files.isRegularFile(file)) return null;
        try {
            class_2487 root = class_2487.parse(Files.readString(file, StandardCharsets.UTF_8));
            return type.deserializer().apply(root.method_10562("data"), registries);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read data " + file, e);
        }
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }

    /** Saves every dirty state. */
    public void method_125() { // save
        if (directory == null) return;
        for (Map.Entry<String, class_18> e : loaded.entrySet()) e.getValue().save(file(e.getKey()), registries);
    }
}
