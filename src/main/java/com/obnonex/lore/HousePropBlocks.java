/*
 * Defines and registers nine unbreakable prop blocks whose block states carry an integer stage,
 * and routes player use of some of them to HouseMemoryServer. register() must run once before the
 * static fields are read; it fills them through reg, which puts each block in the block registry
 * under the "penumbra" namespace. Wall-mounted props share outline plates built by plates and
 * keyed by facing, and the Wall subclasses differ mainly in the upper bound of their stage
 * property. stageOf lets callers find a block's stage property without knowing its class, and use
 * decides, block by block, whether a right-click is forwarded.
 */
package com.obnonex.lore;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2465;
import net.minecraft.class_2498;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class HousePropBlocks {

    /**
     * These stay null until register() runs; all() and HouseRooms.block read them, so calling
     * either earlier yields nulls.
     */
    public static class_2248 BUCKET, SCORE, LINES, BEAM, ROD, MAP, ROPE, LAMP, SWITCH;

    private HousePropBlocks() {}

    /**
     * Shared settings: hardness -1 makes the block unbreakable and the very large second value
     * sets its blast resistance. Callers chain further settings onto the returned builder before
     * the block is built.
     */
    static class_4970.class_2251 props(class_3620 color, class_2498 sound) {
        return class_4970.class_2251.method_9637().method_31710(color).method_9629(-1.0F, 3_600_000.0F)
                .method_42327().method_9626(sound).method_50012(class_3619.field_15972);
    }

    private static class_2248 reg(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("penumbra", id), block);
    }

    static void register() {
        // Guards against a second call re-registering the same ids; BUCKET is assigned first, so a
        // non-null value means registration already ran.
        if (BUCKET != null) return;

        // The double passed to each Wall constructor is the plate depth in sixteenths of a block
        // and goes to plates; for example, the bucket's 3.0 gives a 3-pixel-deep plate.
        BUCKET = reg("balde_porta", new Wall3(
                props(class_3620.field_16005, class_2498.field_11533).method_22488().method_9634(), 3.0));
        SCORE = reg("placar_porta", new Wall1(
                props(class_3620.field_15996, class_2498.field_11547).method_22488().method_9634(), 1.0));
        LINES = reg("linhas_viga", new Lines(
                props(class_3620.field_16008, class_2498.field_11543).method_22488().method_9634()));
        BEAM = reg("viga_marcada", new Beam(
                props(class_3620.field_15996, class_2498.field_11547)));
        ROD = reg("vara_gui", new Wall2(
                props(class_3620.field_15996, class_2498.field_11547).method_22488().method_9634(), 2.0));
        MAP = reg("mapa_parede", new MapPart(
                props(class_3620.field_16025, class_2498.field_11543).method_22488().method_9634()));
        ROPE = reg("corda_mergulho", new Wall3(
                props(class_3620.field_15977, class_2498.field_11543).method_22488().method_9634(), 2.0));
        // Light level follows the LIT property: 10 when lit and 0 otherwise, so the lamp emits
        // light only in lit states.
        LAMP = reg("lampada_tom", new Lamp(
                props(class_3620.field_16010, class_2498.field_11537).method_22488().method_9634()
                        .method_9631(state -> state.method_11654(Lamp.LIT) ? 10 : 0)));
        SWITCH = reg("interruptor_tom", new Wall1(
                props(class_3620.field_15996, class_2498.field_11547).method_22488().method_9634(), 6.0));
    }

    /**
     * Returns a fresh array on each call, in registration order; its entries are null if
     * register() has not run.
     */
    public static class_2248[] all() {
        return new class_2248[] {
                BUCKET, SCORE, LINES, BEAM, ROD, MAP, ROPE, LAMP, SWITCH
        };
    }

    /**
     * Builds one plate shape per horizontal facing, in pixel units from 0 to 16. Each plate spans
     * 1 to 15 on the two flat axes and is d pixels thick against one face of the block. A depth
     * below 1 is raised to 1, so plates(0.5) matches plates(1.0). For example, depth 5 gives the
     * first facing z from 11 to 16 and its opposite z from 0 to 5, and the other two facings use
     * the same bounds on x.
     */
    static Map<class_2350, class_265> plates(double depth) {
        Map<class_2350, class_265> shapes = new EnumMap<>(class_2350.class);
        double d = Math.max(1.0, depth);
        shapes.put(class_2350.field_11043, class_2248.method_9541(1, 1, 16.0 - d, 15, 15, 16));
        shapes.put(class_2350.field_11035, class_2248.method_9541(1, 1, 0, 15, 15, d));
        shapes.put(class_2350.field_11039, class_2248.method_9541(16.0 - d, 1, 1, 16, 15, 15));
        shapes.put(class_2350.field_11034, class_2248.method_9541(0, 1, 1, d, 15, 15));
        return shapes;
    }

    /**
     * Shared use handler. Only ROD, MAP, SWITCH, ROPE and BEAM react, and every other prop passes.
     * On the client it returns the success result and does nothing more. On the server it forwards
     * the use to HouseMemoryServer only when the player is a server player, then consumes the
     * interaction in either case.
     */
    static class_1269 use(class_2248 block, class_2680 state, class_1937 world, class_2338 pos,
                          class_1657 player) {
        if (block != ROD && block != MAP && block != SWITCH && block != ROPE && block != BEAM) {
            return class_1269.field_5811;
        }
        if (world.field_9236) return class_1269.field_5812;
        if (player instanceof class_3222 serverPlayer) {
            HouseMemoryServer.onUse(serverPlayer, block, state, pos);
        }
        return class_1269.field_21466;
    }

    /**
     * Horizontal-facing wall prop whose outline comes from plates(depth). Subclasses add a stage
     * property with their own range and expose it through stage() so that stageOf can find it.
     */
    abstract static class Wall extends class_2383 {
        private final Map<class_2350, class_265> shapes;

        Wall(class_4970.class_2251 settings, double depth) {
            super(settings);
            // Shapes are built per instance because blocks of the same subclass can have different
            // depths, as ROPE and BUCKET do as Wall3.
            this.shapes = plates(depth);
        }

        abstract class_2758 stage();

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Adds only facing; each subclass overrides this to add its STAGE as well.
            builder.method_11667(field_11177);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            // The facing property is horizontal and plates fills all four horizontal keys, so this
            // lookup finds a shape for every state.
            return shapes.get(state.method_11654(field_11177));
        }

        @Override
        protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                          class_1657 player, class_3965 hit) {
            return use(this, state, world, pos, player);
        }
    }

    /**
     * Wall prop with a two-value stage (0 or 1); SCORE and SWITCH both use it, with depths 1.0 and
     * 6.0.
     */
    public static final class Wall1 extends Wall {
        /**
         * The codec path always constructs with depth 1.0.
         */
        public static final MapCodec<Wall1> CODEC = method_54094(settings -> new Wall1(settings, 1.0));
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 1);

        public Wall1(class_4970.class_2251 settings, double depth) {
            super(settings, depth);
            // The default state faces the first facing from plates, with stage 0. It is set after
            // super() because the property set is built during the superclass constructor.
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(STAGE, 0));
        }

        @Override
        class_2758 stage() {
            return STAGE;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STAGE);
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }
    }

    /**
     * Like Wall1 but with stage 0 to 2; used by ROD.
     */
    public static final class Wall2 extends Wall {
        public static final MapCodec<Wall2> CODEC = method_54094(settings -> new Wall2(settings, 2.0));
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 2);

        public Wall2(class_4970.class_2251 settings, double depth) {
            super(settings, depth);
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(STAGE, 0));
        }

        @Override
        class_2758 stage() {
            return STAGE;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STAGE);
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }
    }

    /**
     * Stage 0 to 3; used by BUCKET and ROPE with depths 3.0 and 2.0.
     */
    public static final class Wall3 extends Wall {
        public static final MapCodec<Wall3> CODEC = method_54094(settings -> new Wall3(settings, 3.0));
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 3);

        public Wall3(class_4970.class_2251 settings, double depth) {
            super(settings, depth);
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(STAGE, 0));
        }

        @Override
        class_2758 stage() {
            return STAGE;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STAGE);
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }
    }

    /**
     * Returns the stage property of a prop block, or null for a block that matches none of these
     * classes. Every such property is named "estado" but their ranges differ, so callers must use
     * the returned instance rather than one class's STAGE.
     */
    public static class_2758 stageOf(class_2248 block) {
        if (block instanceof Wall wall) return wall.stage();
        if (block instanceof Lines) return Lines.STAGE;
        if (block instanceof Beam) return Beam.STAGE;
        if (block instanceof MapPart) return MapPart.STAGE;
        if (block instanceof Lamp) return Lamp.STAGE;
        return null;
    }

    /**
     * Prop without facing whose only state property is its stage, 0 to 3.
     */
    public static final class Lines extends class_2248 {
        public static final MapCodec<Lines> CODEC = method_54094(Lines::new);
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 3);

        private static final class_265 SHAPE =
                class_2248.method_9541(2, 0, 2, 14, 16, 14);

        public Lines(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9595().method_11664().method_11657(STAGE, 0));
        }

        @Override
        protected MapCodec<? extends class_2248> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(STAGE);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            // At stage 0 the outline is empty, so the block cannot be targeted. Any higher stage
            // gives a centred column 12 pixels wide and a full block tall.
            return state.method_11654(STAGE) == 0 ? class_259.method_1073() : SHAPE;
        }
    }

    /**
     * Pillar block whose axis and stage (0 or 1) are both state properties.
     */
    public static final class Beam extends class_2465 {
        public static final MapCodec<Beam> CODEC = method_54094(Beam::new);
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 1);

        public Beam(class_4970.class_2251 settings) {
            super(settings);
            // Starts from the base default state, which already holds the axis property added in
            // method_9515.
            method_9590(method_9564().method_11657(field_11459, class_2350.class_2351.field_11048)
                    .method_11657(STAGE, 0));
        }

        @Override
        public MapCodec<? extends class_2465> method_53969() {
            return CODEC;
        }

        // only a marked beam reacts to use
        @Override
        protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                          class_1657 player, class_3965 hit) {
            // At stage 0 the beam passes like an ordinary block; at stage 1 it goes to the shared
            // use handler, which accepts BEAM.
            return state.method_11654(STAGE) >= 1
                    ? use(this, state, world, pos, player)
                    : class_1269.field_5811;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11459, STAGE);
        }
    }

    /**
     * One panel of a wall map, with stage 0 to 4, a PART index 0 to 3 for which panel it is, and a
     * 1-pixel plate outline.
     */
    public static final class MapPart extends class_2383 {
        public static final MapCodec<MapPart> CODEC = method_54094(MapPart::new);
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 4);
        public static final class_2758 PART = class_2758.method_11867("parte", 0, 3);

        private static final Map<class_2350, class_265> SHAPES = plates(1.0);

        public MapPart(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9595().method_11664()
                    .method_11657(field_11177, class_2350.field_11043).method_11657(STAGE, 0)
                    .method_11657(PART, 0));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STAGE, PART);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            return SHAPES.get(state.method_11654(field_11177));
        }

        // mirroring swaps the left and right halves of the map
        @Override
        protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
            // With no mirror the state is returned unchanged, so PART is not flipped.
            if (mirror == class_2415.field_11302) return state;
            class_2680 mirrored = super.method_9569(state, mirror);
            // XOR with 1 swaps paired part indices: 0 and 1 trade places, as do 2 and 3, and the
            // upper bit is kept. For example, part 2 becomes 3.
            return mirrored.method_11657(PART, state.method_11654(PART) ^ 1);
        }

        @Override
        protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                          class_1657 player, class_3965 hit) {
            return use(this, state, world, pos, player);
        }
    }

    /**
     * Wall lamp with stage 0 to 2 and a LIT flag that drives its light level in register(). Its
     * outline is a 5-pixel plate, and it does not override use.
     */
    public static final class Lamp extends class_2383 {
        public static final MapCodec<Lamp> CODEC = method_54094(Lamp::new);
        public static final class_2758 STAGE = class_2758.method_11867("estado", 0, 2);
        public static final class_2746 LIT = class_2746.method_11825("aceso");

        private static final Map<class_2350, class_265> SHAPES = plates(5.0);

        public Lamp(class_4970.class_2251 settings) {
            super(settings);
            method_9590(method_9595().method_11664().method_11657(field_11177, class_2350.field_11043)
                    .method_11657(STAGE, 0).method_11657(LIT, false));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STAGE, LIT);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            return SHAPES.get(state.method_11654(field_11177));
        }
    }
}
