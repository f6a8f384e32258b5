/*
 * Writes a Blueprint's character grid and its features into the world through a Target, which
 * alone decides where plan coordinates land and how blocks are set. paint resolves the palette
 * strings through the shared state cache and places every non-blank cell whose position falls in
 * the clip box. Then it runs the features, whose handlers fill chests, lecterns and signs, and
 * spawn paintings, at positions the block pass has just written. Nothing here depends on rotation,
 * so the same plan paints identically under any Target.
 */
package com.obnonex.lore.structure;

import com.obnonex.PenumbraMain;
import com.obnonex.core.structure.Blueprint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1262;
import net.minecraft.class_1534;
import net.minecraft.class_1535;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2621;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;

// pinta um Blueprint via o alvo. rotação e deslocamento ficam dentro do
// alvo; a pintura é a mesma em qualquer mundo.

public final class BlueprintPainter {

    private BlueprintPainter() {}

    /**
     * Parsed block specs shared by all callers and guarded by the synchronized state method.
     * Failed specs are cached too, so each bad string is logged only once.
     */
    private static final Map<String, class_2680> STATES = new HashMap<>();

    /**
     * Parses a spec against the block registry through class_2259. On any exception it logs the
     * spec and caches field_10124's default state, so a typo paints that block instead of aborting
     * generation.
     */
    public static synchronized class_2680 state(String spec) {
        return STATES.computeIfAbsent(spec, key -> {
            try {
                return class_2259.method_41957(class_7923.field_41175.method_46771(), key, false).comp_622();
            } catch (Exception bad) {
                PenumbraMain.LOG.error("Penumbra[estrutura] bloco inválido na planta: {}", key);

                return class_2246.field_10124.method_9564();
            }
        });
    }

    /**
     * Only cells whose world position lies in box are written, so one plan can be painted piece by
     * piece, once per box, without spilling outside it.
     */
    public static void paint(Blueprint plan, Target target, class_5281 world, class_3341 box, class_5819 random) {
        // Resolved once per call, so the loops below do map lookups instead of parsing.
        Map<Character, class_2680> palette = new HashMap<>();

        for (Map.Entry<Character, String> entry : plan.palette.entrySet()) {
            palette.put(entry.getKey(), state(entry.getValue()));
        }

        for (int y = 0; y < plan.h; y++) {
            for (int z = 0; z < plan.d; z++) {
                for (int x = 0; x < plan.w; x++) {
                    char symbol = plan.get(x, y, z);

                    // A space means leave the world as it is.
                    if (symbol == ' ' || !box.method_14662(target.at(x, y, z))) {
                        continue;
                    }

                    // A symbol missing from the palette also writes nothing.
                    class_2680 state = palette.get(symbol);

                    if (state != null) {
                        target.put(world, state, x, y, z, box);
                    }
                }
            }
        }

        // Features run after every block is placed because their handlers look up block entities
        // at their positions. If the block there is not the expected kind, the feature does
        // nothing.
        for (Blueprint.Feature feature : plan.features) {
            class_2338 pos = target.at(feature.x(), feature.y(), feature.z());

            if (!box.method_14662(pos)) {
                continue;
            }

            switch (feature.kind()) {
                case "loot" -> {
                    // The loot table id comes from the feature arg, with a seed drawn from random
                    // for each chest.
                    if (world.method_8321(pos) instanceof class_2621 chest) {
                        chest.method_54867(
                                class_5321.method_29179(class_7924.field_50079, class_2960.method_60654(feature.arg())),
                                random.method_43055()
                        );
                    }
                }

                case "items" -> fillChest(world, pos, StructureItems.contents(feature.arg(), random));

                case "sign" -> sign(world, pos, feature.arg());

                case "lectern" -> lectern(world, pos, StructureItems.book(feature.arg()));

                case "painting" -> painting(world, target, feature);

                case "foundation" -> {
                    // The first character of arg picks the palette state. pour receives plan
                    // coordinates, not world ones.
                    class_2680 state = palette.get(feature.arg().charAt(0));

                    if (state != null) {
                        target.pour(world, state, feature.x(), feature.y(), feature.z(), box);
                    }
                }

                // Unknown kinds are ignored silently.
                default -> { }
            }
        }
    }

    /**
     * Puts up to 17 stacks into a 27-slot list in a fixed order starting from the centre slot 13.
     * Three items go to slots 13, 3 and 21; anything past the 17th is dropped. The whole list,
     * empty slots included, is written to NBT and loaded into the block entity.
     */
    static void fillChest(class_5281 world, class_2338 pos, List<class_1799> items) {
        if (!((Object) world.method_8321(pos) instanceof class_2586 blockEntity)) {
            return;
        }

        class_7225.class_7874 registries = world.method_30349();
        class_2371<class_1799> list = class_2371.method_10213(27, class_1799.field_8037);

        int[] slots = {13, 3, 21, 10, 16, 5, 23, 1, 19, 7, 25, 12, 14, 0, 26, 8, 18};

        for (int i = 0; i < items.size() && i < slots.length; i++) {
            list.set(slots[i], items.get(i));
        }

        class_2487 nbt = new class_2487();
        class_1262.method_5427(nbt, list, true, registries);
        blockEntity.method_58690(nbt, registries);
    }

    static void lectern(class_5281 world, class_2338 pos, class_1799 book) {
        // An empty book leaves the lectern untouched.
        if (!((Object) world.method_8321(pos) instanceof class_2586 blockEntity) || book.method_7960()) {
            return;
        }

        class_7225.class_7874 registries = world.method_30349();

        class_2487 nbt = new class_2487();
        // Page 0 opens the book on its first page.
        nbt.method_10566("Book", book.method_57358(registries));
        nbt.method_10569("Page", 0);

        blockEntity.method_58690(nbt, registries);
    }

    // "nome/direção" → quadro penumbra:nome — só em mundo de servidor; pula se não couber

    static void painting(class_5281 world, Target target, Blueprint.Feature feature) {
        if (!(world instanceof class_3218 serverWorld)) {
            return;
        }

        String[] parts = feature.arg().split("/");
        // The direction is in plan coordinates. Anything other than south, east or west, or an arg
        // with no "/", means north, which is +z.
        int[] delta = switch (parts.length > 1 ? parts[1] : "north") {
            case "south" -> new int[]{0, -1};
            case "east" -> new int[]{1, 0};
            case "west" -> new int[]{-1, 0};
            default -> new int[]{0, 1};
        };

        // Both the origin and the cell one step ahead pass through target.at, so facing is the
        // world direction after the Target's rotation. With "x/east" at plan (2,1,3), ahead is
        // (3,1,3), and facing is whatever world step that maps to.
        class_2338 origin = target.at(feature.x(), feature.y(), feature.z()).method_10062();
        class_2338 ahead = target.at(feature.x() + delta[0], feature.y(), feature.z() + delta[1]);

        class_2350 facing = class_2350.method_50026(
                ahead.method_10263() - origin.method_10263(),
                0,
                ahead.method_10260() - origin.method_10260()
        );

        // method_50026 gives null when the offset matches no direction, and the painting is
        // skipped.
        if (facing == null) {
            return;
        }

        class_5321<class_1535> key = class_5321.method_29179(class_7924.field_41209, class_2960.method_60655("penumbra", parts[0]));

        // An unknown name logs an error. A known painting is spawned only if method_6888 accepts
        // it at origin; otherwise a warning is logged and nothing is placed.
        serverWorld.method_30349().method_30530(class_7924.field_41209).method_40264(key).ifPresentOrElse(
                entry -> {
                    class_1534 painting = new class_1534(serverWorld, origin, facing, entry);

                    if (painting.method_6888()) {
                        serverWorld.method_8649(painting);
                    } else {
                        PenumbraMain.LOG.warn("Penumbra[estrutura] quadro {} não cabe em {}", parts[0], origin.method_23854());
                    }
                },
                () -> PenumbraMain.LOG.error("Penumbra[estrutura] quadro desconhecido: {}", parts[0])
        );
    }

    /**
     * Fills the four front lines with translatable keys key+1 through key+4, in colour field_7957,
     * and marks the sign waxed. Key "lore.sign." yields "lore.sign.1" to "lore.sign.4".
     */
    static void sign(class_5281 world, class_2338 pos, String key) {
        if (!(world.method_8321(pos) instanceof class_2625 signBe)) {
            return;
        }

        class_8242 text = new class_8242().method_49862(class_1767.field_7957);

        for (int i = 0; i < 4; i++) {
            text = text.method_49857(i, class_2561.method_43471(key + (i + 1)));
        }

        class_7225.class_7874 registries = world.method_30349();

        class_2487 nbt = new class_2487();
        // If encoding fails, front_text is left out of the NBT.
        class_8242.field_43298.encodeStart(registries.method_57093(class_2509.field_11560), text)
                .result()
                .ifPresent(encoded -> nbt.method_10566("front_text", encoded));
        nbt.method_10556("is_waxed", true);

        signBe.method_58690(nbt, registries);

        // A block entity with no world skips this step. Otherwise it is marked changed and a block
        // update is sent so the new text is pushed out.
        if (signBe.method_10997() != null) {
            signBe.method_5431();
            signBe.method_10997().method_8413(pos, signBe.method_11010(), signBe.method_11010(), 3);
        }
    }

    /**
     * Maps plan coordinates to the world and performs the writes. at must agree with put and pour,
     * since paint clips on at's result but hands plan coordinates to the other two.
     */
    public interface Target {

        class_2338 at(int x, int y, int z);

        void put(class_5281 world, class_2680 state, int x, int y, int z, class_3341 box);

        void pour(class_5281 world, class_2680 state, int x, int y, int z, class_3341 box);
    }
}
