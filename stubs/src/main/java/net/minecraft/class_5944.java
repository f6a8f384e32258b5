// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/ShaderProgram); not Minecraft itself.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A core shader program read from {@code shaders/core/<name>.json} (its uniforms with their default values,
 * its samplers; the vertex and fragment files must exist). Nothing is compiled: uniforms and samplers keep what is set.
 */
public class class_5944 implements AutoCloseable {
    private final String name;
    private final class_293 format;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();
    private final Map<String, Object> samplers = new LinkedHashMap<>();
    private boolean bound;

    public class_5944(class_5912 factory, String name, class_293 format) throws java.io.IOException {
        this.name = name;
        this.format = format;
        class_2960 id = class_2960.method_60654(name);
        JsonObject json;
        try (Reader in = open(factory, id, ".json")) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            String file = json.get(stage).getAsString();
            try (Reader ignored = open(factory, class_2960.method_60654(file), stage.equals("vertex") ? ".vsh" : ".fsh")) { }
        }
        if (json.has("samplers"))
            for (JsonElement s : json.getAsJsonArray("samplers")) samplers.put(s.getAsJsonObject().get("name").getAsString(), null);
        if (json.has("uniforms"))
            for (JsonElement u : json.getAsJsonArray("uniforms")) {
                JsonObject o = u.getAsJsonObject();
                JsonArray vs = o.getAsJsonArray("values");
                float[] v = new float[vs.size()];
                for (int i = 0; i < v.length; i++) v[i] = vs.get(i).getAsFloat();
                String n = o.get("name").getAsString();
                uniforms.put(n, new class_284(n, o.get("type").getAsString(), v));
            }
    }

    /** A built-in program of the game with the given uniforms (each starting at zero). */
    class_5944(String name, class_293 format, List<String> uniformNames) {
        this.name = name;
        this.format = format;
        for (String n : uniformNames) uniforms.put(n, new class_284(n, "float", new float[4]));
    }

    private static Reader open(class_5912 factory, class_2960 id, String ext) throws java.io.IOException {
        class_2960 file = class_2960.method_60655(id.method_12836(), "shaders/core/" + id.method_12832() + ext);
        class_3298 res = factory.method_14486(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        return res.method_43039();
    }

    public String name() { return name; }
    public class_293 format() { return format; }
    /** The uniform of that name, or null when the program does not declare it. */
    public class_284 method_34582(String p0) { return uniforms.get(p0); } // getUniform
    public void method_34583(String p0, Object p1) { samplers.put(p0, p1); } // addSampler
    public void method_34586() { bound = true; } // bind
    public void method_34585() { bound = false; } // unbind
    @Override
    public void close() {
        uniforms.values().forEach(class_284::close);
        bound = false;
    }
}
