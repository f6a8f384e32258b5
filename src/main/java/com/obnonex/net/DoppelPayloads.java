package com.obnonex.net;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The doppelganger event's payloads. Two of them, and direction matters:
 *
 * <ul>
 *   <li>{@link DoppelCue} runs server → client: the cue to play, with the friend's id and name.</li>
 *   <li>{@link DoppelResult} runs client → server: how the event resolved, echoing the event id.</li>
 * </ul>
 */
public final class DoppelPayloads {

    private DoppelPayloads() {}

    /** server → client: the doppelganger event to play. */
    public record DoppelCue(int id, UUID friend, String name, int variant, boolean forced)
            implements class_8710 {
        public static final class_8710.class_9154<DoppelCue> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "doppel_cue"));
        /**
         * Fields are written and read in the order listed, so client and server must share this
         * order. Inserting or reordering a field breaks decoding on the other side.
         */
        public static final class_9139<class_9129, DoppelCue> CODEC = class_9139.method_56906(
                class_9135.field_48550, DoppelCue::id,
                class_4844.field_48453, DoppelCue::friend,
                class_9135.field_48554, DoppelCue::name,
                class_9135.field_48550, DoppelCue::variant,
                class_9135.field_48547, DoppelCue::forced,
                DoppelCue::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** client → server: how an event resolved. */
    public record DoppelResult(int id, int outcome, boolean seen, String why) implements class_8710 {
        public static final class_8710.class_9154<DoppelResult> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "doppel_result"));
        /**
         * id echoes the id of the DoppelCue being resolved, so keep its codec the same as the one
         * DoppelCue uses for id.
         */
        public static final class_9139<class_9129, DoppelResult> CODEC = class_9139.method_56905(
                class_9135.field_48550, DoppelResult::id,
                class_9135.field_48550, DoppelResult::outcome,
                class_9135.field_48547, DoppelResult::seen,
                class_9135.field_48554, DoppelResult::why,
                DoppelResult::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Registers both directions. */
    public static void register() {
        // Each payload is registered only in the direction it travels. Sending one the other way
        // finds no codec registered for that direction.
        PayloadTypeRegistry.playS2C().register(DoppelCue.ID, DoppelCue.CODEC);
        PayloadTypeRegistry.playC2S().register(DoppelResult.ID, DoppelResult.CODEC);
    }
}
