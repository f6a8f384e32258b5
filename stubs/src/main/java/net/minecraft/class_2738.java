// Stand-in for Minecraft 1.21.1 (net/minecraft/block/enums/BlockFace); not Minecraft itself.
package net.minecraft;

public enum class_2738 implements class_3542 {
    field_12475("floor"), // FLOOR
    field_12471("wall"), // WALL
    field_12473("ceiling"); // CEILING

    private final String name;

    class_2738(String name) {
        this.name = name;
    }

    public String method_15434() { return name; } // asString

    @Override
    public String toString() { return name; }
}
