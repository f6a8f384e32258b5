// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/decoration/painting/PaintingVariant); not Minecraft itself.
package net.minecraft;

/** A painting's size in blocks and its texture id (data/<ns>/painting_variant/<name>.json). */
public final class class_1535 {
    private final int width;
    private final int height;
    private final class_2960 assetId;

    public class_1535(int width, int height, class_2960 assetId) {
        this.width = width;
        this.height = height;
        this.assetId = assetId;
    }
    public int comp_2670() { return width; } // width
    public int comp_2671() { return height; } // height
    public class_2960 comp_2672() { return assetId; } // assetId

    /** Reads a painting_variant json ({asset_id, width, height}). */
    public static class_1535 fromJson(com.google.gson.JsonObject json) {
        return new class_1535(json.get("width").getAsInt(), json.get("height").getAsInt(), class_2960.method_60654(json.get("asset_id").getAsString()));
    }

    /** Registers {@code data/<namespace>/painting_variant/<name>.json} from the classpath into the game's painting variant registry. */
    public static void registerFromData(String namespace, String name) {
        String path = "data/" + namespace + "/painting_variant/" + name + ".json";
        try (java.io.InputStream in = class_1535.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("no " + path);
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            class_5455.INSTANCE.<class_1535>method_30530(class_7924.field_41209).register(class_2960.method_60655(namespace, name), fromJson(json));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
