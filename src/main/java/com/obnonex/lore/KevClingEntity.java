/*
 * Drives a perch, drop, cling and flee cycle through three synced tracker values: the state, the
 * victim's entity id and the age at which the current state began. setState is the writer;
 * state(), victimId() and inState() read the values back for any side. The public client-side
 * fields carry blending data between drawn poses. The entity doesn't collide, and method_5863
 * reports true only while it is in FLEE.
 */
package com.obnonex.lore;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * Kev as a spirit that perches, drops onto a victim, clings to them and flees.
 */
public final class KevClingEntity extends LoreSpirit {

    public static final int PERCH = 0;
    public static final int DROP = 1;
    public static final int CLING = 2;
    public static final int FLEE = 3;

    /**
     * All three values are ints. VICTIM starts at -1 and SINCE at 0 until setState writes them.
     */
    private static final class_2940<Integer> STATE = class_2945.method_12791(KevClingEntity.class,
            class_2943.field_13327);
    private static final class_2940<Integer> VICTIM = class_2945.method_12791(KevClingEntity.class,
            class_2943.field_13327);
    private static final class_2940<Integer> SINCE = class_2945.method_12791(KevClingEntity.class,
            class_2943.field_13327);

    /** Client-side: last state a frame was drawn for. */
    public int drawnState = -9;

    /** Client-side blend between poses when the state changes. */
    public float blendStart;
    public class_243 blendFrom;
    /** Client-side: the last pose actually drawn. */
    public class_243 lastDrawn;
    public float lastFlip;

    public KevClingEntity(class_1299<? extends KevClingEntity> type, class_1937 world) {
        super(type, world);
        this.method_5875(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 14.0)
                .method_26868(class_5134.field_23719, 0.34)
                .method_26868(class_5134.field_23717, 24.0)
                .method_26868(class_5134.field_47761, 1.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(STATE, PERCH);
        builder.method_56912(VICTIM, -1);
        builder.method_56912(SINCE, 0);
    }

    public int state() {
        return this.field_6011.method_12789(STATE);
    }

    public int victimId() {
        return this.field_6011.method_12789(VICTIM);
    }

    /** Ticks spent in the current state, including the partial tick. */
    public float inState(float tickDelta) {
        // Example: at age 100 with SINCE at 92 and tickDelta 0.25, this gives 8.25. It drops back
        // to about 0 after each state change, because setState stamps SINCE then.
        return this.field_6012 + tickDelta - this.field_6011.method_12789(SINCE);
    }

    void setState(int next, int victim) {
        // SINCE is stamped only on a real change, so setting the same state again doesn't restart
        // the timer.
        if (this.state() != next) {
            this.field_6011.method_12778(STATE, next);
            this.field_6011.method_12778(SINCE, this.field_6012);
        }
        // The victim is written on its own, so it can change within a state without resetting
        // SINCE.
        if (this.victimId() != victim) {
            this.field_6011.method_12778(VICTIM, victim);
        }
    }

    @Override
    public boolean method_5680(class_3222 spectator) {
        return true;
    }

    @Override
    public boolean method_30948() {
        return false;
    }

    @Override
    public boolean method_5863() {
        // True only while the state is FLEE.
        return this.state() == FLEE;
    }
}
