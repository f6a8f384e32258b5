/*
 * Checks the mixin config against the mixin sources. Each class named in penumbra.mixins.json
 * appears once, and the listed set must equal the set of .java files under the mixin folder. Every
 * target string a source names must be a key in that class's refmap entry, unless it is an
 * intermediary name or a constructor. The config and the refmap it names are both read from the
 * test classpath.
 */
package com.obnonex.mixin;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every mixin source is in penumbra.mixins.json, and every yarn target string it uses is in the refmap. */
class MixinJsonTest {
    private static final Pattern TARGETS = Pattern.compile(
            "(?:\\b(?:method|target|targets)\\s*=\\s*|@(?:Accessor|Invoker)\\(\\s*)\"([^\"]+)\"|@Shadow\\b[^;(]*?(\\w+)\\s*[;(]");
    /** Intermediary names and constructors need no refmap entry. */
    private static final Pattern PLAIN = Pattern.compile("(?:net\\.minecraft\\.)?(?:(?:class|method|field|comp)_\\d+[.$]?)+|<init>|<clinit>");

    private static JsonObject json(String name) throws Exception {
        try (var in = MixinJsonTest.class.getResourceAsStream("/" + name)) {
            assertNotNull(in, name);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    void listedAndMapped() throws Exception {
        // Works from the project root or from one folder down. The first path that exists is used,
        // and if neither exists it throws.
        Path dir = Stream.of("../src/main/java/com/obnonex/mixin", "src/main/java/com/obnonex/mixin")
                .map(Path::of).filter(Files::isDirectory).findFirst().orElseThrow();
        JsonObject cfg = json("penumbra.mixins.json");
        JsonObject refmap = json(cfg.get("refmap").getAsString()).getAsJsonObject("mappings");
        Set<String> listed = new TreeSet<>();
        for (String side : List.of("mixins", "client", "server"))
            if (cfg.has(side)) cfg.getAsJsonArray(side).forEach(e -> assertTrue(listed.add(e.getAsString()), "twice: " + e));

        Set<String> sources = new TreeSet<>();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                // client/FooMixin.java gives rel "client/FooMixin", the refmap key
                // "com/obnonex/mixin/client/FooMixin" and the listed name "client.FooMixin".
                // Backslashes become slashes first, so Windows paths give the same names.
                String rel = dir.relativize(f).toString().replace('\\', '/').replaceAll("\\.java$", "");
                sources.add(rel.replace('/', '.'));
                // Null when the class has no refmap entry. Then any target that isn't plain fails
                // the assertion below.
                JsonObject map = refmap.getAsJsonObject("com/obnonex/mixin/" + rel);
                Matcher m = TARGETS.matcher(Files.readString(f));
                while (m.find()) {
                    String s = m.group(1) != null ? m.group(1) : m.group(2);
                    // Names such as "method_123" or "net.minecraft.class_45$class_6" are skipped.
                    if (PLAIN.matcher(s).matches()) continue;
                    assertTrue(map != null && map.has(s), rel + ": no refmap entry for \"" + s + "\"");
                }
            }
        }
        // Equal sets mean no source file is unlisted and no listed name lacks a source.
        assertEquals(sources, listed);
    }
}
