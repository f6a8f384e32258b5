// Stand-in for Minecraft 1.21.1 (net/minecraft/world/SaveProperties); not Minecraft itself.
package net.minecraft;

public class class_5219 {
    private final class_5268 mainWorldProperties;
    private final long seed;

    public class_5219(String levelName) {
        // Seeding from the level name's hash is particular to this stub, since the game's seed
        // comes from the world's generator options.
        this(levelName, levelName.hashCode());
    }
    public class_5219(String levelName, long seed) {
        this.mainWorldProperties = new class_5268(levelName);
        this.seed = seed;
    }
    public String method_150() { return mainWorldProperties.method_150(); } // getLevelName
    public class_5268 method_27859() { return mainWorldProperties; } // getMainWorldProperties
    public class_1928 method_146() { return mainWorldProperties.method_146(); } // getGameRules
    public class_1267 method_207() { return mainWorldProperties.method_207(); } // getDifficulty
    public long getSeed() { return seed; }
}
