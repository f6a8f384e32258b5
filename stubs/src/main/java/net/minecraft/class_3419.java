// Stand-in for Minecraft 1.21.1 (net/minecraft/sound/SoundCategory); not Minecraft itself.
package net.minecraft;

/**
 * Minecraft also has MUSIC, WEATHER and NEUTRAL, so ordinals here differ from Minecraft's.
 */
public enum class_3419 {
    field_15250("master"), // MASTER
    field_15247("record"), // RECORDS
    field_15245("block"), // BLOCKS
    field_15251("hostile"), // HOSTILE
    field_15248("player"), // PLAYERS
    field_15256("ambient"), // AMBIENT
    field_15246("voice"); // VOICE

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String method_14840() { return name; } // getName
}
