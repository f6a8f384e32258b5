// Stand-in for Minecraft 1.21.1 (net/minecraft/client/gl/GlUniform); not Minecraft itself.
package net.minecraft;

/** A named uniform of a program, starting at the values its definition gives. */
public class class_284 extends class_278 implements AutoCloseable {
    private final String name;
    private final String type;

    public class_284(String name, String type, float[] initial) {
        this.name = name;
        this.type = type;
        this.values = initial.clone();
    }

    public String name() { return name; }
    public String type() { return type; }
    @Override
    public void close() { }
}
