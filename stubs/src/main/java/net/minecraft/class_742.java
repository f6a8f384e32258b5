// Stand-in for Minecraft 1.21.1 (net/minecraft/client/network/AbstractClientPlayerEntity); not Minecraft itself.
package net.minecraft;

import java.util.Optional;

/**
 * A player in a client world. When it is the client's copy of a server player, each tick copies what the client
 * learns of that player (place, facing, motion, pose, health, effects); game mode and sleep are read from it.
 */
public abstract class class_742 extends class_1657 {
    public final class_638 field_17892; // clientWorld
    private class_640 playerListEntry;
    private class_1657 source;

    public class_742(class_638 world, com.mojang.authlib.GameProfile profile) {
        super(world, null, 0.0F, profile);
        this.field_17892 = world;
    }

    protected class_640 method_3123() { // getPlayerListEntry
        if (playerListEntry == null) {
            class_634 handler = class_310.method_1551().method_1562();
            if (handler != null) playerListEntry = handler.method_2871(method_5667());
        }
        return playerListEntry;
    }

    /** Whether this is the copy of a server player (rather than an entity of the client's own). */
    public boolean isCopy() { return source != null; }

    /** The server player this copies, or null. */
    public class_1657 getSource() { return source; }

    /** Host: copies {@code from} as the client sees it this tick (the last copy becomes the previous position). */
    public void mirror(class_1657 from) {
        source = from;
        method_22862();
        field_6259 = field_6241;
        field_6220 = field_6283;
        field_6039 = field_5973;
        method_23327(from.method_23317(), from.method_23318(), from.method_23321());
        method_36456(from.method_36454());
        method_36457(from.method_36455());
        method_5847(from.method_5791());
        method_5636(from.field_6283);
        method_18799(from.method_18798());
        method_24830(from.method_24828());
        method_5660(from.method_5715());
        method_5728(from.method_5624());
        method_5648(from.method_5767());
        method_20803(from.method_20802());
        field_6012 = from.field_6012;
        field_6017 = from.field_6017;
        field_5973 = from.field_5973;
        field_5994 = from.field_5994;
        field_6235 = from.field_6235;
        field_6213 = from.field_6213;
        method_6033(from.method_6032());
        method_6012();
        for (class_1293 e : from.method_6026()) method_6092(new class_1293(e));
    }

    @Override public boolean method_7337() { return source != null ? source.method_7337() : super.method_7337(); } // isCreative
    @Override public boolean method_7325() { return source != null ? source.method_7325() : super.method_7325(); } // isSpectator
    @Override public boolean method_6113() { return source != null ? source.method_6113() : super.method_6113(); } // isSleeping
    @Override public Optional<class_2338> method_18398() { return source != null ? source.method_18398() : super.method_18398(); } // getSleepingPosition
}
