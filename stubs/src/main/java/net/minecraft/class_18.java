// Stand-in for Minecraft 1.21.1 (net/minecraft/world/PersistentState); not Minecraft itself.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries); // writeNbt

    public void method_80() { method_78(true); } // markDirty
    public void method_78(boolean dirty) { this.dirty = dirty; } // setDirty

    /** Writes {data: writeNbt(...), DataVersion} as NBT text to {@code file} when dirty, then clears the flag. */
    public void save(Path file, class_7225.class_7874 registries) {
        if (!dirty) return;
        class_2487 root = new class_2487();
        root.method_10566("data", method_75(new class_2487(), registries));
        root.method_10569("DataVersion", 3955);
        try {
            Files.createDirectories(file.getParent());
            // This writes the compound's text form and throws UncheckedIOException on failure.
            // Minecraft writes compressed binary NBT and only logs an IOException.
            Files.writeString(file, root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }

    public static final class class_8645<T extends class_18> { // net/minecraft/world/PersistentState$Type
        private final Supplier<T> constructor;
        private final BiFunction<class_2487, class_7225.class_7874, T> deserializer;

        public class_8645(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer, class_4284 type) {
            this.constructor = constructor;
            this.deserializer = deserializer;
        }
        public Supplier<T> constructor() { return constructor; }
        public BiFunction<class_2487, class_7225.class_7874, T> deserializer() { return deserializer; }
    }
}
