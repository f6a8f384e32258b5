/*
 * Registers three block types into the block registry under the "penumbra" namespace and keeps
 * them in static fields for other code to read and set states on. Carved and Tally face one
 * horizontal direction and hold a stroke count (Tally also a half-mark flag); Puller holds a
 * single state number and has a thin post shape. Each type lists its properties in method_9515,
 * sets a default state in its constructor and returns its own codec from method_53969. register()
 * must run before any of the fields are read, since they stay null until then.
 */
package com.obnonex.lore;

import com.mojang.serialization.MapCodec;
import com.obnonex.core.lore.MemoryProps;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2383;
import net.minecraft.class_2498;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * Unbreakable props of the Nether memory rooms: the oath brick, the tally wall and the workshop
 * puller. MemoryRooms sets their states as each scene plays.
 */
public final class MemoryPropBlocks {

    /**
     * Null until register() runs; any code reading them earlier gets null.
     */
    public static class_2248 BRICK, TALLY, PULLER;

    private MemoryPropBlocks() {}

    /**
     * Registers the block under penumbra:id and returns the same block, so the caller can keep it
     * in a field.
     */
    private static class_2248 reg(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("penumbra", id), block);
    }

    /**
     * A second call returns at once, so the blocks are never registered twice; the check is only
     * on BRICK because it is the first one assigned.
     */
    static void register() {
        if (BRICK != null) return;

        BRICK = reg("tijolo_juramento", new Carved(
                HousePropBlocks.props(class_3620.field_16009, class_2498.field_11544)));
        TALLY = reg("parede_riscos", new Tally(
                HousePropBlocks.props(class_3620.field_16009, class_2498.field_11544)));
        // The puller uses different colour and sound settings, and method_22488 marks it
        // non-opaque so the faces around its thin post still render.
        PULLER = reg("puxador", new Puller(
                HousePropBlocks.props(class_3620.field_16005, class_2498.field_11533).method_22488()));
    }

    /** The oath brick: one carved stroke per stage. */
    public static final class Carved extends class_2383 {
        public static final MapCodec<Carved> CODEC = method_54094(Carved::new);
        /**
         * The range is inclusive, so the brick has BRICK_STAGES + 1 states; 0, the default, is the
         * bare brick.
         */
        public static final class_2758 STAGE = class_2758.method_11867("riscos", 0, MemoryProps.BRICK_STAGES);

        public Carved(class_4970.class_2251 settings) {
            super(settings);
            // method_9515 runs inside the super constructor, so STAGE already exists here; setting
            // a property not listed there would throw.
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(STAGE, 0));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Facing has to be listed along with STAGE, or the default state above could not set
            // it.
            builder.method_11667(field_11177, STAGE);
        }
    }

    /** One block of the tally wall: its strokes, and the half mark the third block shows at the end. */
    public static final class Tally extends class_2383 {
        public static final MapCodec<Tally> CODEC = method_54094(Tally::new);
        /**
         * Inclusive range, so one block shows from 0 up to TALLY_PER_BLOCK strokes.
         */
        public static final class_2758 MARKS = class_2758.method_11867("riscos", 0, MemoryProps.TALLY_PER_BLOCK);
        public static final class_2746 HALF = class_2746.method_11825("metade");

        public Tally(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(MARKS, 0).method_11657(HALF, false));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, MARKS, HALF);
        }
    }

    /** The puller hung over the anvil: empty, fitted, released, broken. */
    public static final class Puller extends class_2248 {
        public static final MapCodec<Puller> CODEC = method_54094(Puller::new);
        /**
         * Any value set on this property must lie between PULLER_EMPTY and PULLER_BROKEN
         * inclusive, or setting it throws.
         */
        public static final class_2758 STATE = class_2758.method_11867("estado",
                MemoryProps.PULLER_EMPTY, MemoryProps.PULLER_BROKEN);

        /**
         * A post centred on the block, 6 of 16 pixels wide on x and z and full height.
         */
        private static final class_265 SHAPE = class_2248.method_9541(5, 0, 5, 11, 16, 11);

        public Puller(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9595().method_11664().method_11657(STATE, MemoryProps.PULLER_EMPTY));
        }

        @Override
        protected MapCodec<? extends class_2248> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(STATE);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            // The same outline for every state, so it does not change as estado changes.
            return SHAPE;
        }
    }
}
