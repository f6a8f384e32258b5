package com.obnonex.lore;

import com.obnonex.core.lore.KevDeanCutscene;
import com.obnonex.core.lore.LoreSounds;
import com.obnonex.core.lore.ReunionCutscene;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3620;
import net.minecraft.class_3773;
import net.minecraft.class_4970;
import net.minecraft.class_5132;
import net.minecraft.class_6862;
import net.minecraft.class_7151;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Registry for the lore content: the spirits and their attributes, the story items, the loose page,
 * Kev's workshop structure and the lore sound events. Also runs the registrations of the other
 * lore blocks and items.
 */
public final class LoreContent {

    private LoreContent() {}

    private static final class_2960 WORKSHOP_ID = class_2960.method_60655("penumbra", "oficina_kev");

    public static class_1299<TomEntity> TOM;
    public static class_1299<KevEntity> KEV;
    public static class_1299<DeanEntity> DEAN;
    public static class_1299<KailanEntity> KAILAN;

    /** Tom's memory: using it turns on clear vision, once. */
    public static class_1792 TOM_MEMORY;
    public static class_1792 REUNION_FRAME_ITEM;
    /** The memory map; blank until made for a fortress ({@link MemoryMapItem#of}). */
    public static class_1792 MEMORY_MAP;
    public static class_1792 DIARY;
    public static class_1792 NOTEBOOK;
    /** One keepsake per memory scene, in scene order. */
    public static class_1792[] KEEPSAKES;

    /** A loose notebook page lying on the floor. */
    public static class_2248 LOOSE_PAGE;

    /** Kev's workshop: structure type, piece type and the tag the workshop map locates. */
    public static class_7151<KevWorkshop> WORKSHOP_TYPE;
    public static class_3773 WORKSHOP_PIECE;
    public static final class_6862<class_3195> WORKSHOP_TAG =
            class_6862.method_40092(class_7924.field_41246, WORKSHOP_ID);

    /** Idempotent: a second call must not re-register and throw. */
    static void register() {
        if (TOM != null) return;
        LoreBookItem.register();
        HousePropBlocks.register();
        KailanPropBlocks.register();
        HouseMemoryItems.register();
        MemoryPropBlocks.register();

        LOOSE_PAGE = block("folha_solta", new LoosePageBlock(
                HousePropBlocks.props(class_3620.field_16025, class_2498.field_11543).method_22488().method_9634()));
        // breakable and dropping itself (loot table), so a frame put in the wrong place is not lost
        class_2248 frame = block("reunion_frame", new ReunionFrameBlock(class_4970.class_2251.method_9637()
                .method_31710(class_3620.field_15986).method_9629(3.0F, 1200.0F).method_9626(class_2498.field_11537)));

        TOM_MEMORY = item("lembranca_tom", new Memory(settings()));
        REUNION_FRAME_ITEM = item("reunion_frame", new ReunionFrameItem(frame, settings()));
        MEMORY_MAP = item("mapa_tracos", new MemoryMapItem(settings()));
        DIARY = item("diario", new DiaryItem(settings()));
        NOTEBOOK = item("caderno", new Notebook(settings()));
        KEEPSAKES = new class_1792[] {
                item("recordacao_juramento", new class_1792(settings())),
                item("recordacao_maquina", new class_1792(settings())),
                item("recordacao_sacada", new class_1792(settings()))
        };

        // Tom is only staged (silhouettes, the reunion), so he is never saved with the world.
        TOM = entity("tom", class_1299.class_1300.<TomEntity>method_5903(TomEntity::new, class_1311.field_17715)
                .method_17687(0.6f, 1.8f).method_5904(), TomEntity.createAttributes());
        KEV = entity("kev", class_1299.class_1300.<KevEntity>method_5903(KevEntity::new, class_1311.field_17715)
                .method_17687(0.5f, 0.9f), KevEntity.createAttributes());
        DEAN = entity("dean", class_1299.class_1300.<DeanEntity>method_5903(DeanEntity::new, class_1311.field_17715)
                .method_17687(0.6f, 1.8f), DeanEntity.createAttributes());
        KAILAN = entity("kailan", class_1299.class_1300.<KailanEntity>method_5903(KailanEntity::new, class_1311.field_17715)
                .method_17687(0.6f, 3.0f), KailanEntity.createAttributes());

        WORKSHOP_PIECE = class_2378.method_10230(class_7923.field_41146, WORKSHOP_ID,
                (ctx, nbt) -> new KevWorkshop.Piece(nbt));
        WORKSHOP_TYPE = class_2378.method_10230(class_7923.field_41147, WORKSHOP_ID, () -> KevWorkshop.CODEC);

        // every lore sound event once; one already in the registry is left as it is
        Set<String> sounds = new LinkedHashSet<>(LoreSounds.EVENTS);
        sounds.addAll(ReunionCutscene.SOUND_EVENTS);
        sounds.addAll(KevDeanCutscene.SOUND_EVENTS);
        for (String s : sounds) {
            class_2960 id = class_2960.method_60655("penumbra", s);
            if (class_7923.field_41172.method_10223(id) == null) {
                class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
            }
        }
    }

    private static class_1792.class_1793 settings() {
        return new class_1792.class_1793().method_7889(1).method_24359();
    }

    private static class_2248 block(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("penumbra", id), block);
    }

    private static class_1792 item(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("penumbra", id), item);
    }

    private static <T extends class_1309> class_1299<T> entity(String id, class_1299.class_1300<T> builder,
                                                              class_5132.class_5133 attributes) {
        class_1299<T> type = class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("penumbra", id),
                builder.method_5901().method_19947().method_27299(8).method_5905(id));
        FabricDefaultAttributeRegistry.register(type, attributes);
        return type;
    }

    /** Tom's memory: used on the server it turns on clear vision and is spent. */
    public static final class Memory extends class_1792 {
        public Memory(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            if (!world.field_9236 && user instanceof class_3222 p && LoreServer.useMemory(p)
                    && !p.method_7337()) {
                stack.method_7934(1); // creative keeps it
            }
            return class_1271.method_29237(stack, world.field_9236);
        }
    }

    /** The notebook: used on the server it sends the kept pages, and the client opens it. */
    public static final class Notebook extends class_1792 {
        public Notebook(class_1792.class_1793 settings) {
            super(settings);
        }

        @Override
        public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            if (!world.field_9236 && user instanceof class_3222 p) NotebookServer.open(p);
            return class_1271.method_29237(stack, world.field_9236);
        }

        @Override
        public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip,
                                class_1836 type) {
            tooltip.add(class_2561.method_43471("item.penumbra.caderno.tip")
                    .method_27695(class_124.field_1080, class_124.field_1056));
        }
    }
}
