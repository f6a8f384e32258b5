// Stand-in for Minecraft 1.21.1 (net/minecraft/entity/ai/pathing/PathNodeType); not Minecraft itself.
package net.minecraft;

public enum class_7 {
    field_22(-1.0F), // BLOCKED
    field_7(0.0F), // OPEN
    field_12(0.0F), // WALKABLE
    field_5(8.0F); // DANGER_OTHER (inferred: the penalised node CrawlerNavigation turns lit open ground into)

    private final float defaultPenalty;

    class_7(float defaultPenalty) {
        this.defaultPenalty = defaultPenalty;
    }

    public float method_11() { // getDefaultPenalty
        return defaultPenalty;
    }
}
