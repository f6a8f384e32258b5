// Stand-in for Minecraft 1.21.1 (net/minecraft/block/Blocks); not Minecraft itself.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * The vanilla blocks, registered under their ids at class init: the constants src names, plus the blocks the mod's
 * plans and tags name (woods, colours, doors ...), so their state strings parse. Block tags are declared at the end.
 */
public final class class_2246 {
    private class_2246() {
    }

    private static final Map<String, class_2248> BY_ID = new LinkedHashMap<>();
    private static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "crimson", "warped"};

    public static final class_2248 field_10124 = simple("air", s().air()); // minecraft:air
    public static final class_2248 field_10340 = solid("stone"); // minecraft:stone
    public static final class_2248 field_10474 = solid("granite"); // minecraft:granite
    public static final class_2248 field_10508 = solid("diorite"); // minecraft:diorite
    public static final class_2248 field_10115 = solid("andesite"); // minecraft:andesite
    public static final class_2248 field_10566 = solid("dirt"); // minecraft:dirt
    public static final class_2248 field_10253 = solid("coarse_dirt"); // minecraft:coarse_dirt
    public static final class_2248 field_10445 = solid("cobblestone"); // minecraft:cobblestone
    public static final class_2248 field_9989 = solid("mossy_cobblestone"); // minecraft:mossy_cobblestone
    public static final class_2248 field_9975 = reg("spruce_planks", new class_2248(wood())); // minecraft:spruce_planks
    public static final class_2248 field_10161 = reg("oak_planks", new class_2248(wood())); // minecraft:oak_planks
    public static final class_2248 field_10075 = reg("dark_oak_planks", new class_2248(wood())); // minecraft:dark_oak_planks
    public static final class_2248 field_10620 = reg("oak_fence", new class_2354(wood())); // minecraft:oak_fence
    public static final class_2248 field_10132 = reg("dark_oak_fence", new class_2354(wood())); // minecraft:dark_oak_fence
    /**
     * One flat box, 2 high, for every rail shape; Minecraft gives ascending rails a
     * half-block-high outline instead.
     */
    public static final class_2248 field_10167 = simple("rail", s().method_9634().shape(box(0, 0, 0, 16, 2, 16)), class_2741.RAIL_SHAPE, class_2741.WATERLOGGED); // minecraft:rail
    public static final class_2248 field_10343 = simple("cobweb", s().method_9634()); // minecraft:cobweb
    public static final class_2248 field_10037 = reg("spruce_log", new class_2465(wood())); // minecraft:spruce_log
    public static final class_2248 field_10071 = slab("spruce_slab", wood()); // minecraft:spruce_slab
    public static final class_2248 field_10436 = reg("stripped_spruce_log", new class_2465(wood())); // minecraft:stripped_spruce_log
    public static final class_2248 field_10431 = reg("oak_log", new class_2465(wood())); // minecraft:oak_log
    public static final class_2248 field_10348 = plant("short_grass", true); // minecraft:short_grass
    /**
     * Gravel is a plain solid block here, so it never falls; in Minecraft it is a falling block.
     */
    public static final class_2248 field_10255 = solid("gravel"); // minecraft:gravel
    public static final class_2248 field_10460 = solid("clay"); // minecraft:clay
    public static final class_2248 field_10471 = solid("end_stone"); // minecraft:end_stone
    public static final class_2248 field_10114 = solid("soul_sand"); // minecraft:soul_sand
    public static final class_2248 field_22090 = solid("soul_soil"); // minecraft:soul_soil
    public static final class_2248 field_22091 = reg("basalt", new class_2465(s())); // minecraft:basalt
    public static final class_2248 field_23869 = solid("blackstone"); // minecraft:blackstone
    public static final class_2248 field_27114 = solid("calcite"); // minecraft:calcite
    public static final class_2248 field_27165 = solid("tuff"); // minecraft:tuff
    public static final class_2248 field_28888 = reg("deepslate", new class_2465(s())); // minecraft:deepslate
    public static final class_2248 field_10515 = solid("netherrack"); // minecraft:netherrack
    public static final class_2248 field_28049 = solid("dripstone_block"); // minecraft:dripstone_block
    /**
     * One fixed box for every thickness and direction; Minecraft's pointed dripstone outline
     * narrows with its thickness.
     */
    public static final class_2248 field_28048 = simple("pointed_dripstone", s().shape(box(3, 0, 3, 13, 16, 13)), class_2741.THICKNESS, class_2741.VERTICAL_DIRECTION, class_2741.WATERLOGGED); // minecraft:pointed_dripstone
    public static final class_2248 field_29032 = solid("smooth_basalt"); // minecraft:smooth_basalt
    public static final class_2248 field_28680 = solid("moss_block"); // minecraft:moss_block
    public static final class_2248 field_28411 = solid("rooted_dirt"); // minecraft:rooted_dirt
    public static final class_2248 field_10597 = simple("mycelium", s(), class_2741.SNOWY); // minecraft:mycelium
    public static final class_2248 field_28686 = simple("hanging_roots", s().replaceable().method_9634().shape(box(2, 10, 2, 14, 16, 14)), class_2741.WATERLOGGED); // minecraft:hanging_roots
    public static final class_2248 field_10092 = reg("magma_block", new class_2248(s().light(3))); // minecraft:magma_block
    public static final class_2248 field_10029 = simple("cactus", s().shape(box(1, 0, 1, 15, 16, 15)), class_2741.AGE_15); // minecraft:cactus
    /**
     * One small box at every age; in Minecraft the bush keeps this box only at age 0 and grows to
     * a near-full-block outline after that.
     */
    public static final class_2248 field_16999 = simple("sweet_berry_bush", s().method_9634().shape(box(3, 0, 3, 13, 8, 13)), class_2741.AGE_3); // minecraft:sweet_berry_bush
    public static final class_2248 field_27879 = simple("powder_snow", s().method_9634()); // minecraft:powder_snow
    public static final class_2248 field_10606 = plant("wither_rose", false); // minecraft:wither_rose
    public static final class_2248 field_10336 = simple("torch", s().method_9634().light(14).shape(box(6, 0, 6, 10, 10, 10))); // minecraft:torch
    public static final class_2248 field_10099 = reg("wall_torch", new class_2555(s().light(14))); // minecraft:wall_torch
    public static final class_2248 field_22092 = simple("soul_torch", s().method_9634().light(10).shape(box(6, 0, 6, 10, 10, 10))); // minecraft:soul_torch
    public static final class_2248 field_22093 = reg("soul_wall_torch", new class_2555(s().light(10))); // minecraft:soul_wall_torch
    public static final class_2248 field_10027 = simple("end_portal", s().method_9634().light(15).shape(box(0, 6, 0, 16, 12, 16))); // minecraft:end_portal
    public static final class_2248 field_10398 = reg("end_portal_frame", new class_2333(s().light(1))); // minecraft:end_portal_frame
    /**
     * Not a falling block here, unlike Minecraft's dragon egg, and it lacks the egg's teleport on
     * use.
     */
    public static final class_2248 field_10081 = simple("dragon_egg", s().light(1).shape(box(1, 0, 1, 15, 16, 15))); // minecraft:dragon_egg
    public static final class_2248 field_10462 = solid("end_stone_bricks"); // minecraft:end_stone_bricks
    public static final class_2248 field_10069 = reg("red_bed", new class_2244(s().method_9626(class_2498.field_11547))); // minecraft:red_bed
    public static final class_2248 field_10034 = reg("chest", new class_2281(wood())); // minecraft:chest
    public static final class_2248 field_10380 = reg("trapped_chest", new class_2281(wood())); // minecraft:trapped_chest
    public static final class_2248 field_16328 = reg("barrel", new class_3708(wood())); // minecraft:barrel
    public static final class_2248 field_16329 = screen("smithing_table", wood()); // minecraft:smithing_table
    public static final class_2248 field_9980 = screen("crafting_table", wood()); // minecraft:crafting_table
    public static final class_2248 field_10223 = withEntity(simple("jukebox", wood(), class_2741.HAS_RECORD), class_2619::new); // minecraft:jukebox
    public static final class_2248 field_10504 = reg("bookshelf", new class_2248(wood())); // minecraft:bookshelf
    public static final class_2248 field_10485 = screen("enchanting_table", s().light(7).shape(box(0, 0, 0, 16, 12, 16))); // minecraft:enchanting_table
    public static final class_2248 field_10535 = reg("anvil", new class_2199(metal())); // minecraft:anvil
    public static final class_2248 field_10414 = reg("damaged_anvil", new class_2199(metal())); // minecraft:damaged_anvil
    public static final class_2248 field_10543 = simple("cave_air", s().air()); // minecraft:cave_air
    public static final class_2248 field_23985 = simple("chain", metal().shape(st -> axisRod(st, 6.5)), class_2741.AXIS, class_2741.WATERLOGGED); // minecraft:chain
    public static final class_2248 field_10615 = reg("sticky_piston", new class_2665(true, s())); // minecraft:sticky_piston
    public static final class_2248 field_10091 = simple("redstone_wire", s().method_9634().shape(box(0, 0, 0, 16, 1, 16)),
            class_2741.WIRE_NORTH, class_2741.WIRE_EAST, class_2741.WIRE_SOUTH, class_2741.WIRE_WEST, class_2741.POWER); // minecraft:redstone_wire
    public static final class_2248 field_10363 = reg("lever", new class_2401(s().method_9634())); // minecraft:lever
    public static final class_2248 field_10593 = simple("cauldron", metal().method_22488()); // minecraft:cauldron
    /**
     * The box stays that of a single candle whatever the count, whereas Minecraft widens the
     * outline for two to four candles.
     */
    public static final class_2248 field_27099 = simple("candle", s().shape(box(7, 0, 7, 9, 6, 9))
            .method_9631(st -> st.method_11654(class_2741.LIT) ? 3 * st.method_11654(class_2741.CANDLES) : 0), class_2741.CANDLES, class_2741.LIT, class_2741.WATERLOGGED); // minecraft:candle
    public static final class_2248 field_10411 = reg("spruce_sign", new StandingSign(wood())); // minecraft:spruce_sign
    public static final class_2248 field_10266 = solid("nether_bricks"); // minecraft:nether_bricks
    public static final class_2248 field_23867 = solid("cracked_nether_bricks"); // minecraft:cracked_nether_bricks
    public static final class_2248 field_31037 = reg("light", new class_6089(s())); // minecraft:light
    public static final class_2248 field_10477 = simple("snow", s().replaceable().shape(st -> class_2248.method_9541(0, 0, 0, 16, 2 * st.method_11654(class_2741.LAYERS), 16)), class_2741.LAYERS); // minecraft:snow
    public static final class_2248 field_37568 = solid("sculk"); // minecraft:sculk
    public static final class_2248 field_28108 = simple("sculk_sensor", s().light(1).shape(box(0, 0, 0, 16, 8, 16)), class_2741.SCULK_PHASE, class_2741.POWER, class_2741.WATERLOGGED); // minecraft:sculk_sensor
    public static final class_2248 field_37570 = simple("sculk_catalyst", s().light(6), class_2741.BLOOM); // minecraft:sculk_catalyst
    public static final class_2248 field_37571 = simple("sculk_shrieker", s().shape(box(0, 0, 0, 16, 8, 16)), class_2741.SHRIEKING, class_2741.CAN_SUMMON, class_2741.WATERLOGGED); // minecraft:sculk_shrieker
    public static final class_2248 field_37569 = simple("sculk_vein", s().replaceable().method_9634().shape(box(0, 0, 0, 16, 1, 16)),
            class_2741.UP, class_2741.DOWN, class_2741.NORTH, class_2741.SOUTH, class_2741.EAST, class_2741.WEST, class_2741.WATERLOGGED); // minecraft:sculk_vein
    public static final class_2248 field_10171 = reg("glowstone", new class_2248(s().light(15).method_9626(class_2498.field_11537))); // minecraft:glowstone
    public static final class_2248 field_10174 = reg("sea_lantern", new class_2248(s().light(15).method_9626(class_2498.field_11537))); // minecraft:sea_lantern
    public static final class_2248 field_10524 = simple("redstone_lamp", s().method_9631(st -> st.method_11654(class_2741.LIT) ? 15 : 0), class_2741.LIT); // minecraft:redstone_lamp
    public static final class_2248 field_10455 = simple("end_rod", s().light(14).shape(st -> axisRod(st, 6)), class_2741.FACING); // minecraft:end_rod
    public static final class_2248 field_22122 = reg("shroomlight", new class_2248(s().light(15))); // minecraft:shroomlight
    public static final class_2248 field_10327 = screen("beacon", s().light(15).method_22488()); // minecraft:beacon
    public static final class_2248 field_37572 = reg("ochre_froglight", new class_2465(s().light(15))); // minecraft:ochre_froglight
    public static final class_2248 field_37573 = reg("verdant_froglight", new class_2465(s().light(15))); // minecraft:verdant_froglight
    public static final class_2248 field_37574 = reg("pearlescent_froglight", new class_2465(s().light(15))); // minecraft:pearlescent_froglight

    /** The terrain's own blocks (World's generator). */
    static final class_2248 BEDROCK = solid("bedrock");
    static final class_2248 GRASS_BLOCK = simple("grass_block", s().method_9626(class_2498.named("grass", 1.0F, 1.0F)), class_2741.SNOWY);

    static {
        // Sand, red sand and suspicious sand in this list become plain solid blocks that never
        // fall, unlike Minecraft, where they are falling blocks.
        for (String id : ("podzol sand red_sand suspicious_sand snow_block packed_ice blue_ice obsidian bricks mud_bricks mud "
                + "stone_bricks cracked_stone_bricks mossy_stone_bricks chiseled_stone_bricks smooth_stone cobbled_deepslate "
                + "deepslate_bricks cracked_deepslate_bricks polished_deepslate deepslate_tiles sandstone cut_sandstone red_sandstone "
                + "polished_andesite polished_granite polished_diorite terracotta crimson_nylium warped_nylium chiseled_nether_bricks "
                + "red_nether_bricks polished_blackstone polished_blackstone_bricks cracked_polished_blackstone_bricks gilded_blackstone "
                + "tuff_bricks polished_tuff purpur_block pumpkin melon coal_block iron_block gold_block diamond_block "
                + "stone_bricks coal_ore iron_ore netherite_block amethyst_block sponge").split(" ")) {
            if (!BY_ID.containsKey(id)) solid(id);
        }
        reg("crying_obsidian", new class_2248(s().light(10)));
        reg("ice", new class_8923(s().method_9626(class_2498.field_11537)));
        reg("glass", new class_8923(s().method_9626(class_2498.field_11537)));
        reg("glass_pane", new class_2389(s().method_9626(class_2498.field_11537)));
        reg("iron_bars", new class_2389(metal()));
        for (String id : "purpur_pillar hay_block muddy_mangrove_roots bone_block quartz_pillar".split(" ")) reg(id, new class_2465(s()));
        for (String c : COLORS) {
            solid(c + "_wool");
            solid(c + "_terracotta");
            solid(c + "_concrete");
            reg(c + "_carpet", new class_2577(s().method_9626(class_2498.field_11543)));
            reg(c + "_stained_glass", new class_8923(s().method_9626(class_2498.field_11537)));
            if (!BY_ID.containsKey(c + "_bed")) reg(c + "_bed", new class_2244(s().method_9626(class_2498.field_11547)));
            simple(c + "_candle", s().shape(box(7, 0, 7, 9, 6, 9))
                    .method_9631(st -> st.method_11654(class_2741.LIT) ? 3 * st.method_11654(class_2741.CANDLES) : 0), class_2741.CANDLES, class_2741.LIT, class_2741.WATERLOGGED);
        }
        for (String w : WOODS) {
            boolean nether = w.equals("crimson") || w.equals("warped");
            String log = nether ? "_stem" : "_log", wood = nether ? "_hyphae" : "_wood";
            if (!BY_ID.containsKey(w + "_planks")) reg(w + "_planks", new class_2248(wood()));
            for (String id : new String[]{w + log, "stripped_" + w + log, w + wood, "stripped_" + w + wood}) {
                if (!BY_ID.containsKey(id)) reg(id, new class_2465(wood()));
            }
            if (!nether) {
                reg(w + "_leaves", new class_2397(s()));
                reg(w + "_sapling", new class_2473(s()));
            }
            reg(w + "_door", new class_2323(class_8177.WOOD, wood()));
            reg(w + "_trapdoor", new class_2533(class_8177.WOOD, wood()));
            if (!BY_ID.containsKey(w + "_fence")) reg(w + "_fence", new class_2354(wood()));
            reg(w + "_fence_gate", new class_2349(wood()));
            if (!BY_ID.containsKey(w + "_sign")) reg(w + "_sign", new StandingSign(wood()));
            withEntity(simple(w + "_wall_sign", wood().method_9634().shape(st -> class_2323.panel(st.method_11654(class_2741.HORIZONTAL_FACING).method_10153(), 2)),
                    class_2741.HORIZONTAL_FACING, class_2741.WATERLOGGED), class_2625::new);
            stairs(w + "_stairs", wood());
            if (!BY_ID.containsKey(w + "_slab")) slab(w + "_slab", wood());
        }
        reg("azalea_leaves", new class_2397(s()));
        reg("flowering_azalea_leaves", new class_2397(s()));
        reg("iron_door", new class_2323(class_8177.IRON, metal()));
        reg("iron_trapdoor", new class_2533(class_8177.IRON, metal()));
        reg("nether_brick_fence", new class_2354(s()));
        for (String b : "nether_brick cobblestone stone_brick end_stone_brick purpur blackstone deepslate_brick".split(" ")) {
            stairs(b + "_stairs", s());
            slab(b + "_slab", s());
            // Walls keep one centred post box whatever their sides; Minecraft's wall outline grows
            // arms toward the connected sides.
            if (!b.equals("purpur")) simple(b + "_wall", s().shape(box(4, 0, 4, 12, 16, 12)),
                    class_2741.UP, class_2741.WALL_NORTH, class_2741.WALL_EAST, class_2741.WALL_SOUTH, class_2741.WALL_WEST, class_2741.WATERLOGGED);
        }
        // The same standing box is used whether the lantern hangs or not; Minecraft gives a
        // hanging lantern a different, higher shape.
        simple("lantern", metal().light(15).shape(box(5, 0, 5, 11, 9, 11)), class_2741.HANGING, class_2741.WATERLOGGED);
        simple("soul_lantern", metal().light(10).shape(box(5, 0, 5, 11, 9, 11)), class_2741.HANGING, class_2741.WATERLOGGED);
        simple("ladder", wood().shape(st -> class_2323.panel(st.method_11654(class_2741.HORIZONTAL_FACING).method_10153(), 3)), class_2741.HORIZONTAL_FACING, class_2741.WATERLOGGED);
        withEntity(screen("lectern", wood().shape(box(0, 0, 0, 16, 14, 16)), class_2741.HORIZONTAL_FACING, class_2741.HAS_BOOK, class_2741.field_12484), class_3722::new);
        // Always the attached tripwire's low box; Minecraft gives an unattached tripwire a taller
        // box, 8 high.
        simple("tripwire", s().method_9634().shape(box(0, 1, 0, 16, 2.5, 16)), class_2741.ATTACHED, class_2741.DISARMED, class_2741.field_12484,
                class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST);
        simple("tripwire_hook", s().method_9634().shape(st -> class_2323.panel(st.method_11654(class_2741.HORIZONTAL_FACING).method_10153(), 2)),
                class_2741.ATTACHED, class_2741.HORIZONTAL_FACING, class_2741.field_12484);
        simple("water_cauldron", metal().method_22488(), class_2741.LEVEL_3);
        reg("lava_cauldron", new class_2248(metal().method_22488().light(15)));
        // One box 4 high at every age; Minecraft's nether wart outline grows taller with age.
        simple("nether_wart", s().method_9634().shape(box(0, 0, 0, 16, 4, 16)), class_2741.AGE_3);
        // One centred box whatever the connections; Minecraft's chorus plant adds an arm for each
        // connected side.
        simple("chorus_plant", wood().shape(box(3, 3, 3, 13, 13, 13)), class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.UP, class_2741.DOWN);
        simple("chorus_flower", wood().method_22488(), class_2741.AGE_5);
        simple("water", s().fluid(class_3611.WATER).shape(st -> class_259.method_1073()), class_2741.LEVEL_15);
        simple("lava", s().fluid(class_3611.LAVA).light(15).shape(st -> class_259.method_1073()), class_2741.LEVEL_15);
        simple("fire", s().replaceable().method_9634().light(15).shape(box(0, 0, 0, 16, 1, 16)), class_2741.AGE_15, class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.UP);
        simple("soul_fire", s().replaceable().method_9634().light(10).shape(box(0, 0, 0, 16, 1, 16)));
        reg("campfire", new class_3922(wood().method_9631(st -> st.method_11654(class_2741.LIT) ? 15 : 0)));
        reg("soul_campfire", new class_3922(wood().method_9631(st -> st.method_11654(class_2741.LIT) ? 10 : 0)));
        for (String id : "furnace blast_furnace smoker".split(" ")) reg(id, new Furnace(s().method_9631(st -> st.method_11654(class_2741.LIT) ? 13 : 0)));
        for (String id : "wheat carrots potatoes".split(" ")) reg(id, new class_2302(s()));
        // No block entity is attached, unlike Minecraft, where bee nests and beehives keep their
        // bees in one.
        for (String id : "bee_nest beehive".split(" ")) simple(id, wood(), class_2741.HORIZONTAL_FACING, class_2741.HONEY_LEVEL);
        simple("carved_pumpkin", s(), class_2741.HORIZONTAL_FACING);
        simple("jack_o_lantern", s().light(15), class_2741.HORIZONTAL_FACING);
        for (String id : "cartography_table fletching_table loom stonecutter".split(" ")) screen(id, wood());
        // One box for every face and facing; Minecraft's grindstone outline is built from several
        // parts that turn with face and facing.
        screen("grindstone", metal().shape(box(2, 0, 2, 14, 16, 14)), class_2741.BLOCK_FACE, class_2741.HORIZONTAL_FACING);
        simple("note_block", wood(), class_2741.INSTRUMENT, class_2741.NOTE, class_2741.field_12484);
        reg("piston", new class_2665(false, s()));
        // Each plant gets the same box, 12 wide and 13 high. Minecraft's dandelion and poppy, like
        // the wither rose above, use a narrower flower box, 6 wide and 10 high.
        for (String id : "dandelion poppy fern dead_bush".split(" ")) plant(id, !id.equals("dandelion") && !id.equals("poppy"));
        reg("chipped_anvil", new class_2199(metal()));

        tag(class_3481.field_15503, "oak_leaves spruce_leaves birch_leaves jungle_leaves acacia_leaves dark_oak_leaves mangrove_leaves cherry_leaves azalea_leaves flowering_azalea_leaves");
        StringBuilder logs = new StringBuilder(), doors = new StringBuilder(), trapdoors = new StringBuilder(), gates = new StringBuilder(), saplings = new StringBuilder();
        for (String w : WOODS) {
            boolean nether = w.equals("crimson") || w.equals("warped");
            String log = nether ? "_stem" : "_log", wood = nether ? "_hyphae" : "_wood";
            logs.append(' ').append(w).append(log).append(" stripped_").append(w).append(log).append(' ').append(w).append(wood).append(" stripped_").append(w).append(wood);
            doors.append(' ').append(w).append("_door");
            trapdoors.append(' ').append(w).append("_trapdoor");
            gates.append(' ').append(w).append("_fence_gate");
            if (!nether) saplings.append(' ').append(w).append("_sapling");
        }
        tag(class_3481.field_15475, logs.toString().trim());
        tag(class_3481.field_15494, doors.toString().trim());
        tag(class_3481.field_15491, trapdoors.toString().trim());
        tag(class_3481.field_25147, gates.toString().trim());
        tag(class_3481.field_21952, "fire soul_fire");
        tag(class_3481.field_23799, "campfire soul_campfire");
        tag(class_3481.field_25806, "stone granite diorite andesite tuff deepslate");
        tag(class_3481.field_25807, "netherrack basalt blackstone");
        tag(class_3481.field_29822, "dirt grass_block podzol coarse_dirt mycelium rooted_dirt moss_block mud muddy_mangrove_roots");
        tag(class_3481.field_15466, "sand red_sand suspicious_sand");
        tag(class_3481.field_15462, saplings.toString().trim());
        tag(class_3481.field_29823, "snow snow_block powder_snow");
        tag(class_3481.field_15467, "ice packed_ice blue_ice");
        tag(class_3481.field_21953, "crimson_nylium warped_nylium");
        tag(class_3481.field_44471, "air cave_air water lava short_grass fern dead_bush fire soul_fire snow light");
        tag(class_3481.field_20339, "dandelion poppy wither_rose flowering_azalea_leaves cherry_leaves chorus_flower");
        StringBuilder terracotta = new StringBuilder("terracotta");
        for (String c : COLORS) terracotta.append(' ').append(c).append("_terracotta");
        tag(class_3481.field_36265, terracotta.toString());
    }

    /** A registered block by path (minecraft namespace), or null. */
    static class_2248 byPath(String path) {
        return BY_ID.get(path);
    }

    private static void tag(class_6862<class_2248> tag, String paths) {
        for (String p : paths.split(" ")) {
            class_2248 b = BY_ID.get(p);
            if (b == null) throw new IllegalStateException("no block " + p + " for " + tag);
            tag.add(b);
        }
    }

    private static class_4970.class_2251 s() {
        return class_4970.class_2251.method_9637();
    }

    private static class_4970.class_2251 wood() {
        return s().method_9626(class_2498.field_11547);
    }

    private static class_4970.class_2251 metal() {
        return s().method_9626(class_2498.field_11533);
    }

    private static Function<class_2680, class_265> box(double x1, double y1, double z1, double x2, double y2, double z2) {
        class_265 shape = class_2248.method_9541(x1, y1, z1, x2, y2, z2);
        return st -> shape;
    }

    /** A centred rod {@code 16 - 2*inset} thick along the state's axis or facing. */
    private static class_265 axisRod(class_2680 st, double inset) {
        class_2350.class_2351 axis = st.method_28498(class_2741.AXIS) ? st.method_11654(class_2741.AXIS) : st.method_11654(class_2741.FACING).method_10166();
        double a = inset, b = 16 - inset;
        return switch (axis) {
            case field_11048 -> class_2248.method_9541(0, a, a, 16, b, b);
            case field_11051 -> class_2248.method_9541(a, a, 0, b, b, 16);
            default -> class_2248.method_9541(a, 0, a, b, 16, b);
        };
    }

    private static <B extends class_2248> B reg(String path, B block) {
        BY_ID.put(path, block);
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), block);
        return block;
    }

    private static class_2248 solid(String path) {
        return reg(path, new class_2248(s()));
    }

    private static class_2248 plant(String path, boolean replaceable) {
        class_4970.class_2251 settings = s().method_9634().shape(box(2, 0, 2, 14, 13, 14));
        return reg(path, new class_2248(replaceable ? settings.replaceable() : settings));
    }

    private static class_2248 slab(String path, class_4970.class_2251 settings) {
        return simple(path, settings.shape(st -> switch (st.method_11654(class_2741.SLAB_TYPE)) {
            case "bottom" -> class_2248.method_9541(0, 0, 0, 16, 8, 16);
            case "top" -> class_2248.method_9541(0, 8, 0, 16, 16, 16);
            default -> class_259.method_1077();
        }), class_2741.SLAB_TYPE, class_2741.WATERLOGGED);
    }

    private static class_2248 stairs(String path, class_4970.class_2251 settings) {
        return simple(path, settings.method_22488(), class_2741.HORIZONTAL_FACING, class_2741.HALF, class_2741.STAIR_SHAPE, class_2741.WATERLOGGED);
    }

    private static class_2248 simple(String path, class_4970.class_2251 settings, class_2769<?>... props) {
        return reg(path, new Simple(settings, false, props));
    }

    private static class_2248 screen(String path, class_4970.class_2251 settings, class_2769<?>... props) {
        return reg(path, new Simple(settings, true, props));
    }

    private static class_2248 withEntity(class_2248 block, java.util.function.BiFunction<class_2338, class_2680, class_2586> factory) {
        block.blockEntityFactory = factory;
        return block;
    }

    /** A block made of the given properties (defaults: false, north, the y axis, else the first value). */
    private static final class Simple extends class_2248 {
        private static final ThreadLocal<class_2769<?>[]> BUILDING = new ThreadLocal<>();
        private final class_2769<?>[] props;
        private final boolean screen;

        Simple(class_4970.class_2251 settings, boolean screen, class_2769<?>... props) {
            super(begin(settings, props));
            BUILDING.remove();
            this.props = props;
            this.screen = screen;
            class_2680 d = method_9564();
            for (class_2769<?> p : props) {
                if (p instanceof class_2746 b) d = d.method_11657(b, false);
                else if (p instanceof class_2753 dir && dir.method_11898().contains(class_2350.field_11043)) d = d.method_11657(dir, class_2350.field_11043);
                else if (p == class_2741.AXIS) d = d.method_11657(class_2741.AXIS, class_2350.class_2351.field_11052);
            }
            method_9590(d);
        }

        private static class_4970.class_2251 begin(class_4970.class_2251 settings, class_2769<?>[] props) {
            BUILDING.set(props);
            return settings;
        }

        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { // appendProperties
            builder.method_11667(BUILDING.get());
        }

        @Override
        protected com.mojang.serialization.MapCodec<? extends class_2248> method_53969() { // getCodec
            return method_54094(settings -> new Simple(settings, screen, props));
        }

        @Override
        protected class_3908 createScreenHandlerFactory(class_2680 state, class_1937 world, class_2338 pos) {
            if (state.method_28498(class_2741.HAS_BOOK) && !state.method_11654(class_2741.HAS_BOOK)) return null;
            return screen ? new class_4970.Screen(this) : null;
        }

        @Override
        protected class_2680 method_9598(class_2680 state, class_2470 rotation) { // rotate
            class_2680 out = turnSides(state, d -> rotate(d, rotation));
            for (class_2769<?> p : props) {
                if (p instanceof class_2753 dir) out = out.method_11657(dir, rotate(state.method_11654(dir), rotation));
            }
            if (state.method_28498(class_2741.AXIS) && (rotation == class_2470.field_11463 || rotation == class_2470.field_11465)) {
                class_2350.class_2351 a = state.method_11654(class_2741.AXIS);
                if (a != class_2350.class_2351.field_11052) out = out.method_11657(class_2741.AXIS,
                        a == class_2350.class_2351.field_11048 ? class_2350.class_2351.field_11051 : class_2350.class_2351.field_11048);
            }
            return out;
        }

        @Override
        protected class_2680 method_9569(class_2680 state, class_2415 mirror) { // mirror
            if (mirror == class_2415.field_11302) return state;
            class_2680 out = turnSides(state, d -> mirror(d, mirror));
            for (class_2769<?> p : props) {
                if (p instanceof class_2753 dir) out = out.method_11657(dir, mirror(state.method_11654(dir), mirror));
            }
            if (state.method_28498(class_2741.STAIR_SHAPE)) {
                String shape = state.method_11654(class_2741.STAIR_SHAPE);
                out = out.method_11657(class_2741.STAIR_SHAPE, shape.endsWith("left") ? shape.replace("left", "right")
                        : shape.endsWith("right") ? shape.replace("right", "left") : shape);
            }
            return out;
        }
    }

    private static final class StandingSign extends class_2508 {
        StandingSign(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected com.mojang.serialization.MapCodec<? extends class_2508> method_53969() { // getCodec
            return method_54094(StandingSign::new);
        }
    }

    private static final class Furnace extends class_2363 {
        Furnace(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        protected com.mojang.serialization.MapCodec<? extends class_2363> method_53969() { // getCodec
            return method_54094(Furnace::new);
        }
    }
}
