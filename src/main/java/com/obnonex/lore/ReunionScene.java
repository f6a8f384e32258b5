/*
 * Runs one reunion between two mobs as a tick-driven state machine. APPROACH steers them together
 * until they are within 1.4, forcing the walker beside the other after APPROACH_MAX ticks. HUG
 * then holds both still for HUG_TICKS while particles and sounds play at their midpoint. The
 * constructor holds both beings, and finish and abort release them and restore the block placed at
 * the midpoint. Callers tick until it returns false, or call abort to stop without rewards or
 * onDone.
 */
package com.obnonex.lore;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_6089;

/**
 * A reunion drama: two beings walk toward each other, drift into a hug, and what gathered
 * between them is dropped as items. Each scene is one object, advanced tick by tick.
 */
final class ReunionScene {
    enum Phase { APPROACH, HUG, DONE }

    /** How long they walk toward each other before the walker is placed beside the other. */
    static final int APPROACH_MAX = 500;
    /** How long the hug lasts. */
    static final int HUG_TICKS = 70;

    final UUID owner;
    final class_3218 world;
    final class_1308 walker;
    final class_1308 other;
    /**
     * When false, the other being is stopped every tick and cannot rise, so only the walker closes
     * the gap.
     */
    final boolean bothWalk;
    /**
     * Called once by finish with the end position; each returned stack is spawned there as an
     * item.
     */
    final Function<class_243, List<class_1799>> rewards;
    final Runnable onDone;
    Phase phase = Phase.APPROACH;
    /**
     * Counts ticks within the current phase; startHug resets it so hug timing starts from zero.
     */
    int ticks;

    /**
     * Position of the block placed above the midpoint, or null if that spot was not empty;
     * lightWas keeps the state it replaced.
     */
    private class_2338 light;
    private class_2680 lightWas;
    /**
     * Set only when the hug starts, so it is null throughout APPROACH.
     */
    private class_243 mid;

    ReunionScene(UUID owner, class_3218 world, class_1308 walker, class_1308 other, boolean bothWalk,
                 Function<class_243, List<class_1799>> rewards, Runnable onDone) {
        this.owner = owner;
        this.world = world;
        this.walker = walker;
        this.other = other;
        this.bothWalk = bothWalk;
        this.rewards = rewards;
        this.onDone = onDone;
        hold(walker, true);
        hold(other, true);
    }

    /** Marks the entity as in the reunion and keeps it invulnerable while it lasts. */
    private static void hold(class_1308 e, boolean on) {
        if (e instanceof ReunionGlow g) g.setInReunion(on);
        e.method_5684(on);
    }

    private static void glow(class_1308 e, boolean on) {
        if (e instanceof ReunionGlow g) g.setReunionGlow(on);
    }

    /** Advances one tick; returns false when the drama is over. */
    boolean tick() {
        // Further calls after finish or abort do nothing and keep returning false.
        if (phase == Phase.DONE) return false;
        ticks++;
        boolean aGone = walker.method_31481();
        boolean bGone = other.method_31481();
        // mid is still null if both vanish during approach, so the walker's position is used
        // instead.
        if (aGone && bGone) return finish(mid != null ? mid : walker.method_19538());
        if (phase == Phase.APPROACH) {
            // If only one vanished, the scene ends at the remaining being's position.
            if (aGone || bGone) return finish((aGone ? other : walker).method_19538());
            double dist = walker.method_5739(other);
            walker.method_5988().method_6226(other, 30f, 30f);
            other.method_5988().method_6226(walker, 30f, 30f);
            // Paths are reissued on ticks 1, 11, 21 and so on, not every tick.
            if (ticks % 10 == 1) {
                walker.method_5942().method_6335(other, 1.0);
                if (bothWalk) other.method_5942().method_6335(walker, 0.9);
                else other.method_5942().method_6340();
            }
            // Horizontal velocity is zeroed and vertical clamped to at most 0, so a waiting being
            // can fall but not drift or jump.
            if (!bothWalk) other.method_18800(0, Math.min(0, other.method_18798().field_1351), 0);
            // Fallback: with the walker at (10,0,0) and the other at the origin, the walker is
            // placed at (0.9,0,0) at the other's height. Setting dist to 0.9 starts the hug on
            // this same tick.
            if (ticks >= APPROACH_MAX && dist > 1.6) {
                class_243 to = other.method_19538().method_1019(walker.method_19538()
                        .method_1020(other.method_19538()).method_1029().method_1021(0.9));
                walker.method_5808(to.field_1352, other.method_23318(), to.field_1350, walker.method_36454(), 0f);
                dist = 0.9;
            }
            if (dist <= 1.4) startHug();
            return true;
        }
        // HUG: both held still while the light gathers between them.
        walker.method_5942().method_6340();
        other.method_5942().method_6340();
        walker.method_18800(0, Math.min(0, walker.method_18798().field_1351), 0);
        other.method_18800(0, Math.min(0, other.method_18798().field_1351), 0);
        if (ticks % 2 == 0) { // more particles the longer the hug holds
            // The count grows with the hug: tick 2 gives 2, tick 20 gives 3, tick 60 gives 5.
            int n = 2 + ticks / 20;
            world.method_14199(class_2398.field_11207, mid.field_1352, mid.field_1351 + 1, mid.field_1350, n,
                    0.45, 0.8, 0.45, 0.01);
            world.method_14199(class_2398.field_28479, mid.field_1352, mid.field_1351 + 1, mid.field_1350, 1,
                    0.5, 0.7, 0.5, 0.02);
        }
        // Plays once, halfway through the 70-tick hug.
        if (ticks == 35) LoreServer.sound(world, owner, class_3417.field_26980, mid, 1.2f, 0.7f);
        if (ticks >= HUG_TICKS) return finish(mid);
        return true;
    }

    private void startHug() {
        phase = Phase.HUG;
        ticks = 0;
        // Average of the two positions, the anchor for every later particle and sound.
        mid = walker.method_19538().method_1019(other.method_19538()).method_1021(0.5);
        glow(walker, true);
        glow(other, true);
        class_2338 at = class_2338.method_49637(mid.field_1352, mid.field_1351 + 1, mid.field_1350);
        // The block is placed only into an empty spot, and the replaced state is saved for
        // restoring.
        if (world.method_8320(at).method_26215()) {
            light = at;
            lightWas = world.method_8320(at);
            world.method_8501(at, class_2246.field_31037.method_9564()
                    .method_11657(class_6089.field_31187, 14));
        }
        LoreServer.sound(world, owner, class_3417.field_43154, mid, 1.4f, 0.8f);
        LoreServer.sound(world, owner, class_3417.field_14703, mid, 0.9f, 0.6f);
        LoreServer.sound(world, owner, LoreServer.OWN_WHISPER, mid, 0.35f, 1.35f);
        // The moment itself is reported as an event.
        LoreServer.reunionEvent(world, owner, mid);
    }

    /** The burst, the rewards dropped, and both beings removed. Returns false. */
    private boolean finish(class_243 at) {
        phase = Phase.DONE;
        world.method_14199(class_2398.field_11207, at.field_1352, at.field_1351 + 1, at.field_1350, 70,
                0.3, 0.6, 0.3, 0.18);
        world.method_14199(class_2398.field_17909, at.field_1352, at.field_1351 + 1, at.field_1350, 1, 0, 0, 0, 0);
        LoreServer.sound(world, owner, class_3417.field_26942, at, 1.0f, 0.6f);
        LoreServer.sound(world, owner, LoreServer.OWN_HUM, at, 0.4f, 1.6f);
        // Restored only while the placed block is still there, so a block changed meanwhile is
        // left alone.
        if (light != null && world.method_8320(light).method_27852(class_2246.field_31037))
            world.method_8501(light, lightWas);
        hold(walker, false);
        hold(other, false);
        walker.method_31472();
        other.method_31472();
        for (class_1799 stack : rewards.apply(at)) {
            class_1542 item = new class_1542(world, at.field_1352, at.field_1351 + 0.6, at.field_1350, stack,
                    0.0, 0.18, 0.0);
            item.method_6988();
            item.method_35190();
            item.method_5684(true);
            world.method_8649(item);
        }
        // Runs after the rewards spawn; abort never reaches it.
        onDone.run();
        return false;
    }

    /** Cut short: restore the light and release both, without rewards. */
    void abort() {
        if (light != null && world.method_8320(light).method_27852(class_2246.field_31037))
            world.method_8501(light, lightWas);
        hold(walker, false);
        hold(other, false);
        glow(walker, false);
        glow(other, false);
        // Marking DONE makes later tick calls return false at once.
        phase = Phase.DONE;
    }

    class_3222 ownerPlayer() {
        // Resolves the owner UUID through the server's player list.
        return world.method_8503().method_3760().method_14602(owner);
    }
}
