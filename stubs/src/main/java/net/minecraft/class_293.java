// Stand-in for Minecraft 1.21.1 (net/minecraft/client/render/VertexFormat); not Minecraft itself.
package net.minecraft;

public class class_293 {
    private final String name;

    class_293(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public enum class_5596 { // net/minecraft/client/render/VertexFormat$DrawMode
        field_27382; // QUADS (src draws full-screen quads with it)
    }
}
