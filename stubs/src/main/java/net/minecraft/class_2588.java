// Stand-in for Minecraft 1.21.1 (net/minecraft/text/TranslatableTextContent); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A translation key with arguments; resolved through every assets/&lt;ns&gt;/lang/en_us.json on the classpath. */
public class class_2588 implements class_7417 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Map<String, String> language;

    private final String key;
    private final String fallback;
    private final Object[] args;

    public class_2588(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String method_11022() { return key; } // getKey
    public String method_48323() { return fallback; } // getFallback
    public Object[] method_11023() { return args; } // getArgs

    @Override
    public String resolve() {
        String pattern = translation(key);
        return format(pattern != null ? pattern : fallback != null ? fallback : key, args);
    }

    /** The en_us translation of {@code key}, or null when no language file has it. */
    public static String translation(String key) {
        return language().get(key);
    }

    /** Fills %s, %d, %n$s and %% in {@code pattern}; Text args are resolved, others printed with String.valueOf. */
    public static String format(String pattern, Object... args) {
        StringBuilder out = new StringBuilder();
        Matcher m = ARG.matcher(pattern);
        int next = 0, last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            // Any letter makes an argument slot in this stub, so %d takes an argument as %s does,
            // and an out-of-range slot stays as written; Minecraft accepts only %s and %%, and
            // shows the whole raw pattern when a slot is unsupported or out of range.
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) out.append(args[index] instanceof class_5348 t ? t.getString() : String.valueOf(args[index]));
            else out.append(m.group());
        }
        return out.append(pattern.substring(last)).toString();
    }

    private static Map<String, String> language() {
        Map<String, String> l = language;
        if (l == null) {
            synchronized (class_2588.class) {
                if (language == null) language = load();
                l = language;
            }
        }
        return l;
    }

    /**
     * Every namespace's en_us.json found on the classpath is merged here, unlike Minecraft's
     * built-in default language, which reads only the minecraft namespace's file.
     */
    private static Map<String, String> load() {
        Set<URL> files = new LinkedHashSet<>();
        ClassLoader cl = class_2588.class.getClassLoader();
        try {
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                File f = new File(entry);
                if (f.isDirectory()) {
                    File[] nss = new File(f, "assets").listFiles(File::isDirectory);
                    if (nss != null) for (File ns : nss) {
                        File lang = new File(ns, "lang/en_us.json");
                        if (lang.isFile()) files.add(lang.toURI().toURL());
                    }
                } else if (f.isFile() && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(f)) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (LANG_FILE.matcher(name).matches()) files.add(new URL("jar:" + f.toURI().toURL() + "!/" + name));
                        }
                    }
                }
            }
            for (Enumeration<URL> roots = cl.getResources("assets"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                File[] nss = new File(root.toURI()).listFiles(File::isDirectory);
                if (nss != null) for (File ns : nss) {
                    File lang = new File(ns, "lang/en_us.json");
                    if (lang.isFile()) files.add(lang.toURI().toURL());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list language files", e);
        }
        Map<String, String> map = new HashMap<>();
        for (URL url : files) {
            try (InputStream in = url.openStream()) {
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) if (e.getValue().isJsonPrimitive()) map.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception e) {
                throw new IllegalStateException("Bad language file " + url, e);
            }
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback) && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
