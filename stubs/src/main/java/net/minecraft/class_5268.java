// Stand-in for Minecraft 1.21.1 (net/minecraft/world/level/ServerWorldProperties); not Minecraft itself.
package net.minecraft;

/** A world's saved state shared by its dimensions: name, spawn, time, weather, difficulty and game rules. */
public class class_5268 {
    private final String levelName;
    private final class_1928 gameRules = new class_1928();
    class_2338 spawnPos = new class_2338(0, 64, 0);
    float spawnAngle;
    long time;
    long timeOfDay;
    boolean raining;
    boolean thundering;
    int clearWeatherTime;
    int rainTime;
    int thunderTime;
    class_1267 difficulty = class_1267.field_5802;

    public class_5268(String levelName) {
        this.levelName = levelName;
    }
    public String method_150() { return levelName; } // getLevelName
    public class_1928 method_146() { return gameRules; } // getGameRules
    public class_1267 method_207() { return difficulty; } // getDifficulty
}
