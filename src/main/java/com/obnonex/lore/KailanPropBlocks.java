/*
 * Registers six story blocks and defines their block classes. register() builds each block from
 * the shared props() settings, mostly adding a light-level function keyed on the block's own
 * properties, and stores it in a public static field; once FIRST_BLOCK is set, later calls return
 * at once. FirstBlock, Pumpkin and Telescope are single blocks with fixed outline shapes. Panel
 * serves the window, rules and star-map walls, and its Kind picks its properties, shape, part
 * width and use behavior. Values such as MEMORY, WINDOW_GLOW and RULES_FIVE, and the rotate and
 * mirror arithmetic, come from KailanProps.
 */
package com.obnonex.lore;

import com.mojang.serialization.MapCodec;
import com.obnonex.core.lore.KailanProps;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_124;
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
import net.minecraft.class_2470;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_2960;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/**
 * Unbreakable prop blocks for Kailan's story: the first block, the pumpkin,
 * the telescope, and the multi-part wall panels (painted window, rules wall,
 * star map).
 */
public final class KailanPropBlocks {

    /**
     * These fields stay null until register() runs, so read them only after it.
     */
    public static class_2248 FIRST_BLOCK;
    public static class_2248 PUMPKIN;
    public static class_2248 TELESCOPE;
    public static class_2248 WINDOW;
    public static class_2248 RULES;
    public static class_2248 STAR_MAP;

    private KailanPropBlocks() {
    }

    /**
     * Every prop shares these settings: a hardness of -1 keeps it from being broken, the very high
     * resistance keeps explosions from removing it, and piston behavior is fixed to
     * class_3619.field_15972. Callers chain their extra settings onto the returned builder.
     */
    static class_4970.class_2251 props(class_3620 color, class_2498 sound) {
        return class_4970.class_2251.method_9637().method_31710(color)
                .method_9629(-1F, 3_600_000F).method_42327().method_9626(sound)
                .method_50012(class_3619.field_15972);
    }

    /**
     * Registers into the block registry under the "penumbra" namespace and returns the same
     * instance, so the caller can store it directly.
     */
    private static class_2248 reg(String id, class_2248 b) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("penumbra", id), b);
    }

    static void register() {
        // A second call returns here instead of registering the same ids again.
        if (FIRST_BLOCK != null) {
            return;
        }

        // The light level follows the block's STATE: MEMORY gives 6, TODAY_GLOW gives 3, and any
        // other value gives 0.
        FIRST_BLOCK = reg("kailan_first_block", new FirstBlock(props(class_3620.field_15986,
                class_2498.field_11544)
                .method_9631(state -> state.method_11654(FirstBlock.STATE) == KailanProps.MEMORY ? 6
                        : state.method_11654(FirstBlock.STATE) == KailanProps.TODAY_GLOW ? 3 : 0)));

        // Same scheme as the first block, but MEMORY is brighter at 8.
        PUMPKIN = reg("kailan_pumpkin", new Pumpkin(props(class_3620.field_15987, class_2498.field_11547)
                .method_22488()
                .method_9631(state -> state.method_11654(Pumpkin.STATE) == KailanProps.MEMORY ? 8
                        : state.method_11654(Pumpkin.STATE) == KailanProps.TODAY_GLOW ? 3 : 0)));

        // Only SCOPE_GLOW lights the telescope, at level 3.
        TELESCOPE = reg("kailan_telescope", new Telescope(props(class_3620.field_15994, class_2498.field_27204)
                .method_22488()
                .method_9631(state -> state.method_11654(Telescope.STATE) == KailanProps.SCOPE_GLOW ? 3 : 0)));

        // Only the part equal to WINDOW_HOLE_PART glows, at 3, and only while the window's state
        // is WINDOW_GLOW; every other part stays dark. The lambda can read WINDOW_STATE because
        // this panel is Kind.WINDOW.
        WINDOW = reg("painted_window", new Panel(props(class_3620.field_16009, class_2498.field_11537)
                .method_22488()
                .method_9631(state -> state.method_11654(Panel.WINDOW_STATE) == KailanProps.WINDOW_GLOW
                        && state.method_11654(Panel.WINDOW_PART) == KailanProps.WINDOW_HOLE_PART ? 3 : 0),
                Panel.Kind.WINDOW));

        // The rules wall has no light function.
        RULES = reg("rules_wall", new Panel(props(class_3620.field_15986, class_2498.field_11547)
                .method_22488().method_9634(), Panel.Kind.RULES));

        // The star map is never fully dark: lit parts give 7 and unlit parts give 1. STAR_LIT
        // exists only on STARS panels, which is why this lambda is safe to use here.
        STAR_MAP = reg("star_map_wall", new Panel(props(class_3620.field_15984, class_2498.field_11543)
                .method_22488().method_9634()
                .method_9631(state -> state.method_11654(Panel.STAR_LIT) ? 7 : 1), Panel.Kind.STARS));
    }

    public static final class FirstBlock extends class_2248 {

        public static final MapCodec<FirstBlock> CODEC = method_54094(FirstBlock::new);
        /**
         * Three values, 0 to 2, and the constructor makes 0 the default.
         */
        public static final class_2758 STATE = class_2758.method_11867("estado", 0, 2);

        public FirstBlock(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9595().method_11664().method_11657(STATE, 0));
        }

        @Override
        protected MapCodec<? extends class_2248> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(STATE);
        }
    }

    public static final class Pumpkin extends class_2383 {

        public static final MapCodec<Pumpkin> CODEC = method_54094(Pumpkin::new);
        public static final class_2758 STATE = class_2758.method_11867("estado", 0, 2);

        /**
         * Outline in pixels: a 12 by 12 footprint inset 2 on each side, 12 pixels tall.
         */
        private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 12, 14);

        public Pumpkin(class_4970.class_2251 settings) {
            super(settings);
            // The default state faces field_11043 with STATE 0.
            this.method_9590(this.method_9595().method_11664()
                    .method_11657(field_11177, class_2350.field_11043).method_11657(STATE, 0));
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(field_11177, STATE);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            return SHAPE;
        }
    }

    public static final class Telescope extends class_2248 {

        public static final MapCodec<Telescope> CODEC = method_54094(Telescope::new);
        public static final class_2758 STATE = class_2758.method_11867("estado", 0, 3);
        /**
         * Eight headings are kept as an int, so rotation and mirroring go through KailanProps
         * rather than the built-in facing logic.
         */
        public static final class_2758 DIRECTION = class_2758.method_11867("direcao", 0, 7);

        /**
         * A 10 by 10 footprint inset 3 on each side, 12 pixels tall.
         */
        private static final class_265 SHAPE = class_2248.method_9541(3, 0, 3, 13, 12, 13);

        public Telescope(class_4970.class_2251 settings) {
            super(settings);
            this.method_9590(this.method_9595().method_11664().method_11657(STATE, 0)
                    .method_11657(DIRECTION, 0));
        }

        @Override
        protected MapCodec<? extends class_2248> method_53969() {
            return CODEC;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(STATE, DIRECTION);
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            return SHAPE;
        }

        @Override
        protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
            // Turns the rotation into a count of quarter turns: field_11463 gives 1, field_11464
            // gives 2, field_11465 gives 3, and the identity rotation gives 0. KailanProps.rotate
            // then maps DIRECTION for that count.
            int quarterTurns = switch (rotation) {
                case field_11463 -> 1;
                case field_11464 -> 2;
                case field_11465 -> 3;
                default -> 0;
            };
            return state.method_11657(DIRECTION,
                    KailanProps.rotate(state.method_11654(DIRECTION), quarterTurns));
        }

        @Override
        protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
            // The no-op mirror leaves the state unchanged. For the other two mirrors, the boolean
            // tells KailanProps.mirror whether the mirror is field_11300.
            if (mirror == class_2415.field_11302) {
                return state;
            }
            return state.method_11657(DIRECTION,
                    KailanProps.mirror(state.method_11654(DIRECTION), mirror == class_2415.field_11300));
        }
    }

    public static final class Panel extends class_2383 {

        public enum Kind { WINDOW, RULES, STARS }

        /**
         * WINDOW_PART and RULES_PART share a name and a range, but they are separate property
         * objects, one for each kind.
         */
        public static final class_2758 WINDOW_PART = class_2758.method_11867("parte", 0, 5);
        public static final class_2758 WINDOW_STATE = class_2758.method_11867("estado", 0, 4);
        public static final class_2758 RULES_PART = class_2758.method_11867("parte", 0, 5);
        public static final class_2758 RULES_STATE = class_2758.method_11867("estado", 0, 5);
        /**
         * The star map has parts 0 to 17 and a boolean lit flag in place of an int state.
         */
        public static final class_2758 STAR_PART = class_2758.method_11867("parte", 0, 17);
        public static final class_2746 STAR_LIT = class_2746.method_11825("aceso");

        /** Kind being constructed, read by method_9515 which runs inside the super constructor. */
        private static final ThreadLocal<Kind> BUILDING = new ThreadLocal<>();

        public final Kind kind;
        /**
         * Holds one outline per facing. The constructor fills it once, so method_9530 only has to
         * look a shape up.
         */
        private final Map<class_2350, class_265> shapes = new EnumMap<>(class_2350.class);

        public Panel(class_4970.class_2251 settings, Kind kind) {
            // begin() runs while the super constructor's argument is evaluated, so BUILDING
            // already holds the kind when the inherited constructor calls method_9515. At that
            // point the kind field is still null.
            super(begin(settings, kind));
            // Clearing BUILDING right after construction means a later panel built on the same
            // thread never sees a stale kind.
            BUILDING.remove();
            this.kind = kind;

            for (class_2350 direction : class_2350.class_2353.field_11062) {
                this.shapes.put(direction, shape(kind, direction));
            }

            // The default state faces field_11043 with part 0. STARS then gets STAR_LIT false,
            // because stateProperty() would return null for it; the other kinds get their int
            // state at 0.
            class_2680 base = this.method_9595().method_11664()
                    .method_11657(field_11177, class_2350.field_11043)
                    .method_11657(this.part(), 0);
            this.method_9590(kind == Kind.STARS ? base.method_11657(STAR_LIT, false)
                    : base.method_11657(this.stateProperty(), 0));
        }

        private static class_4970.class_2251 begin(class_4970.class_2251 settings, Kind k) {
            BUILDING.set(k);
            return settings;
        }

        @Override
        protected MapCodec<? extends class_2383> method_53969() {
            // The factory captures this panel's kind, so panels built by the codec keep the same
            // kind.
            Function<class_4970.class_2251, Panel> factory = settings -> new Panel(settings, this.kind);
            return method_54094(factory);
        }

        public class_2758 part() {
            return switch (this.kind) {
                case WINDOW -> WINDOW_PART;
                case RULES -> RULES_PART;
                case STARS -> STAR_PART;
            };
        }

        public class_2758 stateProperty() {
            // Returns null for STARS, so callers must check the kind first.
            return this.kind == Kind.WINDOW ? WINDOW_STATE
                    : this.kind == Kind.RULES ? RULES_STATE : null;
        }

        /**
         * Gives the panel's width in parts, which mirroring uses to reflect the part index.
         */
        public int width() {
            return switch (this.kind) {
                case WINDOW -> KailanProps.WINDOW_W;
                case RULES -> KailanProps.RULES_W;
                case STARS -> KailanProps.STAR_W;
            };
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            // Reads the ThreadLocal instead of this.kind, because this method runs inside the
            // super constructor before kind is assigned. Each kind gets facing plus only its own
            // part and state pair.
            Kind k = BUILDING.get();
            builder.method_11667(field_11177);
            switch (k) {
                case WINDOW -> builder.method_11667(WINDOW_PART, WINDOW_STATE);
                case RULES -> builder.method_11667(RULES_PART, RULES_STATE);
                case STARS -> builder.method_11667(STAR_PART, STAR_LIT);
            }
        }

        /**
         * The window is a 2-pixel slab in the middle (7 to 9); the rules and star walls are 1
         * pixel thick at the block edge (15 to 16). Each facing lays that span along a different
         * axis. For RULES, the default branch gives z 15 to 16, field_11035 gives z 0 to 1 (16-16
         * to 16-15), field_11034 gives x 0 to 1, and field_11039 gives x 15 to 16.
         */
        private static class_265 shape(Kind k, class_2350 facing) {
            double from = k == Kind.WINDOW ? 7 : 15;
            double to = k == Kind.WINDOW ? 9 : 16;
            return switch (facing) {
                case field_11035 -> class_2248.method_9541(0, 0, 16 - to, 16, 16, 16 - from);
                case field_11034 -> class_2248.method_9541(16 - to, 0, 0, 16 - from, 16, 16);
                case field_11039 -> class_2248.method_9541(from, 0, 0, to, 16, 16);
                default -> class_2248.method_9541(0, 0, from, 16, 16, to);
            };
        }

        @Override
        protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos,
                                        class_3726 context) {
            return this.shapes.get(state.method_11654(field_11177));
        }

        @Override
        protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
            // The no-op mirror returns early. Otherwise super flips the facing and the part index
            // is reflected across width(), so the parts of a multi-block panel swap ends instead
            // of only turning.
            if (mirror == class_2415.field_11302) {
                return state;
            }
            return super.method_9569(state, mirror)
                    .method_11657(this.part(),
                            KailanProps.mirrorPart(state.method_11654(this.part()), this.width()));
        }

        @Override
        protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
                                          class_1657 player, class_3965 hit) {
            // Only the rules wall reacts to use; the other kinds return field_5811.
            if (this.kind != Kind.RULES) {
                return class_1269.field_5811;
            }

            // The client returns field_5812 without sending anything; the text is sent from the
            // server only.
            if (world.field_9236) {
                return class_1269.field_5812;
            }

            // ruleState decides whether the fifth rule is shown and how it is styled.
            int ruleState = state.method_11654(RULES_STATE);
            player.method_7353(class_2561.method_43471("penumbra.regras.titulo")
                    .method_27692(class_124.field_1065), false);

            for (int i = 1; i <= 5; i++) {
                class_5250 line = class_2561.method_43470(i + ". ")
                        .method_10852(class_2561.method_43471("penumbra.regras." + i));
                if (i == 5) {
                    // Below RULES_FIVE, the loop ends before the fifth line, so only rules 1 to 4
                    // are sent. At exactly RULES_STRUCK, the fifth line also gets field_1055.
                    if (ruleState < KailanProps.RULES_FIVE) {
                        break;
                    }
                    if (ruleState == KailanProps.RULES_STRUCK) {
                        line = line.method_27692(class_124.field_1055);
                    }
                }
                // Every line that is sent gets field_1080 and field_1056. The false argument sends
                // it to chat rather than the action bar.
                player.method_7353(line.method_27695(class_124.field_1080, class_124.field_1056), false);
            }
            return class_1269.field_21466;
        }
    }

}
