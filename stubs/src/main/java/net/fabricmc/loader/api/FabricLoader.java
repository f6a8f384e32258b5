// Stand-in for Fabric Loader (net.fabricmc.loader.api.FabricLoader); not Fabric Loader itself.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The loader as the mod sees it. The mods are those whose {@code fabric.mod.json} is on the classpath;
 * their entrypoints are made from the class names listed there. The game directory is {@code run}
 * (the host may move it), the config directory {@code run/config}.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");
    private Map<String, Mod> mods;

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Host: sets the game directory (before the mods start). */
    public void setGameDir(Path dir) {
        this.gameDir = dir;
    }

    /** {@code <game dir>/config}, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    public java.util.Collection<ModContainer> getAllMods() {
        return new ArrayList<>(mods().values());
    }

    /**
     * New instances of the classes listed under entrypoint {@code key} ("main", "client", "modmenu") by every
     * mod, each as {@code type}.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Mod mod : mods().values()) {
            JsonObject entrypoints = mod.json.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                try {
                    Class<?> c = Class.forName(name, true, loader());
                    out.add(type.cast(c.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create entrypoint " + name + " of mod " + mod.id, ex);
                }
            }
        }
        return out;
    }

    private synchronized Map<String, Mod> mods() {
        if (mods == null) {
            Map<String, Mod> found = new LinkedHashMap<>();
            try {
                Enumeration<URL> urls = loader().getResources("fabric.mod.json");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    JsonObject json;
                    try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        json = JsonParser.parseReader(r).getAsJsonObject();
                    }
                    String id = json.get("id").getAsString();
                    found.putIfAbsent(id, new Mod(id, root(url.toURI()), json));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            mods = found;
        }
        return mods;
    }

    // the folder or jar that holds fabric.mod.json
    private static Path root(URI json) throws IOException {
        if (!"jar".equals(json.getScheme())) return Path.of(json).getParent();
        String s = json.toString();
        URI jar = URI.create(s.substring(0, s.indexOf("!/")));
        try {
            return FileSystems.newFileSystem(jar, Map.of()).getPath("/");
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(jar).getPath("/");
        }
    }

    private static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : FabricLoader.class.getClassLoader();
    }

    private record Mod(String id, Path root, JsonObject json) implements ModContainer {
        @Override
        public Optional<Path> findPath(String file) {
            Path p = root.resolve(file);
            return Files.exists(p) ? Optional.of(p) : Optional.empty();
        }
    }
}
