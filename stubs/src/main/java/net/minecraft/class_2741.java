// Stand-in for Minecraft 1.21.1 (net/minecraft/state/property/Properties); not Minecraft itself.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_2741 {
    /**
     * Minecraft defines further properties, for example more age ranges, which this stub leaves
     * out.
     */
    public static final class_2746 field_12484 = class_2746.method_11825("powered"); // POWERED
    public static final class_2746 field_12537 = class_2746.method_11825("open"); // OPEN

    public static final class_2746 LIT = class_2746.method_11825("lit");
    public static final class_2746 OCCUPIED = class_2746.method_11825("occupied");
    public static final class_2746 EYE = class_2746.method_11825("eye");
    public static final class_2746 PERSISTENT = class_2746.method_11825("persistent");
    public static final class_2746 WATERLOGGED = class_2746.method_11825("waterlogged");
    public static final class_2746 HANGING = class_2746.method_11825("hanging");
    public static final class_2746 HAS_BOOK = class_2746.method_11825("has_book");
    public static final class_2746 HAS_RECORD = class_2746.method_11825("has_record");
    public static final class_2746 ATTACHED = class_2746.method_11825("attached");
    public static final class_2746 DISARMED = class_2746.method_11825("disarmed");
    public static final class_2746 EXTENDED = class_2746.method_11825("extended");
    public static final class_2746 IN_WALL = class_2746.method_11825("in_wall");
    public static final class_2746 SIGNAL_FIRE = class_2746.method_11825("signal_fire");
    public static final class_2746 SNOWY = class_2746.method_11825("snowy");
    public static final class_2746 BLOOM = class_2746.method_11825("bloom");
    public static final class_2746 CAN_SUMMON = class_2746.method_11825("can_summon");
    public static final class_2746 SHRIEKING = class_2746.method_11825("shrieking");
    public static final class_2746 UP = class_2746.method_11825("up");
    public static final class_2746 DOWN = class_2746.method_11825("down");
    public static final class_2746 NORTH = class_2746.method_11825("north");
    public static final class_2746 SOUTH = class_2746.method_11825("south");
    public static final class_2746 EAST = class_2746.method_11825("east");
    public static final class_2746 WEST = class_2746.method_11825("west");
    public static final class_2753 FACING = class_2753.of("facing");
    public static final class_2753 HORIZONTAL_FACING = class_2753.of("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);
    public static final class_2753 VERTICAL_DIRECTION = class_2753.of("vertical_direction", class_2350.field_11036, class_2350.field_11033);
    public static final class_2754<class_2350.class_2351> AXIS = class_2754.of("axis", class_2350.class_2351.class);
    public static final class_2754<class_2756> DOUBLE_BLOCK_HALF = class_2754.of("half", class_2756.class);
    public static final class_2754<class_2742> BED_PART = class_2754.of("part", class_2742.class);
    public static final class_2754<class_2738> BLOCK_FACE = class_2754.of("face", class_2738.class);
    public static final class_2758 ROTATION = class_2758.method_11867("rotation", 0, 15);
    public static final class_2758 LEVEL_15 = class_2758.method_11867("level", 0, 15);
    public static final class_2758 LEVEL_3 = class_2758.method_11867("level", 1, 3);
    public static final class_2758 POWER = class_2758.method_11867("power", 0, 15);
    public static final class_2758 NOTE = class_2758.method_11867("note", 0, 24);
    public static final class_2758 CANDLES = class_2758.method_11867("candles", 1, 4);
    public static final class_2758 LAYERS = class_2758.method_11867("layers", 1, 8);
    public static final class_2758 DISTANCE = class_2758.method_11867("distance", 1, 7);
    public static final class_2758 AGE_3 = class_2758.method_11867("age", 0, 3);
    public static final class_2758 AGE_5 = class_2758.method_11867("age", 0, 5);
    public static final class_2758 AGE_7 = class_2758.method_11867("age", 0, 7);
    public static final class_2758 AGE_15 = class_2758.method_11867("age", 0, 15);
    public static final class_2758 STAGE = class_2758.method_11867("stage", 0, 1);
    public static final class_2758 HONEY_LEVEL = class_2758.method_11867("honey_level", 0, 5);
    /**
     * Minecraft lists the half and slab values top before bottom, so iterating or cycling these
     * values visits them in another order here.
     */
    public static final Named HALF = new Named("half", "bottom", "top");
    public static final Named DOOR_HINGE = new Named("hinge", "left", "right");
    public static final Named STAIR_SHAPE = new Named("shape", "straight", "inner_left", "inner_right", "outer_left", "outer_right");
    public static final Named SLAB_TYPE = new Named("type", "bottom", "top", "double");
    public static final Named CHEST_TYPE = new Named("type", "single", "left", "right");
    public static final Named RAIL_SHAPE = new Named("shape", "north_south", "east_west", "ascending_east", "ascending_west",
            "ascending_north", "ascending_south", "south_east", "south_west", "north_west", "north_east");
    public static final Named THICKNESS = new Named("thickness", "tip_merge", "tip", "frustum", "middle", "base");
    public static final Named INSTRUMENT = new Named("instrument", "harp", "basedrum", "snare", "hat", "bass", "flute", "bell",
            "guitar", "chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling",
            "zombie", "skeleton", "creeper", "dragon", "wither_skeleton", "piglin", "custom_head");
    public static final Named SCULK_PHASE = new Named("sculk_sensor_phase", "inactive", "active", "cooldown");
    public static final Named WIRE_NORTH = wire("north"), WIRE_SOUTH = wire("south"), WIRE_EAST = wire("east"), WIRE_WEST = wire("west");
    public static final Named WALL_NORTH = wall("north"), WALL_SOUTH = wall("south"), WALL_EAST = wall("east"), WALL_WEST = wall("west");

    /**
     * Minecraft's wire connection values run up, side, none, the reverse of this list, which
     * matters wherever the values are iterated or cycled.
     */
    private static Named wire(String side) {
        return new Named(side, "none", "side", "up");
    }

    private static Named wall(String side) {
        return new Named(side, "none", "low", "tall");
    }

    /** The properties that name a horizontal side of the block (fences, panes, walls, wires), by side. */
    static final java.util.Map<class_2350, java.util.List<class_2769<?>>> SIDES = java.util.Map.of(
            class_2350.field_11043, List.of(NORTH, WIRE_NORTH, WALL_NORTH), class_2350.field_11035, List.of(SOUTH, WIRE_SOUTH, WALL_SOUTH),
            class_2350.field_11034, List.of(EAST, WIRE_EAST, WALL_EAST), class_2350.field_11039, List.of(WEST, WIRE_WEST, WALL_WEST));

    /** A property whose values are plain names (vanilla enums the stand-in does not model). */
    public static final class Named extends class_2769<String> {
        private final List<String> values;

        public Named(String name, String... values) {
            super(name, String.class);
            this.values = List.of(values);
        }

        @Override
        public Collection<String> method_11898() { return values; } // getValues
    }
}
