// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/SpawnGroup); not Minecraft itself.
package net.minecraft;

public enum class_1311 implements class_3542 {
    field_6302("monster"), // MONSTER
    field_6294("creature"), // CREATURE
    field_17715("misc"); // MISC

    private final String name;

    class_1311(String name) {
        this.name = name;
    }

    public String method_15434() { return name; } // asString
}
