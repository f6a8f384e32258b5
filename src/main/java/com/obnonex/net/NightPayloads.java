package com.obnonex.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The night feature's payloads:
 *
 * <ul>
 *   <li>{@link NightmareStart} runs server → clients: the variant to play, where it begins, and a seed.</li>
 *   <li>{@link NightCard} runs server → clients: a card of one of the kinds below.</li>
 *   <li>{@link NightFinal} runs server → clients: the run's closing tally.</li>
 *   <li>{@link NightCommand} runs client → server: an action with an argument.</li>
 * </ul>
 */
public final class NightPayloads {

    private NightPayloads() {}

    /** server → clients: the variant to play, and where it is right now. */
    public record NightmareStart(int variant, float seconds, long seed) implements class_8710 {
        public static final class_8710.class_9154<NightmareStart> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "nightmare_start"));
        public static final class_9139<class_9129, NightmareStart> CODEC = class_9139.method_56436(
                class_9135.field_48550, NightmareStart::variant,
                class_9135.field_48552, NightmareStart::seconds,
                class_9135.field_48551, NightmareStart::seed,
                NightmareStart::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * server → clients: a card. {@code kind} is one of the constants below; {@code night}/{@code goal}/{@code survived}
     * are the numbers shown with it.
     */
    public record NightCard(int kind, int night, int goal, int survived) implements class_8710 {
        /**
         * Kinds travel as plain ints, so these values must stay fixed between client and server.
         * The codec accepts any int, so a kind outside 0–5 arrives unchanged.
         */
        public static final int DUSK = 0;
        public static final int FINAL_DUSK = 1;
        public static final int DAWN_OK = 2;
        public static final int DAWN_DIED = 3;
        public static final int DAWN_NOBODY = 4;
        public static final int NO_SLEEP = 5;

        public static final class_8710.class_9154<NightCard> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "night_card"));
        /**
         * All four fields share one int codec, so the order here decides which number the receiver
         * gets. Swapping two lines silently swaps, say, goal and survived.
         */
        public static final class_9139<class_9129, NightCard> CODEC = class_9139.method_56905(
                class_9135.field_48550, NightCard::kind,
                class_9135.field_48550, NightCard::night,
                class_9135.field_48550, NightCard::goal,
                class_9135.field_48550, NightCard::survived,
                NightCard::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** server → clients: the run's final tally. */
    public record NightFinal(int nights, int goal, int scares, int jumpscares, int caught, int deaths)
            implements class_8710 {
        public static final class_8710.class_9154<NightFinal> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "night_final"));
        /**
         * There is one pair per component, in component order. The factory must take as many pairs
         * as the record has components, so adding a tally means changing both.
         */
        public static final class_9139<class_9129, NightFinal> CODEC = class_9139.method_58025(
                class_9135.field_48550, NightFinal::nights,
                class_9135.field_48550, NightFinal::goal,
                class_9135.field_48550, NightFinal::scares,
                class_9135.field_48550, NightFinal::jumpscares,
                class_9135.field_48550, NightFinal::caught,
                class_9135.field_48550, NightFinal::deaths,
                NightFinal::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** client → server: one action, with {@code arg} as its argument. */
    public record NightCommand(String action, String arg) implements class_8710 {
        public static final class_8710.class_9154<NightCommand> ID = new class_8710.class_9154<>(
                class_2960.method_60655("penumbra", "night_command"));
        /**
         * Both strings use the same codec, so swapping these lines swaps action and arg without
         * any error.
         */
        public static final class_9139<class_9129, NightCommand> CODEC = class_9139.method_56435(
                class_9135.field_48554, NightCommand::action,
                class_9135.field_48554, NightCommand::arg,
                NightCommand::new);

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Registers every direction. */
    public static void register() {
        // This must run on both sides before any of these payloads is sent. The three cards and
        // starts go server → client only; NightCommand goes the other way.
        PayloadTypeRegistry.playS2C().register(NightmareStart.ID, NightmareStart.CODEC);
        PayloadTypeRegistry.playS2C().register(NightCard.ID, NightCard.CODEC);
        PayloadTypeRegistry.playS2C().register(NightFinal.ID, NightFinal.CODEC);
        PayloadTypeRegistry.playC2S().register(NightCommand.ID, NightCommand.CODEC);
    }
}
