// Stand-in for Fabric API (net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents); not Fabric API itself.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;

/** Entities going to bed. */
public final class EntitySleepEvents {
    private EntitySleepEvents() {}

    /**
     * Whether a player may sleep at {@code sleepingPos}: the first listener returning a failure reason
     * refuses the bed with it; null from all lets the normal checks run.
     */
    public static final Event<AllowSleeping> ALLOW_SLEEPING = EventFactory.createArrayBacked(AllowSleeping.class, listeners -> (player, sleepingPos) -> {
        for (AllowSleeping l : listeners) {
            class_1657.class_1658 reason = l.allowSleep(player, sleepingPos);
            if (reason != null) return reason;
        }
        return null;
    });

    /** An entity lay down in a bed. */
    public static final Event<StartSleeping> START_SLEEPING = EventFactory.createArrayBacked(StartSleeping.class, listeners -> (entity, sleepingPos) -> {
        for (StartSleeping l : listeners) l.onStartSleeping(entity, sleepingPos);
    });

    @FunctionalInterface
    public interface AllowSleeping {
        class_1657.class_1658 allowSleep(class_1657 player, class_2338 sleepingPos);
    }

    @FunctionalInterface
    public interface StartSleeping {
        void onStartSleeping(class_1309 entity, class_2338 sleepingPos);
    }
}
