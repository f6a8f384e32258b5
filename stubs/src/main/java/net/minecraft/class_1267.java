// Stand-in for Minecraft 1.21.1 (net/minecraft/world/Difficulty); not Minecraft itself.
package net.minecraft;

public enum class_1267 implements class_3542 {
    field_5801(0, "peaceful"), // PEACEFUL
    field_5805(1, "easy"), // EASY
    field_5802(2, "normal"), // NORMAL
    field_5807(3, "hard"); // HARD

    private final int id;
    private final String name;

    class_1267(int id, String name) {
        this.id = id;
        this.name = name;
    }
    public class_2561 method_48556() { return class_2561.method_43471("options.difficulty." + name + ".info"); } // getInfo
    public class_2561 method_5463() { return class_2561.method_43471("options.difficulty." + name); } // getTranslatableName
    public int method_5461() { return id; } // getId
    public String method_15434() { return name; } // asString
}
