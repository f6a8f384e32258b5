package com.obnonex.core.lore;

/**
 * While locked, incoming damage cannot take Kevin's health below {@link #FLOOR}. The lock holds
 * when any player has reached chapter 3 and none has all three.
 */
public final class DragonLock {

    /** Health floor while locked. */
    public static final float FLOOR = 1.0f;
    /** Fraction of max health restored by {@link #healed}. */
    public static final double HEAL_TO = 0.2;

    private DragonLock() {}

    /** The three memory bits occupy bits 3..5. */
    public static final int KAILAN_SHIFT = 3, KAILAN_BITS = 7 << 3;

    /** Number of memory bits set among the three. */
    public static int kailanMemories(int memoryBits) {
        // KAILAN_BITS is 7 << 3 = 56, so only bits 3, 4 and 5 count.
        return Integer.bitCount(memoryBits & KAILAN_BITS);
    }

    /** The bit for memory {@code n} (1-3). */
    public static int bit(int n) {
        // Here + binds before <<, so this is 1 << (2 + n): bit(1) = 8 and bit(3) = 32.
        return 1 << KAILAN_SHIFT + n - 1;
    }

    public static boolean locked(boolean anyChapter3, boolean anyAllThree) {
        return anyChapter3 && !anyAllThree;
    }

    /** Damage let through: unchanged when unlocked, otherwise capped so health stays at FLOOR. */
    public static float clamp(float health, float incoming, boolean locked) {
        if (!locked) return incoming;
        // With health 5 and 8 incoming, 4 passes and 1 is left. When health is already below the
        // floor, nothing passes rather than a negative amount.
        return Math.max(0f, Math.min(incoming, health - FLOOR));
    }

    /** True when locked and health is already at the floor. */
    public static boolean refuse(float health, boolean locked) {
        // The 0.01 margin absorbs float error near the floor.
        return locked && health <= FLOOR + 0.01f;
    }

    public static float healed(float maxHealth) {
        // A max health of 20 gives 4.
        return (float) (maxHealth * HEAL_TO);
    }
}
