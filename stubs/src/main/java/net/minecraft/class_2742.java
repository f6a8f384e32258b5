// Stand-in for Minecraft 1.21.1 (net/minecraft/block/enums/BedPart); not Minecraft itself.
package net.minecraft;

public enum class_2742 implements class_3542 {
    field_12560("head"), // HEAD
    field_12557("foot"); // FOOT

    private final String name;

    class_2742(String name) {
        this.name = name;
    }

    public String method_15434() { return name; } // asString

    @Override
    public String toString() { return name; }
}
