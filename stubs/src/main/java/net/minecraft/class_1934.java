// Stand-in for Minecraft 1.21.1 (net/minecraft/world/GameMode); not Minecraft itself.
package net.minecraft;

public enum class_1934 implements class_3542 {
    field_9215("survival"), // SURVIVAL
    field_9220("creative"), // CREATIVE
    field_9216("adventure"), // ADVENTURE
    field_9219("spectator"); // SPECTATOR

    private final String name;

    class_1934(String name) {
        this.name = name;
    }
    public String method_8381() { return name; } // getName
    public String method_15434() { return name; } // asString
}
